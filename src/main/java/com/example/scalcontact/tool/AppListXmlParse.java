/*
 * Turns an XML text into a list of AppInfo with a pull parser. The list is created at the
 * start-document event, and a ListItem start tag opens a fresh AppInfo. Each recognised child tag
 * copies the text that follows it into the matching setter, and the ListItem end tag appends the
 * entry and clears it. Items are returned in document order.
 */
package com.example.scalcontact.tool;

import android.util.Xml;

import com.example.scalcontact.model.AppInfo;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class AppListXmlParse
{
	/**
	 * 
	 * @param tInputString
	 *            include all information
	 * @return List<AppInfo>
	 * @throws Exception
	 */
	
	public static List<AppInfo> getAppList(String tInputString)
			throws Exception
	{
		
		ByteArrayInputStream tInputStringStream = null;
		if (tInputString != null
				&& !tInputString.trim().equals(""))
		{
			// getBytes uses the platform default charset, which on Android is UTF-8, matching the
			// encoding given to setInput.
			tInputStringStream = new ByteArrayInputStream(
					tInputString.getBytes());
		}
		List<AppInfo> appList = null;
		// Null outside a ListItem, so child tags that appear before the first item or between
		// items are read but not stored.
		AppInfo appinfo = null;
		// 获取解析Xml的对象
		XmlPullParser pullParser = Xml.newPullParser();
		// 设置解析xml的输入流
		pullParser.setInput(tInputStringStream, "UTF-8");
		
		// 获取事件的类型
		int eventType = pullParser.getEventType();
		
		// 文档结束事件
		while (eventType != XmlPullParser.END_DOCUMENT) {
		
		// 由于解析xml的时候，开始和结束的位置，会产生两个事件，而我们只需要在一个地方
		// 获取就可以了。通常在开始的位置上获取。
		 
		switch (eventType)
		{
			case XmlPullParser.START_DOCUMENT:
			 
			appList = new ArrayList<AppInfo>();
			break;
			case XmlPullParser.START_TAG:// 开始标签的事件
			if (pullParser.getName().equals("ListItem"))
			{
				appinfo = new AppInfo();
			} else if (pullParser.getName().equals("Type"))
			{
				// next moves onto the token after the start tag; for <AppName>Demo</AppName> that
				// token is the text Demo. An empty element moves onto its end tag instead. Because
				// this call uses up a token, the loop's own next call then moves one step further.
				pullParser.next();// 获取开始标签下一个兄弟节点，文件。。。
				if (appinfo != null)
				{
					appinfo.setType(pullParser.getText());
				}
			} else if (pullParser.getName().equals("AppID"))
			{
				pullParser.next();// 获取开始标签下一个兄弟节点，文件。。。
				if (appinfo != null)
				{
					appinfo.setAppID(pullParser.getText());
				}
			} else if (pullParser.getName().equals("AppVersion"))
			{
				pullParser.next();// 获取开始标签下一个兄弟节点，文件。。。
				if (appinfo != null)
				{
					appinfo.setAppVersion(pullParser.getText());
				}
			} else if (pullParser.getName().equals("AppName"))
			{
				pullParser.next();// 获取开始标签下一个兄弟节点，文件。。。
				if (appinfo != null)
				{
					appinfo.setAppName(pullParser.getText());
				}
			} else if (pullParser.getName().equals("PicUrl"))
			{
				pullParser.next();// 获取开始标签下一个兄弟节点，文件。。。
				if (appinfo != null)
				{
					appinfo.setPicUrl(pullParser.getText());
				}
			} else if (pullParser.getName().equals("PicName"))
			{
				pullParser.next();// 获取开始标签下一个兄弟节点，文件。。。
				if (appinfo != null)
				{
					appinfo.setPicName(pullParser.getText());
				}
			} else if (pullParser.getName().equals("Description"))
			{
				pullParser.next();// 获取开始标签下一个兄弟节点，文件。。。
				if (appinfo != null)
				{
					appinfo.setDescription(pullParser.getText());
				}
			} else if (pullParser.getName().equals("F1"))
			{
				pullParser.next();// 获取开始标签下一个兄弟节点，文件。。。
				if (appinfo != null)
				{
					appinfo.setF1(pullParser.getText());
				}
			} else if (pullParser.getName().equals("F2"))
			{
				pullParser.next();// 获取开始标签下一个兄弟节点，文件。。。
				if (appinfo != null)
				{
					appinfo.setF2(pullParser.getText());
				}
			} else if (pullParser.getName().equals("PackageName"))
			{
				pullParser.next();// 获取开始标签下一个兄弟节点，文件。。。
				if (appinfo != null)
				{
					appinfo.setPackageName(pullParser.getText());
				}
			}else if (pullParser.getName().equals("AndroidDownloadUrl"))
			{
				pullParser.next();// 获取开始标签下一个兄弟节点，文件。。。
				if (appinfo != null)
				{
					appinfo.setAndroidDownloadUrl(pullParser.getText());
				}
			}
			else if (pullParser.getName().equals("AndroidVersion"))
			{
				pullParser.next();// 获取开始标签下一个兄弟节点，文件。。。
				if (appinfo != null)
				{
					appinfo.setAndroidVersion(pullParser.getText());
				}
			}
			else if (pullParser.getName().equals("Status"))
			{
				pullParser.next();// 获取开始标签下一个兄弟节点，文件。。。
				if (appinfo != null)
				{
					appinfo.setStatus(pullParser.getText());
				}
			}
			break;
			case XmlPullParser.END_TAG:// 结束标签的事件
			// An entry is added only here, so an item without its closing tag is never returned; a
			// repeated child tag within one item has already overwritten the earlier value.
			if (pullParser.getName().equals("ListItem"))
			{
				if (appList != null)
				{
					appList.add(appinfo);
				}
				appinfo = null;
			}
			break;
		}
			// 获取下一个事件类型
			eventType = pullParser.next();
		}
		// A document with no ListItem yields an empty list.
		return appList;

	}

}
