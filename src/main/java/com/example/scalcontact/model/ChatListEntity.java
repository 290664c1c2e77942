/*
 * Holds one row of the chat list as plain strings: the contact's ID and name, the latest message
 * text and its date. Being Serializable, a row can be put into an Intent or Bundle.
 */
package com.example.scalcontact.model;

import java.io.Serializable;

/**
 * One row of the chat list: the latest message with one contact.
 */
public class ChatListEntity implements Serializable
{
	/**
	 * A fixed serialVersionUID keeps serialized rows readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	private String fromID;
	private String fromName;
	private String msgContent;
	private String date;
	private String F1;
	private String F2;
	public String getFromID() {
		return fromID;
	}
	public void setFromID(String fromID) {
		this.fromID = fromID;
	}
	public String getFromName() {
		return fromName;
	}
	public void setFromName(String fromName) {
		this.fromName = fromName;
	}
	public String getMsgContent() {
		return msgContent;
	}
	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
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
}
