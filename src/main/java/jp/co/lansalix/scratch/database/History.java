/*
 * Holds one game result (a timestamp, an int array of scratch data and a match outcome) and
 * converts each field to the value stored in the history table, whose table and column names are
 * the constants here. The setters fill the fields, then insert code reads them through the Db
 * getters: getTimeStampDb formats the date as text, getScratchDataDb joins the array with commas
 * and getMatch yields the outcome's number. The timestamp and scratch data must be set before
 * those getters are called.
 */
package jp.co.lansalix.scratch.database;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class History implements Serializable {
	/**
	 *  テーブル名
	 */
	public static final String TABLE_NAME = "history";
	/**
	 * 内部ID(不変)
	 */
	public static final String COLUMN_ID = "_id";
	/**
	 * タイムスタンプ
	 */
	public static final String COLUMN_TIMESTAMP = "TimeStamp";
	/**
	 * スクラッチデータ
	 */
	public static final String COLUMN_SCRATCHDATA = "ScratchData";
	/**
	 * 対戦結果
	 */
	public static final String COLUMN_MATCH = "Match";

	/**
	 * 結果情報
	 */
	public enum MATCH_STATUS {
		/**勝利  */
		VICTORY(2, "Win"),
		/**敗北  */
		LOSE(1, "Lose"),
		/**引き分け  */
		DRAW(0, "Draw");

		/**
		 * コンストラクタ
		 * @param index  値
		 * @param mathcString   表示文字
		 */
		MATCH_STATUS(int index, String mathcString) {
			this.number = index;
			this.mathcString = mathcString;
		}
		/**メンバ:識別数  */
		private final int number;
		/**メンバ:結果文字列  */
		private final String mathcString;

		/**
		 * ゲッター:識別数
		 * @return
		 */
		public int number() {
			return number;
		}
		/**
		 * ゲッター:結果文字列
		 * @return
		 */
		public String mathcString() {
			return mathcString;
		}
	}

	/**
	 * A single static formatter is shared by every instance, so each use locks it.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	protected Date timeStamp = null;
	protected int[] scratchData = null;
	/**
	 * Defaults to DRAW, so getMatch gives 0 when setMatch is never called.
	 */
	protected MATCH_STATUS match = MATCH_STATUS.DRAW;

	public History() {
	}

	/**
	 * ゲッタ:タイムスタンプ(DB用)
	 * return String
	 */
	public String getTimeStampDb() {
		// SimpleDateFormat keeps internal state while formatting, hence the lock; the zero-padded
		// 24-hour pattern makes the stored text sort in time order.
		synchronized (sdf) {
			return sdf.format(timeStamp);
		}
	}
	/**
	 * ゲッタ:タイムスタンプ<br>
	 * return Date
	 * タイムスタンプ
	 */
	public Date getTimeStamp() {
		return timeStamp;
	}
	/**
	 * セッタ'タイムスタンプ
	 * @param paramTime  タイムスタンプ
	 */
	public void setTimeStamp(Date paramTime) {
		timeStamp = paramTime;
	}
	/**
	 * タイムスタンプを設定
	 */
	public void setTimeStampNow() {
		Date now = Calendar.getInstance().getTime();
		this.timeStamp = now;
	}

	/**
	 * ゲッタ:スクラッチデータ(DB用)
	 * return String
	 */
	public String getScratchDataDb() {
		// Capacity of length times two fits one-digit values plus commas; the buffer grows for
		// longer ones.
		StringBuffer retBuf = new StringBuffer(scratchData.length * 2);

		for(int i = 0; i < scratchData.length; i++) {
			// A comma goes before every element but the first, so {3,0,7} becomes "3,0,7" with no
			// trailing comma, and an empty array gives an empty string.
			if(i != 0) {
				retBuf.append(",");
			}
			retBuf.append(scratchData[i]);
		}
		return retBuf.substring(0);
	}
	/**
	 * ゲッタ:スクラッチデータ<br>
	 * return int[]
	 */
	public int[] getScratchData() {
		// Returns the internal array itself, so changes by the caller alter this record.
		return scratchData;
	}
	/**
	 * セッタ:スクラッチデータ
	 * @param paramScrachData  スクラッチデータ
	 */
	public void setScratchData(int[] paramScrachData) {
		// Copies element by element, so later changes to the caller's array do not reach this
		// record.
		scratchData = new int[paramScrachData.length];	// DeepCopy

		for(int i = 0; i < paramScrachData.length; i++) {
			scratchData[i] = paramScrachData[i];
		}
	}
	/**
	 * ゲッタ:対戦結果(DB用)
	 * return int
	 */
	public int getMatch() {
		return match.number();
	}
	/**
	 * セッタ:対戦結果
	 * @param Match  対戦結果
	 */
	public void setMatch(MATCH_STATUS Match) {
		this.match = Match;
	}
	/**
	 * ゲッタ:対戦結果文字列
	 * return String
	 */
	public String getMatchString() {
		return match.mathcString();
	}

	/**
	 * ゲッタ:対戦結果番号を対戦結果文字列に変換
	 * @param number  対戦結果番号
	 * @return  対戦結果文字列
	 */
	public static String getMatchNumbertoMatchString(int number) {
		// Turns a stored Match column value back into display text: 2 gives "Win", 1 "Lose", 0
		// "Draw"; any other number gives an empty string.
		String ret = "";

		if(number == MATCH_STATUS.VICTORY.number()) {
			ret = MATCH_STATUS.VICTORY.mathcString();
		}
		else
		if(number == MATCH_STATUS.LOSE.number()) {
			ret = MATCH_STATUS.LOSE.mathcString();
		}
		else
		if(number == MATCH_STATUS.DRAW.number()) {
			ret = MATCH_STATUS.DRAW.mathcString();
		}
		return ret;
	}
}
