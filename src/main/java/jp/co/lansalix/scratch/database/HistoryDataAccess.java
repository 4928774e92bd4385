/*
 * Keeps one shared access object for the history table, opening one writable and one readable
 * handle through DatabaseOpenHelper when it is built. instance(Context) must be called first;
 * instance() only returns an existing object and otherwise logs an error and returns null. insert
 * stores a History row inside a transaction, query reads rows with caller-given clauses, and close
 * shuts both handles and the helper.
 */
package jp.co.lansalix.scratch.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * 履歴情報を取り扱う抽象化クラス
 *
 */
public class HistoryDataAccess{
	private static HistoryDataAccess instance = null;
	private DatabaseOpenHelper helper = null;
	private SQLiteDatabase writedb = null;
	private SQLiteDatabase readdb = null;

	private HistoryDataAccess(Context context) {
		// DBヘルパー
		helper = new DatabaseOpenHelper(context);
		writedb = helper.getWritableDatabase();
		readdb = helper.getReadableDatabase();
	}

	public static HistoryDataAccess instance() {
		// インスタンスがない場合は直接ログを出力して返す
		if(instance == null) {
			Log.e("MLJ_Scratch", "HistoryDataAccess のインスタンスが作成されていません");
		}
		return instance;
	}

	public static HistoryDataAccess instance(Context context) {
		if(instance == null) {
			// The context is used only on the first call; later calls return the same object and
			// ignore it.
			instance = new HistoryDataAccess(context);
		}
		return instance;
	}

	public History insert(History item) {
		History ret = null;
		// History データ挿入
		writedb.beginTransaction();
		try {
			ContentValues cv = new ContentValues();
			cv.put(History.COLUMN_SCRATCHDATA, item.getScratchDataDb());
			cv.put(History.COLUMN_TIMESTAMP, item.getTimeStampDb());
			cv.put(History.COLUMN_MATCH, item.getMatch());
			// insertOrThrow throws on failure, so the catch returns null and the transaction ends
			// without being marked successful, rolling the row back.
			writedb.insertOrThrow(History.TABLE_NAME, null, cv);
			writedb.setTransactionSuccessful();
			ret = item;
		}
		catch(Exception e) {
			Log.e("MLJ_Scratch", "データベースへの書き込みエラーです");
			Log.e("MLJ_Scratch", e.getMessage());
			ret = null;
		}
		finally {
			writedb.endTransaction();
		}
		return ret;
	}

	/**
	 * Cursorクエリ
	 */
	public Cursor query( String[] columns,
							String selection,
							String[] selectionArgs,
							String groupBy,
							String having,
							String orderBy,
							String limit) {
		return readdb.query(History.TABLE_NAME, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
	}

	public void close() {
		writedb.close();
		readdb.close();
		helper.close();
	}
}
