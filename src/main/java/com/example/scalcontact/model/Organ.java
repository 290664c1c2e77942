package com.example.scalcontact.model;

/**
 * One unit of the directory. upLevel is the depNo of the unit above, or "none" for a top-level unit.
 */
public class Organ
{
	private String depNo;
	private String depName;
	private int depSort;
	private int depVersion;
	private String upLevel;
	public String getDepNo() {
		return depNo;
	}
	public void setDepNo(String depNo) {
		this.depNo = depNo;
	}
	public String getDepName() {
		return depName;
	}
	public void setDepName(String depName) {
		this.depName = depName;
	}
	public int getDepSort() {
		return depSort;
	}
	public void setDepSort(int depSort) {
		this.depSort = depSort;
	}
	public int getDepVersion() {
		return depVersion;
	}
	public void setDepVersion(int depVersion) {
		this.depVersion = depVersion;
	}
	public String getUpLevel() {
		return upLevel;
	}
	public void setUpLevel(String upLevel) {
		this.upLevel = upLevel;
	}
}
