/*
 * Reads and updates the staff directory stored in the "contact" SQLite database: the organ table
 * of units, the employee table of staff and a version table of data versions. Each lookup goes
 * through queryOrgan or queryEmp, which open the connection on demand, bind a single argument and
 * map each row to a model object. writeUpdateData applies a downloaded update in one transaction,
 * and the version getters supply the numbers that the update check sends to the server.
 */
package com.example.scalcontact.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.scalcontact.model.ContactUpdateInfo;
import com.example.scalcontact.model.Employee;
import com.example.scalcontact.model.Organ;
import com.example.scalcontact.model.Url;

import java.util.ArrayList;
import java.util.List;

/**
 * The staff directory: the "contact" database that Welcome copies from R.raw.contact. Each call opens
 * the database when it is not open yet, so a fresh instance answers at once.
 */
public class DBHelper
{
	public static final String DB_NAME = "contact";
	/**
	 * This order fixes the cursor indexes 0 to 10 in queryEmp and the value order in
	 * writeUpdateData.
	 */
	private static final String EMP_COLUMNS = "cid, name, depNo, mobile, officePhone, title, empSort, version, pinYin, headChar, comment";
	private Context context;
	private SQLiteDatabase db;

	public DBHelper(Context context)
	{
		this.context = context;
	}

	public void openDatabase()
	{
		// close does not clear db, so the isOpen check is what lets a closed helper reopen.
		if (db == null || !db.isOpen())
		{
			// OPEN_READWRITE without CREATE_IF_NECESSARY needs the database file to exist already
			// at this path; NO_LOCALIZED_COLLATORS opens it without setting up the locale
			// collator.
			db = SQLiteDatabase.openDatabase(context.getDatabasePath(DB_NAME).getPath(), null,
					SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		}
	}

	public void openDatabaseForService()
	{
		openDatabase();
	}

	public void close()
	{
		if (db != null)
		{
			db.close();
		}
	}

	public Organ getOrganByDepNo(String depNo)
	{
		List<Organ> list = queryOrgan("depNo = ?", depNo);
		// Returns the first match in depSort order, or null when none exists.
		return list.isEmpty() ? null : list.get(0);
	}

	public List<Organ> getLevelOneOrgan()
	{
		// Top-level units carry the marker "none" in upLevel.
		return queryOrgan("upLevel = ?", "none");
	}

	public List<Organ> getNextLevelOrgan(String depNo)
	{
		return queryOrgan("upLevel = ?", depNo);
	}

	public List<Employee> getEmpByOrg(String depNo)
	{
		return queryEmp("depNo = ? order by empSort", depNo);
	}

	/** The unit's staff and the staff of every unit below it (their depNo starts with the unit's). */
	public List<Employee> getAllEmpByOrg(String depNo)
	{
		// ?1 is bound once and used twice. For depNo "01" the rows with depNo "01", "0101" and
		// "0102" all match, since their first two characters are "01"; results are grouped by
		// unit, then by staff sort.
		return queryEmp("substr(depNo, 1, length(?1)) = ?1 order by depNo, empSort", depNo);
	}

	public Employee getEmpByCid(String cid)
	{
		List<Employee> list = queryEmp("cid = ?", cid);
		return list.isEmpty() ? null : list.get(0);
	}

	public Employee getEmpByPhoneNum(String number)
	{
		// The ?1 <> '' test means an empty number matches nobody, not even staff whose phone
		// fields are empty.
		List<Employee> list = queryEmp("?1 <> '' and (mobile = ?1 or officePhone = ?1)", number);
		return list.isEmpty() ? null : list.get(0);
	}

	/** Staff whose name, pinyin, initials, cid or phone numbers contain the text. */
	public List<Employee> getEmployee(String text)
	{
		// The text is wrapped in % for a contains match; a % or _ in the text also acts as a
		// wildcard.
		return queryEmp("name like ?1 or pinYin like ?1 or headChar like ?1 or cid like ?1 or mobile like ?1"
				+ " or officePhone like ?1 order by depNo, empSort", "%" + text + "%");
	}

	public void updateComment(String comment, String cid)
	{
		openDatabase();
		// The note is stored only locally, and writeUpdateData carries it over when the staff row
		// is replaced.
		db.execSQL("update employee set comment = ? where cid = ?", new Object[] { comment, cid });
	}

	public int getOrgVersion()
	{
		return getVersion("orgVersion");
	}

	public int getIPVersion()
	{
		return getVersion("ipVersion");
	}

	/** The staff data version. */
	public int getAppVersion()
	{
		return getVersion("empVersion");
	}

	public void updateUrl(Url url)
	{
		openDatabase();
		db.execSQL("insert or replace into ipurl (url, urlVersion) values (?, ?)",
				new Object[] { url.getUrl(), url.getUrlVersion() });
	}

	/** Stores the downloaded units and staff, keeping each staff note, and the new data versions. */
	public void writeUpdateData(List<Organ> organList, List<Employee> empList, ContactUpdateInfo updateInfo)
	{
		openDatabase();
		// Rows and version numbers are committed together. If any statement throws, endTransaction
		// rolls everything back and the old versions stay, so the next check asks for the same
		// update again.
		db.beginTransaction();
		try
		{
			// A null list leaves that part and its version numbers untouched; the unit part also
			// sets the IP version.
			if (organList != null)
			{
				for (Organ o : organList)
				{
					db.execSQL("insert or replace into organ (depNo, depName, depSort, depVersion, upLevel) values (?, ?, ?, ?, ?)",
							new Object[] { o.getDepNo(), o.getDepName(), o.getDepSort(), o.getDepVersion(), o.getUpLevel() });
				}
				db.execSQL("update version set orgVersion = ?, ipVersion = ?",
						new Object[] { updateInfo.getOrgMaxVer(), updateInfo.getiPMaxVer() });
			}
			if (empList != null)
			{
				for (Employee e : empList)
				{
					// The subquery reads the existing note for this cid before the old row is
					// replaced, so the note survives the update; for a new cid it yields null.
					db.execSQL("insert or replace into employee (" + EMP_COLUMNS + ") values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?,"
							+ " (select comment from employee where cid = ?))",
							new Object[] { e.getCid(), e.getName(), e.getDepNo(), e.getMobile(), e.getOfficePhone(), e.getTitle(),
									e.getEmpSort(), e.getVersion(), e.getPinYin(), e.getHeadChar(), e.getCid() });
				}
				db.execSQL("update version set empVersion = ?", new Object[] { updateInfo.getEmpMaxVer() });
			}
			db.setTransactionSuccessful();
		}
		finally
		{
			db.endTransaction();
		}
	}

	private int getVersion(String column)
	{
		openDatabase();
		Cursor cursor = db.rawQuery("select " + column + " from version", null);
		// An empty version table gives 0.
		int version = cursor.moveToFirst() ? cursor.getInt(0) : 0;
		cursor.close();
		return version;
	}

	private List<Organ> queryOrgan(String where, String arg)
	{
		openDatabase();
		List<Organ> list = new ArrayList<Organ>();
		// Callers supply only the condition, and ordering by depSort is always appended here;
		// queryEmp appends no ordering, so its callers put any order by inside the condition.
		Cursor cursor = db.rawQuery("select depNo, depName, depSort, depVersion, upLevel from organ where " + where
				+ " order by depSort", new String[] { arg });
		while (cursor.moveToNext())
		{
			Organ organ = new Organ();
			organ.setDepNo(cursor.getString(0));
			organ.setDepName(cursor.getString(1));
			organ.setDepSort(cursor.getInt(2));
			organ.setDepVersion(cursor.getInt(3));
			organ.setUpLevel(cursor.getString(4));
			list.add(organ);
		}
		cursor.close();
		return list;
	}

	private List<Employee> queryEmp(String where, String arg)
	{
		openDatabase();
		List<Employee> list = new ArrayList<Employee>();
		// Exactly one argument is bound; conditions that use ?1 can repeat it.
		Cursor cursor = db.rawQuery("select " + EMP_COLUMNS + " from employee where " + where, new String[] { arg });
		while (cursor.moveToNext())
		{
			Employee emp = new Employee();
			emp.setCid(cursor.getString(0));
			emp.setName(cursor.getString(1));
			emp.setDepNo(cursor.getString(2));
			emp.setMobile(cursor.getString(3));
			emp.setOfficePhone(cursor.getString(4));
			emp.setTitle(cursor.getString(5));
			emp.setEmpSort(cursor.getInt(6));
			emp.setVersion(cursor.getInt(7));
			emp.setPinYin(cursor.getString(8));
			emp.setHeadChar(cursor.getString(9));
			emp.setComment(cursor.getString(10));
			list.add(emp);
		}
		cursor.close();
		return list;
	}
}
