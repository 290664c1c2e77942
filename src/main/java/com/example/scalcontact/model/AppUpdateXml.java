/*
 * Holds the Result and Url texts of an update reply. Both start as the literal text "null", which
 * stays when the reply lacks that tag.
 */
package com.example.scalcontact.model;

public class AppUpdateXml
{
	private String updateResult = "null";
	private String updateUrl = "null";
	public String getUpdateResult() {
		return updateResult;
	}
	public void setUpdateResult(String updateResult) {
		this.updateResult = updateResult;
	}
	public String getUpdateUrl() {
		return updateUrl;
	}
	public void setUpdateUrl(String updateUrl) {
		this.updateUrl = updateUrl;
	}
}
