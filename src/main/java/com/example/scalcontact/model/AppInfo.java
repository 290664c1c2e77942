/*
 * Holds one application entry as thirteen string properties, each with a plain getter and setter
 * and no checks. AppListXmlParse creates one per ListItem element and calls the setter whose name
 * matches each child tag. A tag missing from an item leaves that property null, and a repeated tag
 * keeps only its last text.
 */
package com.example.scalcontact.model;

public class AppInfo
{
	/**
	 * Field names match the XML tag names read by AppListXmlParse; for example, the text of an
	 * AppName tag lands here.
	 */
	private String AppName;
	private String PicUrl;
	private String PicName;
	private String AndroidDownloadUrl;
	private String PackageName;
	private String AndroidVersion;
	private String F1;
	private String F2;
	private String AppID;
	private String Description;
	/**
	 * Type, AppVersion and Status are kept as text, not numbers, so any comparison of them is by
	 * string unless a caller converts them.
	 */
	private String  Type;
	private String AppVersion;
	private String Status;
	public String getAppName() {
		return AppName;
	}
	public void setAppName(String appName) {
		AppName = appName;
	}
	public String getPicUrl() {
		return PicUrl;
	}
	public void setPicUrl(String picUrl) {
		PicUrl = picUrl;
	}
	public String getPicName() {
		return PicName;
	}
	public void setPicName(String picName) {
		PicName = picName;
	}
	public String getAndroidDownloadUrl() {
		return AndroidDownloadUrl;
	}
	public void setAndroidDownloadUrl(String androidDownloadUrl) {
		AndroidDownloadUrl = androidDownloadUrl;
	}
	public String getPackageName() {
		return PackageName;
	}
	public void setPackageName(String packageName) {
		PackageName = packageName;
	}
	public String getAndroidVersion() {
		return AndroidVersion;
	}
	public void setAndroidVersion(String androidVersion) {
		AndroidVersion = androidVersion;
	}
	public String getF1() {
		return F1;
	}
	public void setF1(String f1) {
		F1 = f1;
	}
	public String getF2() {
		return F2;
	}
	public void setF2(String f2) {
		F2 = f2;
	}
	public String getAppID() {
		return AppID;
	}
	public void setAppID(String appID) {
		AppID = appID;
	}
	public String getDescription() {
		return Description;
	}
	public void setDescription(String description) {
		Description = description;
	}
	public String getType() {
		return Type;
	}
	public void setType(String type) {
		Type = type;
	}
	public String getAppVersion() {
		return AppVersion;
	}
	public void setAppVersion(String appVersion) {
		AppVersion = appVersion;
	}
	public String getStatus() {
		return Status;
	}
	public void setStatus(String status) {
		Status = status;
	}
}
