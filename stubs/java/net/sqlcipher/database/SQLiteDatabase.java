// Stand-in for SQLCipher's SQLiteDatabase: every database here is plain SQLite, so loadLibs does nothing.
package net.sqlcipher.database;

import android.content.Context;

public class SQLiteDatabase {
    public static void loadLibs(Context context) {
    }
}
