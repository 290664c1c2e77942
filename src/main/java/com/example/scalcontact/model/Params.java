package com.example.scalcontact.model;

/**
 * Keys of the push settings, and the name of the preferences file that holds them.
 */
public class Params
{
	public static final String DEFAULT_PRE_NAME = "push_params";
	public static final String SERVER_IP = "SERVER_IP";
	public static final String SERVER_PORT = "SERVER_PORT";
	public static final String PUSH_PORT = "PUSH_PORT";
	public static final String USER_NAME = "USER_NAME";
	public static final String SENT_PKGS = "SENT_PKGS";
	public static final String RECEIVE_PKGS = "RECEIVE_PKGS";
}
