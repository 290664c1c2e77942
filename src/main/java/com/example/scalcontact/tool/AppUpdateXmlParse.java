/*
 * Reads the Result and Url texts of an update reply into an AppUpdateXml with a pull parser, using
 * the same next-then-getText step as AppListXmlParse.
 */
package com.example.scalcontact.tool;

import android.util.Xml;

import com.example.scalcontact.model.AppUpdateXml;

import java.io.ByteArrayInputStream;

import org.xmlpull.v1.XmlPullParser;

public class AppUpdateXmlParse
{
	/**
	 * 
	 * @param tInputString
	 *            include all information
	 * @return AppUpdateXml
	 * @throws Exception
	 */
	public static AppUpdateXml getAppUpdate(String tInputString)
			throws Exception
	{
		
		ByteArrayInputStream tInputStringStream = null;
		if (tInputString != null
				&& !tInputString.trim().equals(""))
		{
			tInputStringStream = new ByteArrayInputStream(
					tInputString.getBytes());
		}
		// Stays null until a Return start tag is seen, so a reply without one returns null, and
		// Result or Url tags that come before it are ignored.
		AppUpdateXml appUpateXml = null;
		 
		// 获取解析Xml的对象
		XmlPullParser pullParser = Xml.newPullParser();
		// 设置解析xml的输入流
		pullParser.setInput(tInputStringStream, "UTF-8");
		
		// 获取事件的类型
		int eventType = pullParser.getEventType();
		// 文档结束事件
		while (eventType != XmlPullParser.END_DOCUMENT)
		{
		// 由于解析xml的时候，开始和结束的位置，会产生两个事件，而我们只需要在一个地方
		// 获取就可以了。通常在开始的位置上获取。
		 
		switch (eventType)
		{
			case XmlPullParser.START_TAG:// 开始标签的事件
			if (pullParser.getName().equals("Return"))
			{
				// Each Return start tag replaces the object, so with several Return elements only
				// the last one's values are returned.
				appUpateXml = new AppUpdateXml();
			} else if (pullParser.getName().equals("Result"))
			{
				pullParser.next();// 获取开始标签下一个兄弟节点，文件。。。
				if (appUpateXml != null)
				{
					appUpateXml.setUpdateResult(pullParser.getText());
				}
			} else if (pullParser.getName().equals("Url"))
			{
				pullParser.next();// 获取开始标签下一个兄弟节点，文件。。。
				if (appUpateXml != null)
				{
					appUpateXml.setUpdateUrl(pullParser.getText());
				}
			}
			break;
			case XmlPullParser.END_TAG:// 结束标签的事件
			
			break;
		}
			// 获取下一个事件类型
			eventType = pullParser.next();
		}
		return appUpateXml;

	}
}
