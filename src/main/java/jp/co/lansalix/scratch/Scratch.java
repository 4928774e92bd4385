/*
 * Runs a 3-by-3 scratch-card game: Start builds a new card, each tap on the grid opens one cell,
 * and after _scratchNum taps the card is scored as a win or loss, while All Open reveals every
 * cell and records a draw. makeScratchView picks one winning value, gives it to _scratchTrue
 * random cells, fills the other cells with distinct other values, and prepares a pending History
 * record. setClick updates click state and decides the outcome, and the grid adapter redraws by
 * reading _scratchData through getScratchDrawId. _click_count, scratchStatus and the pending
 * _history are shared by the listeners, and Start resets the count before building the card.
 * Ringtones and the hit count come from the default shared preferences and are reloaded when the
 * settings screen returns.
 */
package jp.co.lansalix.scratch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationSet;
import android.view.animation.CycleInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.Random;

import jp.co.lansalix.comm.exception.MyUncaughtExceptionHandler;
import jp.co.lansalix.scratch.database.History;
import jp.co.lansalix.scratch.database.HistoryDataAccess;
import jp.co.lansalix.scratch.dialog.TouchDialog;

/**
 * The grid size _scratchNum is 3, and several steps below rely on that value: the nine-case
 * switch, the nine card images and the history array layout.
 */
public class Scratch extends Activity {

    /**
     * ログ用タグ
     */
    public static final String LOG_TAG = "MLJ_Scratch";

    /**
     * スクラッチ乱数の配列数
     */
    protected int _scratchNum = 3;

    /**
     * 当たりの数
     */
    protected int _scratchTrue = 5;

    /**
     * スクラッチデータ
     */
    protected ScratchData[][] _scratchData = null;

    /**
     * スクラッチ当たりデータ
     */
    protected ScratchHit[] _scratchHit = null;

    /**
     * 数の重複チェック
     */
    protected boolean[] _isCheck = null;

    /**
     * おめでとうサウンド設定
     */
    protected Ringtone _congratulationTone = null;

    /**
     * 残念サウンド設定
     */
    protected Ringtone _failureTone = null;

    /**
     * スクラッチカード画像配列
     */
    protected int[] _scratchDrawPic = null;

    /**
     * クリック回数
     */
    protected int _click_count = 0;

    /**
     * 設定ファイルコンテキスト
     */
    protected SharedPreferences _preference = null;

    /**
     * ユーザ設定
     */
    private static final int MENU_ID_SETTINGS = Menu.FIRST + 1;
    /**
     * Request code passed to startActivityForResult for the Prefs screen; onActivityResult matches
     * on it to know the settings may have changed.
     */
    private static final int REQUEST_CODE_SETTINGS = 1;

    /**
     * 履歴追加
     */
    private static final int MENU_ID_HISTORY = Menu.FIRST + 2;

    /**
     * DBアクセス用ハンドラー
     */
    protected HistoryDataAccess _dbHelper = null;

    /**
     * 履歴情報
     */
    protected History _history = null;

    /**
     * グリッドビュー
     */
    private GridView scratchGridView = null;

    /**
     * スクラッチ状態
     */
    private SCRATCH_STATUS scratchStatus = SCRATCH_STATUS.NONE;

    /**
     * 重複を許さず乱数を返す
     *
     * @param chk 除外する数
     * @param max 乱数最大値
     * @return 乱数
     */
    private int generateNoHitValue(int chk, int max) {
        // Draws values in [0, max) until one is neither chk nor already marked in _isCheck, then
        // marks it, so successive calls within one card return distinct numbers; the loop only
        // ends while some value other than chk is still unmarked.
        int ret;
        for (; ; ) {
            ret = new Random().nextInt(max);
            // 該当値を除く
            if (ret == chk) {
                continue;
            }
            // 重複する数がなければ抜ける
            if (_isCheck[ret] == false) {
                // Marking the value before returning is what keeps later calls from repeating it.
                // Example with chk 4 and 7 already marked: draws 4 (skipped), then 7 (taken), then
                // 2, which returns 2 and marks index 2.
                _isCheck[ret] = true;
                break;
            }
        }
        return ret;
    }

    /**
     * スクラッチView生成
     */
    public void makeScratchView() {

        // ----- 前回データを保存 -----
        if (_history != null) {
            // A card that was started but not finished still holds its History with match DRAW, so
            // it is written now before _history is replaced; clearing the field stops saveHistory
            // from inserting it a second time.
            _dbHelper.insert(_history);
            _history = null;
        }

        // ----- 新しいデータを生成 -----
        _scratchData = new ScratchData[_scratchNum][_scratchNum];

        // 当たり番号の乱数決定
        Random r = new Random();
        // chk is the single winning value shared by all hit cells; with 3 columns it is in 0..8,
        // which later selects one of scratch_1..scratch_9 through _scratchDrawPic.
        int chk = r.nextInt(_scratchNum * _scratchNum);
        for (int i = 0; i < _scratchNum; i++) {
            for (int j = 0; j < _scratchNum; j++) {
                // A value of -1 marks a cell that has not been assigned yet; the fill loop below
                // only replaces cells still at -1.
                _scratchData[i][j] = new ScratchData(-1);
            }
        }

        // Sized by _scratchTrue, which idtoLevel keeps at 3 or more; each slot records the
        // coordinates of one hit cell for the win check in setClick.
        _scratchHit = new ScratchHit[_scratchTrue];

        // 当たりの番号を格納
        int hitCount = 0;
        // Repeats random draws until _scratchTrue distinct cells are hits; a draw that lands on an
        // existing hit adds nothing, so the loop ends only when _scratchTrue is at most the nine
        // cells the switch covers.
        do {
            // Each case k marks cell [k % 3][k / 3], so the nine cases cover the 3-by-3 grid once;
            // for example a draw of 5 marks [2][1] and stores ScratchHit(2, 1).
            switch (new Random().nextInt(_scratchNum * _scratchNum)) {
                case 0:
                    if (_scratchData[0][0].isHit == false) {
                        _scratchData[0][0].data = chk;
                        _scratchData[0][0].isHit = true;
                        _scratchHit[hitCount] = new ScratchHit(0, 0);
                        hitCount++;
                    }
                    break;

                case 1:
                    if (_scratchData[1][0].isHit == false) {
                        _scratchData[1][0].data = chk;
                        _scratchData[1][0].isHit = true;
                        _scratchHit[hitCount] = new ScratchHit(1, 0);
                        hitCount++;
                    }
                    break;

                case 2:
                    if (_scratchData[2][0].isHit == false) {
                        _scratchData[2][0].data = chk;
                        _scratchData[2][0].isHit = true;
                        _scratchHit[hitCount] = new ScratchHit(2, 0);
                        hitCount++;
                    }
                    break;

                case 3:
                    if (_scratchData[0][1].isHit == false) {
                        _scratchData[0][1].data = chk;
                        _scratchData[0][1].isHit = true;
                        _scratchHit[hitCount] = new ScratchHit(0, 1);
                        hitCount++;
                    }
                    break;

                case 4:
                    if (_scratchData[1][1].isHit == false) {
                        _scratchData[1][1].data = chk;
                        _scratchData[1][1].isHit = true;
                        _scratchHit[hitCount] = new ScratchHit(1, 1);
                        hitCount++;
                    }
                    break;

                case 5:
                    if (_scratchData[2][1].isHit == false) {
                        _scratchData[2][1].data = chk;
                        _scratchData[2][1].isHit = true;
                        _scratchHit[hitCount] = new ScratchHit(2, 1);
                        hitCount++;
                    }
                    break;

                case 6:
                    if (_scratchData[0][2].isHit == false) {
                        _scratchData[0][2].data = chk;
                        _scratchData[0][2].isHit = true;
                        _scratchHit[hitCount] = new ScratchHit(0, 2);
                        hitCount++;
                    }
                    break;

                case 7:
                    if (_scratchData[1][2].isHit == false) {
                        _scratchData[1][2].data = chk;
                        _scratchData[1][2].isHit = true;
                        _scratchHit[hitCount] = new ScratchHit(1, 2);
                        hitCount++;
                    }
                    break;

                case 8:
                    if (_scratchData[2][2].isHit == false) {
                        _scratchData[2][2].data = chk;
                        _scratchData[2][2].isHit = true;
                        _scratchHit[hitCount] = new ScratchHit(2, 2);
                        hitCount++;
                    }
                    break;

                default:
                    break;
            }
        } while (hitCount != _scratchTrue);

        // 重複する数の判定配列を初期化
        _isCheck = new boolean[_scratchNum * _scratchNum];
        // Every non-hit value must differ from chk and from each other; _isCheck records which of
        // 0..8 are in use, and chk is reserved right after this reset so generateNoHitValue never
        // hands it to a non-hit cell.
        for (int i = 0; i < _isCheck.length; i++) {
            _isCheck[i] = false;
        }
        // すでに使用している数として登録
        _isCheck[chk] = true;

        // The column count follows _scratchNum, so adapter position p lands at row p / 3, column p
        // % 3, the same mapping getScratchDrawId and setClick use.
        GridView g = (GridView) findViewById(R.id.scratch);
        g.setNumColumns(_scratchNum);

        // スクラッチの数値決定
        for (int i = 0; i < _scratchNum; i++) {
            for (int j = 0; j < _scratchNum; j++) {
                // Only non-hit cells are still -1 here. Example: with 5 hits and chk 4, four cells
                // each get a distinct value from {0,1,2,3,5,6,7,8}; with at least 3 hits, at most
                // 6 cells need values, so the pool of 8 is never exhausted.
                if (_scratchData[i][j].data == -1) {
                    _scratchData[i][j].data = generateNoHitValue(chk, _scratchNum * _scratchNum);
                }
            }
        }

        // 履歴用にスクラッチデータを一次元配列へ変換
        int[] data = new int[_scratchNum * _scratchNum];
        // Flattens row by row: cell [i][j] goes to index 3*i + j, matching grid position order,
        // and each value is stored plus one so the record holds 1..9; for example [1][2] holding 4
        // is saved at index 5 as 5.
        for (int i = 0; i < _scratchNum; i++) {
            for (int j = 0; j < _scratchNum; j++) {
                // 座標を一次元のインデックスに変換
                data[(_scratchNum * i) + j] = _scratchData[i][j].data + 1;
            }
        }
        // 履歴保存
        _history = new History();
        // The record starts as DRAW, so a card saved unfinished by the next Start, by Exit or by
        // All Open counts as a draw unless setClick sets another result first.
        _history.setTimeStampNow();
        _history.setScratchData(data);
        _history.setMatch(History.MATCH_STATUS.DRAW);

        // 表示設定
        g.setAdapter(new ScratchRowAdp(this, _scratchNum));
        // A fresh adapter per card shows every cell covered, since each cell's isClick starts as
        // NONE.
        g.setOnItemClickListener(new GridViewOnClick());
    }

    /**
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        // ----- エラーレポート初期化 -----
        Context context = getApplicationContext();
        // Installed as the default handler for uncaught exceptions on every thread, built with the
        // application context rather than the activity.
        Thread.setDefaultUncaughtExceptionHandler(new MyUncaughtExceptionHandler(context,
                LOG_TAG));

        // ----- スクラッチカード画像生成 -----
        _scratchDrawPic = new int[_scratchNum * _scratchNum];
        // Index n holds the image for value n, so the nine entries must line up with the values
        // 0..8 made by makeScratchView; getScratchDrawId indexes this array directly.
        _scratchDrawPic[0] = R.drawable.scratch_1;
        _scratchDrawPic[1] = R.drawable.scratch_2;
        _scratchDrawPic[2] = R.drawable.scratch_3;
        _scratchDrawPic[3] = R.drawable.scratch_4;
        _scratchDrawPic[4] = R.drawable.scratch_5;
        _scratchDrawPic[5] = R.drawable.scratch_6;
        _scratchDrawPic[6] = R.drawable.scratch_7;
        _scratchDrawPic[7] = R.drawable.scratch_8;
        _scratchDrawPic[8] = R.drawable.scratch_9;

        // ----- ユーザ設定モジュールを読み込み -----
        _preference = loadSettings();

        // ----- 通知音設定 -----
        // おめでとう通知音
        _congratulationTone = idtoRingtone(_preference, R.string.pref_ringtone_congratulation);
        // 残念通知音
        _failureTone = idtoRingtone(_preference, R.string.pref_ringtone_failed);

        // 当たりの数を設定
        _scratchTrue = idtoLevel(_preference, R.string.pref_level);

        // ----- DBアクセス用ハンドラー生成 -----
        _dbHelper = HistoryDataAccess.instance(this);

        // ----- アクティビティにバージョン名を表示 -----
        // バージョン名を取得
        PackageManager packageManager = getPackageManager();
        // If the package lookup fails, versionName stays null, and string concatenation then
        // writes the text null after V in the title.
        String versionName = null;
        try {
            PackageInfo packageInfo = packageManager
                    .getPackageInfo("jp.co.lansalix.scratch", 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // 例外発生時には何もしない
        }
        // アクティビティにバージョン名を表示
        setTitle(getText(R.string.app_name).toString() + " V" + versionName);

        // ----- 「終了」ボタン -----
        Button exit = (Button) findViewById(R.id.exit);
        // Exit order matters: tones are stopped, any pending History is written while the database
        // handle is still open, and only then is the handle closed and the process ended with
        // status -1.
        exit.setOnClickListener(new View.OnClickListener() {

            /**
             * @see android.view.View.OnClickListener#onClick(android.view.View)
             */
            public void onClick(View v) {
                stopTone();
                saveHistory();
                _dbHelper.close();
                System.exit(-1);
            }
        });

        // ----- 「スタート」ボタン -----
        Button start = (Button) findViewById(R.id.start);
        // Start is the only place a new card is built and the click count reset; see
        // BtnStartClickListener.
        start.setOnClickListener(new BtnStartClickListener());

        // ----- スクラッチビュー -----
        scratchGridView = (GridView) findViewById(R.id.scratch);

        // ----- 「オールオープン」ボタン -----
        Button allOpen = (Button) findViewById(R.id.all_open);
        // All Open acts only once Start has been pressed since the last All Open. After a win or
        // loss scratchStatus is END, which still passes the check, but _history is then null, so
        // nothing is saved again.
        allOpen.setOnClickListener(new View.OnClickListener() {

            /**
             * @see android.view.View.OnClickListener#onClick(android.view.View)
             */
            public void onClick(View v) {
                // スクラッチ開始時のみ有効
                if (scratchStatus != SCRATCH_STATUS.NONE) {

                    // 通知音停止
                    stopTone();

                    // 全スクラッチオープン
                    scratchAllOpen();
                    // Every cell now reports CLICK, so the new adapter draws all the value images.
                    scratchGridView.setAdapter(makeRowAdapter());

                    // 履歴保存
                    if (_history != null) {
                        // 引き分け
                        _history.setMatch(History.MATCH_STATUS.DRAW);
                        // After saving, _click_count is raised to _scratchNum and the status
                        // reset, so later grid taps hit the limit branch in setClick and only ask
                        // for Start.
                        saveHistory();
                    }
                    // クリック回数をオーバー
                    _click_count = _scratchNum;
                    // スクラッチ状態をリセット
                    scratchStatus = SCRATCH_STATUS.NONE;
                }
            }
        });
    }

    /**
     * ユーザ設定ロード
     */
    private SharedPreferences loadSettings() {
        // Uses the default shared preferences, the same store onActivityResult rereads after the
        // settings screen.
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    /**
     * @see android.app.Activity#onStop()
     */
    @Override
    public void onStop() {
        // Stops any tone still playing when the activity is no longer visible.
        super.onStop();
        // 通知音停止
        stopTone();
    }

    /**
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // 設定項目追加
        menu.add(0, MENU_ID_SETTINGS, 0, R.string.setting);
        // 履歴項目追加
        menu.add(0, MENU_ID_HISTORY, 0, R.string.history);

        // Returns the superclass result, which decides whether the menu is shown.
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Settings is started for a result so onActivityResult can reload tones and level; history
        // is started by explicit class name. Every item, handled or not, returns true.
        super.onOptionsItemSelected(item);

        Intent intent;

        switch (item.getItemId()) {
            case MENU_ID_SETTINGS:
                // 設定画面生成
                intent = new Intent(this, Prefs.class);
                startActivityForResult(intent, REQUEST_CODE_SETTINGS);
                break;

            case MENU_ID_HISTORY:
                // 履歴画面移行
                intent = new Intent();
                // The target is given as strings, so the package and class names here must match
                // the manifest entry for the history screen.
                intent.setClassName("jp.co.lansalix.scratch", "jp.co.lansalix.scratch.HistoryActivity");
                startActivity(intent);
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * 全ての効果音を停止
     */
    public void stopTone() {
        // 終了時に音声出力を停止する
        if (_congratulationTone.isPlaying()) {
            // Both tones are assigned in onCreate before any button or lifecycle callback can call
            // this, and each is stopped only when it is currently playing.
            _congratulationTone.stop();
        }

        if (_failureTone.isPlaying()) {
            _failureTone.stop();
        }
    }

    /**
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for every returning activity, but only the settings request triggers a reload. A
        // new hit count takes effect at the next Start, because the current card's _scratchHit
        // array is already sized.
        super.onActivityResult(requestCode, resultCode, data);
        // ユーザ設定用リクエストの場合
        if (requestCode == REQUEST_CODE_SETTINGS) {
            // 設定の再ロード
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);

            // 「おめでとう」設定
            _congratulationTone = idtoRingtone(settings, R.string.pref_ringtone_congratulation);

            // 「ざんねん」設定
            _failureTone = idtoRingtone(settings, R.string.pref_ringtone_failed);

            // 当たりの数を設定
            _scratchTrue = idtoLevel(_preference, R.string.pref_level);
        }
    }

    /**
     * 通知サウンド(Ringtone)の設定を取得します
     *
     * @param preference 設定ファイルの情報
     * @param id         取得する項目に対応するリソースID
     * @return 通知サウンド設定(Ringtone)
     */
    private Ringtone idtoRingtone(SharedPreferences preference, int id) {
        Ringtone ringtone;
        Uri setting;
        String key = null;

        // The resource string is the preference key. A missing key gives an empty string, and when
        // RingtoneManager returns null for the parsed URI the default ringtone is used instead.
        key = getResourceString(id);
        // 設定情報の変換
        setting = Uri.parse(preference.getString(key, ""));

        // サウンド設定取得
        ringtone = RingtoneManager.getRingtone(this, setting);
        // サウンド設定がない場合はデフォルトの着信音
        if (ringtone == null) {
            // Falls back to the system default ringtone URI when the stored choice cannot be
            // turned into a Ringtone.
            setting = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            ringtone = RingtoneManager.getRingtone(this, setting);
        }

        return ringtone;
    }

    /**
     * 設定されている当たり代項目数を取得
     *
     * @param preference 設定ファイル情報
     * @param id         取得する項目に対応するリソースID
     * @return 当たり項目数
     */
    private int idtoLevel(SharedPreferences preference, int id) {
        String key = null;
        int level = 0;

        // The level is kept as a string preference and parsed here; a missing key yields "0", and
        // a non-numeric string makes Integer.parseInt throw NumberFormatException.
        key = getResourceString(id);
        // 設定情報の変換
        level = Integer.parseInt(preference.getString(key, "0"));
        // 設定値が3未満の場合には当たり数5を設定
        if (level < 3) {
            // Any value below 3 becomes 5; for example a missing key gives 0 and then 5. The card
            // therefore always has at least 3 hits, enough for a three-tap win.
            level = 5;
        }

        return level;
    }

    /**
     * リソースIDから文字列を取得します
     *
     * @param resId リソースID
     * @return 文字列
     */
    private String getResourceString(int resId) {
        // getText returns a CharSequence that may carry styling; toString gives the plain string
        // used as a preference key.
        return (getText(resId).toString());
    }

    /**
     * 指定位置のスクラッチカード画像を取得する
     *
     * @param position カード位置
     * @return スクラッチカードID
     */
    public int getScratchDrawId(int position) {
        // 位置判別
        int x = position / _scratchNum;
        // Position p maps to row p / 3 and column p % 3; for example position 7 is cell [2][1].
        int y = position % _scratchNum;

        // An opened cell shows _scratchDrawPic[value], so value 4 shows scratch_5; a covered cell
        // shows the plain scratch image.
        if (_scratchData[x][y].isClick == CLICK_TYPE.CLICK) {
            return _scratchDrawPic[_scratchData[x][y].data];
        } else {
            return R.drawable.scratch;
        }
    }

    /**
     * 指定した場所のスクラッチを開く
     *
     * @param position スクラッチの位置
     */
    protected void setClick(int position) {
        // The result defaults to DRAW and becomes VICTORY or LOSE only on the tap that reaches the
        // limit of _scratchNum opened cells.
        History.MATCH_STATUS match = History.MATCH_STATUS.DRAW;
        boolean win = false;

        // インデックス値から座標に変換
        int x = position / this._scratchNum;
        int y = position % this._scratchNum;

        // クリック回数が規定値以上の場合
        if (_click_count >= _scratchNum) {
            // Once the card is finished, or All Open has raised the count, every further tap only
            // shows this prompt and changes no state.
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

            // メッセージ設定
            alertDialog.setMessage("Push Start button！");

            // ダイアログのボタンをクリックした際の処理
            alertDialog.setPositiveButton("Back", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // ダイアログを閉じる
                }
            });

            // 表示
            alertDialog.show();
            return;
        }

        // クリック済みでカウント
        if (this._scratchData[x][y].isClick != CLICK_TYPE.CLICK) {
            // クリックカウントを加算
            _click_count++;

            // Tapping a cell that is already open does not count again, so three distinct cells
            // must be opened to finish the card.
            Log.d(LOG_TAG, "クリック回数" + _click_count);
        }

        // クリック済みに設定
        this._scratchData[x][y].isClick = CLICK_TYPE.CLICK;

        // 当たりの場合
        if (this._scratchData[x][y].isHit == true) {

            // 当たっている数のカウント
            int openedHitCount = 0;
            // Counts opened cells among the hit cells listed in _scratchHit. At most _scratchNum
            // cells can be opened, so reaching _scratchNum means every opened cell was a hit; with
            // 5 hits, opening three hits wins, while two hits and one miss ends as a loss.
            for (int i = 0; i < _scratchHit.length; i++) {
                if (_scratchData[_scratchHit[i].x][_scratchHit[i].y].isClick == CLICK_TYPE.CLICK) {
                    openedHitCount++;
                }
            }

            // 該当する場合には当たり判定
            if (openedHitCount == _scratchNum) {
                // 当たりの場合
                win = true;
            }

            if (win) {
                // ----- おめでとうアニメーション(回転) -----
                RotateAnimation r = new RotateAnimation(0, 360, 30, 90);
                r.setDuration(1000);

                // ----- おめでとうアニメーション(拡大縮小) -----
                ScaleAnimation s = new ScaleAnimation(1, 2, 1, 2, 30, 90);
                s.setDuration(1000);
                // CycleInterpolator(1) runs one full sine cycle, so the scale swings away from its
                // starting size and back within the second instead of ending enlarged.
                s.setInterpolator(new CycleInterpolator(1));

                // ----- アニメーション設定 -----
                AnimationSet set = new AnimationSet(true);
                set.addAnimation(r);
                set.addAnimation(s);
                // AnimationSet(true) makes its children share the set's interpolator, so this
                // cycle interpolator drives both the rotation and the scale.
                set.setInterpolator(new CycleInterpolator(1));

                // ----- 表示設定 -----
                ImageView iv = new ImageView(getApplication());
                // The congratulation image is a fixed 100 by 100 pixel view placed in a
                // TouchDialog without a title bar; requestWindowFeature comes before
                // setContentView, as Android requires.
                iv.setLayoutParams(new AbsListView.LayoutParams(100, 100));
                iv.setAdjustViewBounds(true);
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                iv.setImageResource(R.drawable.congratulation);
                iv.startAnimation(set);

                TouchDialog alert = new TouchDialog(this);
                alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
                alert.setContentView(iv);

                // ----- バイブレーション ON-----
                Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                // Vibrates for 300 ms; the congratulation tone is handed to the dialog's start
                // method before the dialog is shown.
                vibrator.vibrate(300);
                // ----- 効果音 ON-----
                alert.start(_congratulationTone);
                // ----- フキダシ表示 -----
                alert.show();

                // ----- 実績を保存 -----
                match = History.MATCH_STATUS.VICTORY;
            }
        }

        // クリック回数満タンまでチェック
        if ((_click_count >= _scratchNum) && (!win)) {
            // Reaching the tap limit without a win is a loss; the dialog's Back button stops the
            // failure tone that starts playing below.
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

            // メッセージ設定
            alertDialog.setMessage("    Lose!      ");

            // ダイアログのボタンをクリックした際の処理
            alertDialog.setPositiveButton("Back", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    // 通知音停止
                    stopTone();
                }
            });

            // 表示
            alertDialog.show();

            // 履歴保存
            match = History.MATCH_STATUS.LOSE;

            // 効果音再生
            _failureTone.play();
        }

        // ----- スクラッチが終ったときは履歴保存 -----
        if (_click_count >= _scratchNum) {
            // 履歴設定
            _history.setMatch(match);

            // Only the tap that reaches the limit gets here; saveHistory writes the result and
            // clears _history, and END still lets All Open reveal the card without saving again.
            saveHistory();

            // ----- スクラッチ状態設定 -----
            this.scratchStatus = SCRATCH_STATUS.END;
        }
    }

    /**
     * 全てのスクラッチを開く
     */
    protected void scratchAllOpen() {
        // Marks every cell as clicked so the next adapter draws all values; the caller refreshes
        // the grid itself.
        int[] data = new int[_scratchNum * _scratchNum];
        // ----- 全てオープン -----
        for (int i = 0; i < _scratchNum; i++) {
            for (int j = 0; j < _scratchNum; j++) {
                _scratchData[i][j].isClick = CLICK_TYPE.CLICK;
                data[i + j] = _scratchData[i][j].data;
            }
        }
    }

    /**
     * <h1>スクラッチ行状態</h1>
     */
    enum CLICK_TYPE {
        /**
         * NONE means covered and CLICK opened; setClick and getScratchDrawId compare only against
         * CLICK.
         */
        NONE, WAIT_CLICK, CLICK
    }

    /**
     * <h1>当たり位置</h1>
     */
    static final class ScratchHit {
        /**
         * Row and column indexes into _scratchData, row first.
         */
        public int x;
        public int y;

        /**
         * コンストラクタ
         */
        public ScratchHit(int xx, int yy) {
            x = xx;
            y = yy;
        }
    }

    /**
     * <h1>スクラッチカードの情報</h1>
     */
    static final class ScratchData {
        /**
         * データ
         */
        public int data;

        /**
         * クリック状態
         */
        public CLICK_TYPE isClick;

        /**
         * 当たり判定
         */
        public boolean isHit;

        /**
         * @param data データ
         * @param isClick クリック判定
         * @param isHit 当たり判定
         */
        public ScratchData(int data, CLICK_TYPE isClick, boolean isHit) {
            // Every constructor passes through SetScratchData, so the three fields are always set
            // together.
            super();
            SetScratchData(data, isClick, isHit);
        }

        /**
         * @param data データ
         */
        public ScratchData(int data) {
            // makeScratchView calls this with -1 to make a covered, non-hit cell whose value is
            // not yet assigned.
            super();
            SetScratchData(data, CLICK_TYPE.NONE, false);
        }

        /**
         * コンストラクタ
         */
        public ScratchData() {
            super();
            SetScratchData(0, CLICK_TYPE.NONE, false);
        }

        /**
         * 設定
         *
         * @param data データ
         * @param isClick クリック判定
         * @param isHit 当たり判定
         */
        private void SetScratchData(int data, CLICK_TYPE isClick, boolean isHit) {
            this.data = data;
            this.isClick = isClick;
            this.isHit = isHit;
        }
    }

    /**
     * <h1>GridViewOnClick</h1>
     * <p>
     * Gridviewクリックイベントリスナ.
     * </p>
     */
    public class GridViewOnClick implements AdapterView.OnItemClickListener {
        /*
         * (非 Javadoc)
         *
         * @see android.widget.AdapterView$OnItemClickListener#onItemClick(android.widget
         * .AdapterView, android.view.View, int, long)
         */
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // Each tap rebuilds the adapter so the grid redraws from the updated _scratchData,
            // then sets the activity result to RESULT_OK.
            GridView g = (GridView) parent;

            // スクラッチ設定
            setClick(position);
            g.setAdapter(makeRowAdapter());

            Scratch.this.setResult(RESULT_OK);
        }
    }

    /**
     * <h1>BtnStartClickListener</h1>
     * <p>
     * スクラッチ開始ボタン押下イベントリスナ.
     * </p>
     */
    public class BtnStartClickListener implements View.OnClickListener {
        /*
         * (非 Javadoc)
         *
         * @see android.view.View.OnClickListener#onClick(android.view.View)
         */
        public void onClick(View v) {
            // 通知音停止
            stopTone();

            // クリックカウント初期化
            _click_count = 0;

            // スクラッチ生成
            makeScratchView();

            // スクラッチ状態を設定
            scratchStatus = SCRATCH_STATUS.START;
        }
    }

    /**
     * 行アダプタを生成
     *
     * @return スクラッチ行アダプタ
     */
    public ScratchRowAdp makeRowAdapter() {
        // Returns a new adapter for _scratchNum squared cells; setting it makes the GridView call
        // getView again for the visible cells.
        return new ScratchRowAdp(this, _scratchNum);
    }

    /**
     * <h1>ScratchRowAdp</h1>
     * <p>
     * スクラッチ行アダプタクラス
     * </p>
     */
    private class ScratchRowAdp extends BaseAdapter {
        /**
         * 親の幅いっぱい
         */
        static final int FP = -1;

        /**
         * コンテクスト.
         */
        private Context mContext;

        /**
         * スクラッチ数.
         */
        private int _cellCount;

        /**
         * コンストラクタの使用を不可に設定します。
         */
        @SuppressWarnings("unused")
        private ScratchRowAdp() {
        }

        /**
         * コンストラクタ
         *
         * @param context コンテクスト
         * @param scratchNum スクラッチ数
         */
        public ScratchRowAdp(Context context, int scratchNum) {
            // The adapter stores only the context and a cell count; images come from the
            // activity's getScratchDrawId each time getView runs.
            mContext = context;
            this._cellCount = scratchNum * scratchNum;
        }

        /**
         * @see android.widget.Adapter#getCount()
         */
        public int getCount() {
            return _cellCount;
        }

        /**
         * @see android.widget.Adapter#getItem(int)
         */
        public Object getItem(int position) {
            // No item objects or stable IDs are provided; clicks are handled by position alone.
            return null;
        }

        /**
         * @see android.widget.Adapter#getItemId(int)
         */
        public long getItemId(int position) {
            return 0;
        }

        /**
         * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView buttons;

            // スクラッチ行作成
            if (convertView == null) {
                // New cells fill the column width (FP is -1, the fill/match parent value of
                // ViewGroup.LayoutParams) and are 150 pixels tall; recycled views keep their
                // settings and only get a new image.
                buttons = new ImageView(mContext);
                buttons.setScaleType(ImageView.ScaleType.FIT_XY);
                buttons.setLayoutParams(new AbsListView.LayoutParams(FP, 150));
            } else {
                buttons = (ImageView) convertView;
            }

            // 指定スクラッチカード画像設定
            buttons.setImageResource(getScratchDrawId(position));

            return buttons;
        }

    }

    /**
     * 履歴保存
     */
    private void saveHistory() {
        // Inserting and then clearing _history means a second call, or a later makeScratchView,
        // adds nothing more for the same card.
        if (_history != null) {
            _dbHelper.insert(_history);
            _history = null;
        }
    }

    /**
     * <h1>SCRATCH_STATUS</h1>
     * <p>
     * スクラッチの状態
     * </p>
     */
    public enum SCRATCH_STATUS {
        /**
         * 0:未使用
         */
        NONE(0),
        /**
         * 1:スクラッチ開始
         */
        START(1),
        /**
         * 2:スクラッチ終了
         */
        END(2);

        /**
         * スクラッチステータス値
         */
        private final int number;

        /**
         * スクラッチステータス
         *
         * @param n スクラッチステータス値
         */
        private SCRATCH_STATUS(int n) {
            // Each status keeps a fixed integer from 0 to 2, available through number() regardless
            // of declaration order.
            this.number = n;
        }

        /**
         * スクラッチステータス値を取得
         *
         * @return スクラッチステータス値
         */
        public int number() {
            return this.number;
        }

    }
}
