/*
 * Carries four Integer-keyed maps: two with Integer values and two with String values, one pair
 * for ids and one for diag ids. Each map stays null until its setter is called. The getters return
 * the same instance that was set, and the fields are package-visible, so any change a caller makes
 * to a map is seen by every other holder.
 */
package com.talvatia.solutionist.artistry.db;

import java.util.HashMap;

public class ImportDBShareData {
	HashMap<Integer, Integer> idMap;
	HashMap<Integer, String> dirMap;
	HashMap<Integer, Integer> diagIdMap;
	HashMap<Integer, String> diagDirMap;
	
	public HashMap<Integer, Integer> getIdMap() {
		return idMap;
	}
	
	public void setIdMap(HashMap<Integer, Integer> idMap) {
		this.idMap = idMap;
	}
	
	public HashMap<Integer, String> getDirMap() {
		return dirMap;
	}
	
	public void setDirMap(HashMap<Integer, String> dirMap) {
		this.dirMap = dirMap;
	}
	
	public HashMap<Integer, Integer> getDiagIdMap() {
		return diagIdMap;
	}
	
	public void setDiagIdMap(HashMap<Integer, Integer> diagIdMap) {
		this.diagIdMap = diagIdMap;
	}
	
	public HashMap<Integer, String> getDiagDirMap() {
		return diagDirMap;
	}
	
	public void setDiagDirMap(HashMap<Integer, String> diagDirMap) {
		this.diagDirMap = diagDirMap;
	}
}
