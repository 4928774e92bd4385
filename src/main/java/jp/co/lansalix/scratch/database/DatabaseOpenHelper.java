package jp.co.lansalix.scratch.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Helper for the single "SCRATCH" database file; onCreate builds the history table only when the
 * file does not exist yet.
 */
public class DatabaseOpenHelper extends SQLiteOpenHelper{

	/**
	 * DATABASE NAME(固定値)
	 */
	public static final String DB_NAME = "SCRATCH";
	/**
	 * LOG TAG
	 */
	private String LOG_TAG = "MLJ_Scratch";

	/**
	 * コンストラクタ
	 * @param c   コンテキスト
	 * @param DB_VERSION  バージョン
	 */
	public DatabaseOpenHelper(Context c, int DB_VERSION) {
		super(c, DB_NAME, null, DB_VERSION);
	}

	/**
	 * コンストラクタ
	 * @param c   コンテキスト
	 */
	public DatabaseOpenHelper(Context c) {
		// Uses schema version 1; HistoryDataAccess opens the database through this constructor.
		super(c, DB_NAME, null, 1);
	}

	/**
	 * コンストラクタ
	 * @param context
	 * @param name  名前
	 * @param factory
	 * @param version
	 */
	private DatabaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		// The table is committed only if every statement succeeds, so a failed create leaves no
		// partial schema.
		db.beginTransaction();
		try {
			// table CREATE
			sqlExec(db, "create table " + History.TABLE_NAME + "("
										+ History.COLUMN_ID + " integer primary key autoincrement not null, "
										+ History.COLUMN_TIMESTAMP + " text not null, "
										+ History.COLUMN_SCRATCHDATA + " text not null, "
										+ History.COLUMN_MATCH + " integer not null"
										+ " )");

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * データベース操作実行
	 * @param db
	 * @param sql   SQL文
	 */
	private void sqlExec(SQLiteDatabase db, String sql) {
		// Each statement is logged before it runs.
		Log.i(LOG_TAG, "SQL実行:" + sql);
		db.execSQL(sql);
	}
}
