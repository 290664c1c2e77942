package com.example.scalcontact.tool;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeUtil
{
	/** The current date and time, as yyyy-MM-dd HH:mm:ss. */
	public static String getCurDateTime()
	{
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
