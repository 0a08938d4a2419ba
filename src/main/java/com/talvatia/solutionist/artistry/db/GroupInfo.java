/*
 * Holds one customer group: its id, name, customer count and a checked flag for selection. The
 * two-argument constructor leaves the count at 0, and checked starts false until it is set.
 */
package com.talvatia.solutionist.artistry.db;

public class GroupInfo {
	public GroupInfo(int groupId, String groupName) {
		this.groupId = groupId;
		this.groupName = groupName;
	}

	public GroupInfo(int groupId, String groupName, int customerCount) {
		this.groupId = groupId;
		this.groupName = groupName;
		this.customerCount = customerCount;
	}

	private int groupId = -1;

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public int getCustomerCount() {
		return customerCount;
	}

	public void setCustomerCount(int customerCount) {
		this.customerCount = customerCount;
	}

	private String groupName;

	private int customerCount = 0;

	private boolean checked = false;
}
