/*
 * Reads a server error reply into an ErrorXml with Android's pull parser: an Error start tag
 * creates the object, and the texts of Code and Message are copied into it. It returns null for
 * null or blank input and when no Error element appears; Code or Message tags before Error are
 * dropped.
 */
package com.example.scalcontact.tool;

import android.util.Xml;

import com.example.scalcontact.model.ErrorXml;

import java.io.ByteArrayInputStream;

import org.xmlpull.v1.XmlPullParser;

/**
 * 
 * 通过pull解析来自网络的错误信息
 * 
 * 
 */
public class ErrorXmlParse
{

    public static ErrorXml getError(String error) throws Exception
    {
        ErrorXml errXml = null;
        ByteArrayInputStream tInputStringStream = null;
        try
        {
            if (error != null && !error.trim().equals(""))
            {
                tInputStringStream = new ByteArrayInputStream(error.getBytes());
            }
        }
        catch (Exception ex)
        {
            return errXml;
        }
        // Blank or null input leaves no stream, and returning here keeps the parser from being
        // handed null input.
        if (tInputStringStream == null)
        {
            return errXml;
        }
        // 将服务器返回的XML信息转换为ErrorXml
        XmlPullParser pullParser = Xml.newPullParser();
        pullParser.setInput(tInputStringStream, "UTF-8");
        int eventType = pullParser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT)
        {
            switch (eventType)
            {
            case XmlPullParser.START_TAG:
                // A later Error element replaces the object, so the last one wins.
                if (pullParser.getName().equals("Error"))
                {// 如果是Error则重新创建一个ErrorXml
                    errXml = new ErrorXml();
                }
                else if (pullParser.getName().equals("Code"))
                {// 如果是Code则获得文本信息并且保存到Code变量中
                    // This next() moves onto the text event; the loop's next() then steps past it.
                    eventType = pullParser.next();

                    if (null != errXml)
                        errXml.setErrorCode(pullParser.getText());
                }
                else if (pullParser.getName().equals("Message"))
                {// 如果是Message则获得文本信息并且保存到Message变量中
                    eventType = pullParser.next();
                    if (null != errXml)
                        errXml.setErrorMessage(pullParser.getText());
                }
                break;
            case XmlPullParser.END_TAG:
                // The closing Error tag needs no action, since the object is already filled by
                // then.
                if (pullParser.getName().equals("Error"))
                {
                }
                break;
            default:
                break;
            }
            eventType = pullParser.next();
        }
        return errXml;
    }

}
