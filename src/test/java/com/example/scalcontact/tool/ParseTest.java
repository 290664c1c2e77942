/*
 * Tests the small XML answer parsers and the password encryption. It covers error headers, app
 * update, app list and contact-update answers, each with a well-formed case plus cases with a
 * missing section or an empty tag. OK is a success header left open so each case can append its
 * Return section and closing tag. BAD is a complete failure answer with no Return section.
 */
package com.example.scalcontact.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.example.scalcontact.AppTestCase;
import com.example.scalcontact.model.AppInfo;
import com.example.scalcontact.model.AppUpdateXml;
import com.example.scalcontact.model.ContactUpdateInfo;
import com.example.scalcontact.model.Encrypt;
import com.example.scalcontact.model.ErrorXml;

import java.util.List;

import org.junit.Test;

public class ParseTest extends AppTestCase {
	private static final String OK = "<Root><Error><Code>0</Code><Message>成功</Message></Error>";
	private static final String BAD = "<Root><Error><Code>-101</Code><Message>版本号无效</Message></Error></Root>";

	@Test
	public void errorAndAppUpdateAnswers() throws Exception {
		String update = OK + "<Return><Result>true</Result><Url>http://h/a.apk</Url></Return></Root>";
		ErrorXml e = ErrorXmlParse.getError(update);
		assertEquals("0", e.getErrorCode());
		assertEquals("成功", e.getErrorMessage());
		assertEquals("版本号无效", ErrorXmlParse.getError(BAD).getErrorMessage());
		// An answer without an Error section gives null, not an empty error.
		assertNull(ErrorXmlParse.getError("<Root><Return/></Root>"));
		// An empty Message tag reads as null, unlike the staff parser, which gives empty text.
		assertNull(ErrorXmlParse.getError("<Root><Error><Code>1</Code><Message></Message></Error></Root>").getErrorMessage());
		AppUpdateXml u = AppUpdateXmlParse.getAppUpdate(update);
		assertEquals("true", u.getUpdateResult());
		assertEquals("http://h/a.apk", u.getUpdateUrl());
		u = AppUpdateXmlParse.getAppUpdate(OK + "<Return><Result>false</Result></Return></Root>");
		assertEquals("false", u.getUpdateResult());
		// A missing Url comes back as the four-letter text "null", not a null reference, so a null
		// check alone does not catch it.
		assertEquals("null", u.getUpdateUrl());
		// BAD has no Return section, and the whole update comes back null.
		assertNull(AppUpdateXmlParse.getAppUpdate(BAD));
		// An empty Result tag gives a null result, like the empty Message case above.
		assertNull(AppUpdateXmlParse.getAppUpdate(OK + "<Return><Result></Result></Return></Root>").getUpdateResult());
	}

	@Test
	public void appListAnswers() throws Exception {
		List<AppInfo> l = AppListXmlParse.getAppList(OK + "<Return><ListItem><AppID>1</AppID><AppName>工资查询</AppName>"
				+ "<Type>1</Type><PackageName>com.example.salary</PackageName><AndroidDownloadUrl>http://h/s.apk</AndroidDownloadUrl>"
				+ "<PicName>s.png</PicName><Description>查询</Description></ListItem><ListItem><AppID>2</AppID><Type></Type>"
				+ "<PackageName>http://h/web/2</PackageName></ListItem><AppName>x</AppName></Return></Root>");
		assertEquals(2, l.size());
		AppInfo a = l.get(0), b = l.get(1);
		assertEquals("1,工资查询,1,com.example.salary,http://h/s.apk,s.png,查询", a.getAppID() + "," + a.getAppName() + ","
				+ a.getType() + "," + a.getPackageName() + "," + a.getAndroidDownloadUrl() + "," + a.getPicName() + "," + a.getDescription());
		// Concatenation prints a missing value as null, so this line cannot tell a null reference
		// from the text null.
		assertEquals("2,null,null,http://h/web/2", b.getAppID() + "," + b.getAppName() + "," + b.getType() + "," + b.getPackageName());
		// An empty Return section gives an empty list, not null.
		assertEquals(0, AppListXmlParse.getAppList(OK + "<Return></Return></Root>").size());
	}

	@Test
	public void contactUpdateAnswers() throws Exception {
		ContactUpdateInfo c = ContactUpdateXmlParse.getUpdateInfo("<Root><Return><IPOrg>true</IPOrg><Emp>false</Emp><IPMaxVer>3"
				+ "</IPMaxVer><OrgMaxVer>6</OrgMaxVer><EmpMaxVer>12</EmpMaxVer><EmpCount>2</EmpCount><Total>4</Total></Return></Root>");
		assertEquals("true,false,3,6,12,2,4", c.getUpdateIPOrg() + "," + c.getUpdateEmp() + "," + c.getiPMaxVer() + ","
				+ c.getOrgMaxVer() + "," + c.getEmpMaxVer() + "," + c.getEmpCount() + "," + c.getUpdateTotal());
		// Without a Return section the whole contact-update answer is null.
		assertNull(ContactUpdateXmlParse.getUpdateInfo("<Root><Emp>true</Emp></Root>"));
	}

	@Test
	public void savedPasswordComesBackOnlyWithItsCid() {
		String p = "密码pw1", enc = Encrypt.jiaMi(p, "10001");
		assertNotEquals(p, enc);
		assertEquals(p, Encrypt.jieMi(enc, "10001"));
		// Decrypting with another work number does not give back the original, so a saved password
		// only comes back with its own cid.
		assertNotEquals(p, Encrypt.jieMi(enc, "10002"));
	}
}
