/*
 * Tests the local staff database after the welcome flow has filled it. It covers unit lookup and
 * tree walks in sort order, finding staff by mobile or office number and by name, full pinyin or
 * initials, and a note that survives a staff update while the version numbers change. names turns
 * a list of units or staff into a bracketed string for compact comparison.
 */
package com.example.scalcontact.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.example.scalcontact.AppTestCase;
import com.example.scalcontact.model.ContactUpdateInfo;
import com.example.scalcontact.model.Employee;
import com.example.scalcontact.model.Organ;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class DBHelperTest extends AppTestCase {
	DBHelper db;

	@Before
	public void open() {
		startWelcome();
		db = new DBHelper(app());
	}

	static String names(List<?> l) {
		// Anything that is not an Organ is cast to Employee, so the helper only takes lists of
		// those two types.
		return l.stream().map(o -> o instanceof Organ ? ((Organ) o).getDepName() : ((Employee) o).getName()).toList().toString();
	}

	@Test
	public void unitQueriesFollowTheTreeInSortOrder() {
		// An unknown unit number returns null, not an empty unit.
		assertNull(db.getOrganByDepNo("000099"));
		assertEquals("股份公司领导", db.getOrganByDepNo("000024").getDepName());
		assertEquals("[集团公司, 股份公司领导, 维修基地]", names(db.getLevelOneOrgan()));
		assertEquals("[公司领导及高管, 办公室, 信息中心]", names(db.getNextLevelOrgan("000001")));
		// A unit with no sub-units gives an empty list, not null.
		assertEquals("[]", names(db.getNextLevelOrgan("000024")));
		assertEquals("[李娜, 王强]", names(db.getEmpByOrg("000001002")));
		// getEmpByOrg returns only the unit's direct staff, while getAllEmpByOrg below also
		// includes staff of every sub-unit, after the unit's own.
		assertEquals("[赵磊]", names(db.getEmpByOrg("000001003")));
		assertEquals("[赵磊, 刘洋, 陈静, 杨帆]", names(db.getAllEmpByOrg("000001003")));
		assertEquals("[周杰, 吴敏]", names(db.getAllEmpByOrg("000027")));
	}

	@Test
	public void staffAreFoundByNumberAndByNameParts() {
		assertEquals("陈静", db.getEmpByPhoneNum("13800010005").getName());
		assertEquals("周杰", db.getEmpByPhoneNum("028-85000009").getName());
		assertNull(db.getEmpByPhoneNum("13800019999"));
		// An empty number matches nobody.
		assertNull(db.getEmpByPhoneNum(""));
		assertEquals("[张伟]", names(db.getEmployee("伟")));
		// Name search matches Chinese characters, full pinyin syllables, and initials in upper or
		// lower case. So "yang" finds two staff, while "LN" and "zl" each find one.
		assertEquals("[刘洋, 杨帆]", names(db.getEmployee("yang")));
		assertEquals("[李娜]", names(db.getEmployee("LN")));
		assertEquals("[赵磊]", names(db.getEmployee("zl")));
	}

	@Test
	public void notesAreSavedAndKeptByADataUpdate() {
		db.updateComment("老同事", "10006");
		Employee e = db.getEmpByCid("10006");
		// The note is cleared on the update record, so the stored note has to survive a
		// writeUpdateData whose employee carries none.
		e.setComment(null);
		e.setMobile("13900010006");
		ContactUpdateInfo info = new ContactUpdateInfo();
		info.setEmpMaxVer(11);
		db.writeUpdateData(null, List.of(e), info);
		e = db.getEmpByCid("10006");
		assertEquals("老同事 13900010006", e.getComment() + " " + e.getMobile());
		// getAppVersion reads 11, the EmpMaxVer given to the update. The org and IP versions keep
		// 5 and 2 from the stored data.
		assertEquals(List.of(5, 2, 11), List.of(db.getOrgVersion(), db.getIPVersion(), db.getAppVersion()));
		// An employee who was never given a note reads back as empty text, not null.
		assertEquals("", db.getEmpByCid("10005").getComment());
	}
}
