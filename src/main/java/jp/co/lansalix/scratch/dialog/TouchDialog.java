/*
 * A dialog that plays a ringtone given to start and, on any touch, stops it if it is still playing
 * and cancels itself. start must come before a touch, since stop reads the stored tone.
 */
package jp.co.lansalix.scratch.dialog;

import android.app.Dialog;
import android.content.Context;
import android.media.Ringtone;
import android.view.MotionEvent;

public class TouchDialog extends Dialog{
	/**
	 * 勝利報酬音楽
	 */
	protected Ringtone _congratulationTone = null;

	/**
	 * コンストラクタ
	 * @param context  コンテキスト
	 */
	public TouchDialog(Context context) {
		super(context);
	}

	/**
	 * サウンド開始
	 */
	public void start(Ringtone tone){
		_congratulationTone = tone;
		_congratulationTone.play();
	}

	/**
	 * サウンドを停止
	 */
	public void stop(){
		if (_congratulationTone.isPlaying()) {
			_congratulationTone.stop();
		}
	}

	/**
	 * タッチイベント<br>
	 * タッチされた場合、このダイアログを終了<br>
	 * ToDo:画面のdestroy時、音楽もストップしなければいけない
	 * @return 常にtrue
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// タッチ後のイベント設定
		super.onTouchEvent(event);
		// 音楽停止
		stop();
		// ダイアログ終了
		this.cancel();

		// Returning true marks the touch as handled.
		return true;
	}
}
