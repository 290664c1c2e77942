/*
 * Holds one chat message as plain strings: the sender's and recipient's IDs and names, the message
 * type, the text and the date. Every field is a String, including the direction flag and the date,
 * and none is parsed here.
 */
package com.example.scalcontact.model;

/**
 * One chat message. isComMeg is "true" for a message received, "false" for one sent.
 */
public class ChatMsgEntity
{
	/**
	 * ChatMsgViewAdapter compares this with the exact string "true" to place the row on the left
	 * as received; any other value, including null, is drawn on the right as sent.
	 */
	private String isComMeg;
	private String fromID;
	private String fromName;
	private String toID;
	private String toName;
	private String messageType;
	private String message;
	private String date;
	private String F1;
	private String F2;
	public String getIsComMeg() {
		return isComMeg;
	}
	public void setIsComMeg(String isComMeg) {
		this.isComMeg = isComMeg;
	}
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
	public String getToID() {
		return toID;
	}
	public void setToID(String toID) {
		this.toID = toID;
	}
	public String getToName() {
		return toName;
	}
	public void setToName(String toName) {
		this.toName = toName;
	}
	public String getMessageType() {
		return messageType;
	}
	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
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
