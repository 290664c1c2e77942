/*
 * Pairs a url string with an int version number; nothing here validates either or ties them
 * together.
 */
package com.example.scalcontact.model;

public class Url {

	private String url;
	
	private int urlVersion;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getUrlVersion() {
		return urlVersion;
	}

	public void setUrlVersion(int urlVersion) {
		this.urlVersion = urlVersion;
	}

}
