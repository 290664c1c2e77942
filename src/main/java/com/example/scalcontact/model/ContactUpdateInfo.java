/*
 * Carries two strings, defaulting to null, and five int counters, defaulting to 0. No method here
 * links, checks or derives any of them, so each getter returns exactly the last value set or that
 * default.
 */
package com.example.scalcontact.model;

public class ContactUpdateInfo {
	
	private String updateIPOrg = null;
	
	private String updateEmp = null;
	
	private int iPMaxVer = 0;
	
	private int orgMaxVer = 0;
	
	private int empMaxVer = 0;
	
	private int empCount = 0;
	
	private int updateTotal = 0;
	
	/**
	 * The accessor names keep the field's lowercase i, giving getiPMaxVer and setiPMaxVer rather
	 * than getIPMaxVer.
	 */
	public int getiPMaxVer() {
		return iPMaxVer;
	}

	public void setiPMaxVer(int iPMaxVer) {
		this.iPMaxVer = iPMaxVer;
	}

	public String getUpdateIPOrg() {
		return updateIPOrg;
	}

	public void setUpdateIPOrg(String updateIPOrg) {
		this.updateIPOrg = updateIPOrg;
	}

	public String getUpdateEmp() {
		return updateEmp;
	}

	public void setUpdateEmp(String updateEmp) {
		this.updateEmp = updateEmp;
	}

	public int getOrgMaxVer() {
		return orgMaxVer;
	}

	public void setOrgMaxVer(int orgMaxVer) {
		this.orgMaxVer = orgMaxVer;
	}

	public int getEmpMaxVer() {
		return empMaxVer;
	}

	public void setEmpMaxVer(int empMaxVer) {
		this.empMaxVer = empMaxVer;
	}

	public int getEmpCount() {
		return empCount;
	}

	public void setEmpCount(int empCount) {
		this.empCount = empCount;
	}

	public int getUpdateTotal() {
		return updateTotal;
	}

	public void setUpdateTotal(int updateTotal) {
		this.updateTotal = updateTotal;
	}

}
