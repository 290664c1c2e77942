/*
 * Holds one staff record as filled by DBHelper.queryEmp, with identity defined by cid alone, so
 * collections treat records of the same person as one.
 */
package com.example.scalcontact.model;

/**
 * One staff record of the directory. Two records with the same cid are equal.
 */
public class Employee
{
	private String cid;
	private String name;
	private String depNo;
	private String mobile;
	private String officePhone;
	private String title;
	/**
	 * Sort key within a unit; DBHelper orders staff lists by it.
	 */
	private int empSort;
	private int version;
	private String pinYin;
	private String headChar;
	/**
	 * A local note that DBHelper keeps across data updates.
	 */
	private String comment;
	public String getCid() {
		return cid;
	}
	public void setCid(String cid) {
		this.cid = cid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDepNo() {
		return depNo;
	}
	public void setDepNo(String depNo) {
		this.depNo = depNo;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getOfficePhone() {
		return officePhone;
	}
	public void setOfficePhone(String officePhone) {
		this.officePhone = officePhone;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public int getEmpSort() {
		return empSort;
	}
	public void setEmpSort(int empSort) {
		this.empSort = empSort;
	}
	public int getVersion() {
		return version;
	}
	public void setVersion(int version) {
		this.version = version;
	}
	public String getPinYin() {
		return pinYin;
	}
	public void setPinYin(String pinYin) {
		this.pinYin = pinYin;
	}
	public String getHeadChar() {
		return headChar;
	}
	public void setHeadChar(String headChar) {
		this.headChar = headChar;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	@Override
	public boolean equals(Object o) {
		// Only cid counts: two records with cid "A1" but different phones are equal, so a HashSet
		// keeps one of them. A record with a null cid equals nothing, not even itself.
		return o instanceof Employee && cid != null && cid.equals(((Employee) o).cid);
	}
	@Override
	public int hashCode() {
		// Consistent with equals: equal records share the cid's hash, and a null cid hashes to 0.
		return cid == null ? 0 : cid.hashCode();
	}
}
