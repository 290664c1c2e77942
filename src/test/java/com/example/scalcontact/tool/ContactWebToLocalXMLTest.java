/*
 * Tests the parser that turns the web service's XML answers into local data. The unit-and-IP
 * answer stores each IP address with its version in the ipurl table and returns the units in
 * document order. The staff answer returns employees with every field read and empty tags read as
 * empty strings. org and emp each build one element of an answer, with fixed values for the fields
 * a case does not vary.
 */
package com.example.scalcontact.tool;

import static org.junit.Assert.assertEquals;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.example.scalcontact.AppTestCase;
import com.example.scalcontact.dao.DBHelper;
import com.example.scalcontact.model.Employee;
import com.example.scalcontact.model.Organ;

import java.util.List;

import org.junit.Test;

public class ContactWebToLocalXMLTest extends AppTestCase {

	static String org(String no, String up) {
		// Every unit gets the same name, sort 4 and version 6, so the cases differ only in their
		// number and parent.
		return "<Org><DId>" + no + "</DId><Nam>新部门</Nam><Sort>4</Sort><DepVer>6</DepVer><Up>" + up + "</Up></Org>";
	}

	static String emp(String cid, String name, String mob, String ph, String ti) {
		return "<Emp><CId>" + cid + "</CId><Nam>" + name + "</Nam><Dep>000027</Dep><Mob>" + mob + "</Mob><Ph>" + ph
				+ "</Ph><Ti>" + ti + "</Ti><Sor>2</Sor><Ver>12</Ver><Pin>zhenghao</Pin><HC>ZhengHao</HC></Emp>";
	}

	static String fields(Employee e) {
		return String.join("|", e.getCid(), e.getName(), e.getDepNo(), e.getMobile(), e.getOfficePhone(), e.getTitle(),
				e.getEmpSort() + "", e.getVersion() + "", e.getPinYin(), e.getHeadChar());
	}

	@Test
	public void orgAndIpAnswerStoresIpsAndReadsUnits() throws Exception {
		// The welcome flow runs first so that the contact database with its ipurl table exists.
		startWelcome();
		String url = "http://127.0.0.1:8384//Service.asmx";
		List<Organ> l = new ContactWebToLocalXML().InsertOrgIpToLocal("<Root><IP><Address>" + url
				+ "</Address><Ver>3</Ver></IP>" + org("000027004", "000001") + org("000027004001", "000027004")
				+ org("000001004", "000001") + "</Root>", 6, new DBHelper(app()));
		// The database is opened directly, so the stored IP version is read without going through
		// DBHelper.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app().getDatabasePath("contact").getPath(), null, 0);
		assertEquals(3, DatabaseUtils.longForQuery(db, "select urlVersion from ipurl where url = ?", new String[] {url}));
		db.close();
		// The list follows the order of the Org elements, including a unit whose parent is itself
		// new in the same answer.
		assertEquals(3, l.size());
		Organ o = l.get(0);
		assertEquals("000027004|新部门|4|6|000027",
				String.join("|", o.getDepNo(), o.getDepName(), o.getDepSort() + "", o.getDepVersion() + "", o.getUpLevel()));
		assertEquals("000027004", l.get(1).getUpLevel());
		assertEquals("000001", l.get(2).getUpLevel());
	}

	@Test
	public void empAnswerGivesStaffWithEmptyAndHiddenFieldsAsEmptyText() throws Exception {
		List<Employee> l = new ContactWebToLocalXML().InsertEmpToLocal("<Root>"
				+ emp("10011", "郑浩", "13800010011", "028-85000011", "质检员") + emp("10012", "陈某", "13800010012", "", "")
				+ emp("10013", "钱浩", "", "028-85000013", "") + emp("10014", "吴浩", "", "", "").replace("ZhengHao", "")
				+ "</Root>");
		assertEquals(4, l.size());
		// HC ZhengHao comes back as ZHzh: the upper-case initials followed by the same initials in
		// lower case.
		assertEquals("10011|郑浩|000027|13800010011|028-85000011|质检员|2|12|zhenghao|ZHzh", fields(l.get(0)));
		// Empty Ph and Ti tags read as empty text, not null, and so do the empty numbers in the
		// next rows.
		assertEquals("10012|陈某|000027||||2|12|zhenghao|ZHzh", fields(l.get(1)));
		assertEquals("10013|钱浩|000027||028-85000013||2|12|zhenghao|ZHzh", fields(l.get(2)));
		// With an empty HC tag the head characters stay empty, and no initials are produced.
		assertEquals("10014|吴浩|000027||||2|12|zhenghao|", fields(l.get(3)));
		// another parser starts with an empty list
		assertEquals(1, new ContactWebToLocalXML().InsertEmpToLocal("<Root>" + emp("10015", "周浩", "", "", "") + "</Root>").size());
	}
}
