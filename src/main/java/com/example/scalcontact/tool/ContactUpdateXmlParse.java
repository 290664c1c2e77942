/*
 * Turns an update-info XML string from the server into a ContactUpdateInfo by walking it with
 * Android's pull parser. A Return start tag creates the object, and the text of each recognised
 * child tag is copied into it, numeric ones through Integer.parseInt. Tags met before any Return
 * are read but ignored, so the result is null when the document has no Return element.
 */
package com.example.scalcontact.tool;

import android.util.Xml;

import com.example.scalcontact.model.ContactUpdateInfo;

import java.io.ByteArrayInputStream;

import org.xmlpull.v1.XmlPullParser;

/**
 * 
 * 通过pull解析来自网络的升级信息
 * 
 * 
 */
public class ContactUpdateXmlParse
{
	/**
	 * Parse errors and number-format errors are not caught here; they reach the caller through the
	 * throws clause.
	 */
	public static ContactUpdateInfo getUpdateInfo(String result) throws Exception
	{
		ContactUpdateInfo updateInfo = null;
		ByteArrayInputStream tInputStringStream = null;
		try
		{
			if (result != null && !result.trim().equals(""))
			{
				tInputStringStream = new ByteArrayInputStream(result.getBytes());
			}
		}
		catch (Exception ex)
		{
			return updateInfo;
		}
		// 将服务器返回的XML信息转换为ContactUpdateInfo对象
		XmlPullParser pullParser = Xml.newPullParser();
		pullParser.setInput(tInputStringStream, "UTF-8");
		int eventType = pullParser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT)
		{
			switch (eventType)
			{
			case XmlPullParser.START_TAG:
				// A second Return element replaces the object, so fields collected for the first
				// one are dropped.
				if (pullParser.getName().equals("Return"))
				{// 如果是Return则重新创建一个ContactUpdateInfo
					updateInfo = new ContactUpdateInfo();
				}
				else if (pullParser.getName().equals("IPOrg"))
				{// 如果是IPOrg则获得文本信息并且保存到IPOrg变量中
					// This next() moves onto the tag's text event; the loop's own next() at the
					// bottom then steps past it, so text events never reach the switch.
					eventType = pullParser.next();

					if (null != updateInfo)
						updateInfo.setUpdateIPOrg(pullParser.getText());
				}
				else if (pullParser.getName().equals("Emp"))
				{// 如果是Emp则获得文本信息并且保存到Emp变量中
					eventType = pullParser.next();
					if (null != updateInfo)
						updateInfo.setUpdateEmp(pullParser.getText());
				}
				else if (pullParser.getName().equals("IPMaxVer"))
				{// 如果是IPMaxVer则获得文本信息并且保存到IPMaxVer变量中
					eventType = pullParser.next();
					// Non-numeric text makes parseInt throw NumberFormatException, which ends the
					// whole parse.
					if (null != updateInfo)
						updateInfo.setiPMaxVer(Integer.parseInt(pullParser.getText()));
				}
				else if (pullParser.getName().equals("OrgMaxVer"))
				{// 如果是OrgMaxVer则获得文本信息并且保存到OrgMaxVer变量中
					eventType = pullParser.next();
					if (null != updateInfo)
						updateInfo.setOrgMaxVer(Integer.parseInt(pullParser.getText()));
				}
				else if (pullParser.getName().equals("EmpMaxVer"))
				{// 如果是EmpMaxVer则获得文本信息并且保存到EmpMaxVer变量中
					eventType = pullParser.next();
					if (null != updateInfo)
						updateInfo.setEmpMaxVer(Integer.parseInt(pullParser.getText()));
				}
				else if (pullParser.getName().equals("EmpCount"))
				{// 如果是EmpCount则获得文本信息并且保存到EmpCount变量中
					eventType = pullParser.next();
					if (null != updateInfo)
						updateInfo.setEmpCount(Integer.parseInt(pullParser.getText()));
				}
				else if (pullParser.getName().equals("Total"))
				{// 如果是Total则获得文本信息并且保存到Total变量中
					eventType = pullParser.next();
					if (null != updateInfo)
						updateInfo.setUpdateTotal(Integer.parseInt(pullParser.getText()));
				}
				break;
			default:
				break;
			}
			eventType = pullParser.next();
		}
		return updateInfo;
	}
}
