/*
 * Read-only record of one stored image: its row id, owning user id, file path, a long time value,
 * a mode name and a diagnosis type code, all set once by the constructor and exposed only through
 * getters.
 */
package com.talvatia.solutionist.artistry.db;

public class ImageManagementItemInfo {
	private int id;
	private int userId;
	private String filePath;
	private long time;
	private String modeName;
	private int diagType;
	
	public ImageManagementItemInfo(int id, int userId, String filePath, long time, String modeName, int diagType) {
		this.id = id;
		this.userId = userId;
		this.filePath = filePath;
		this.time = time;
		this.modeName = modeName;
		this.diagType = diagType;
	}
	
	public int getId() {
		return id;
	}
	
	public int getUserId() {
		return userId;
	}
	
	public String getFilePath() {
		return filePath;
	}
	
	public long getTime() {
		return time;
	}
	
	public String getModeName() {
		return modeName;
	}

	public int getDiagType() {
		return diagType;
	}
}
