/*
 * A dial-pad screen that fills one number field and then places a call by the mode chosen in a
 * header popup. The field is filled from a 12-key grid, the clipboard, speech recognition, a
 * contact picker or the call record screen. Mode 0 starts the system phone call; the other modes
 * open VoIPCallActivity, with `flag` choosing a direct voice call (true) or a callback (false),
 * and smart mode choosing by network availability. Before the first callback, a tip board asks the
 * user to bind a transfer mobile with a voice code. The network replies for that board are posted
 * to the shared `handler` as message codes 200, 400 and 500, and the popup applies a new mode
 * through code 100.
 */
package com.dorritia.www.yuntongzhi;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.dorritia.www.yuntongzhi.adapter.CallPopListAdapter;
import com.dorritia.www.yuntongzhi.net.Api;
import com.dorritia.www.yuntongzhi.net.HttpClientUtil;
import com.dorritia.www.yuntongzhi.sqlite.Sqlitedata;
import com.dorritia.www.yuntongzhi.util.ActivityUtils;
import com.dorritia.www.yuntongzhi.util.JsonParser;
import com.dorritia.www.yuntongzhi.util.MediaUtils;
import com.dorritia.www.yuntongzhi.util.PreferenceUtils;
import com.dorritia.www.yuntongzhi.util.StringUtils;
import com.dorritia.www.yuntongzhi.util.UIHelper;
import com.dorritia.www.yuntongzhi.widget.CCPAppManager;
import com.dorritia.www.yuntongzhi.widget.ClientUser;
import com.dorritia.www.yuntongzhi.widget.FileAccessor;
import com.dorritia.www.yuntongzhi.widget.MyGridLayout;
import com.dorritia.www.yuntongzhi.widget.SDKCoreHelper;
import com.dorritia.www.yuntongzhi.widget.VoIPCallActivity;
import com.dorritia.www.yuntongzhi.widget.VoIPCallHelper;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECInitParams;
import com.yuntongxun.ecsdk.ECVoIPCallManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Cookie;

/**
 * One onClick dispatches by view id for both the screen's own views and the views of the callback
 * tip board that initTip wires up later; onLongClick serves only the delete icon.
 */
public class GridCallActivity extends Activity implements View.OnClickListener, View.OnLongClickListener {
    /**
     * 拨号框
     **/
    private static AutoCompleteTextView addmobile;
    private TextView headtext;
    private GridCallActivity ctx;
    private Activity act;
    private ImageView dele;
    private TextView mMaillist;
    /**
     * 拨打方式：0本机，1直拨，2回拨，3智能选择
     **/
    private int tag = 3;
    /**
     * 拨打方式选择按钮
     **/
    private Button headbutton;
    private ImageView mPhone;
    private Button headimg;
    private TextView mRecord;
    private String contactId;
    private PopupWindow pop;
    private ListView mPoplist;
    private String callName;
    private Dialog dlg;
    private View view;
    /**
     * True while the tip board shows a bound number offering "修改"; false while it waits for a new
     * number and voice code. initTip and handler case 400 set it true, and clicking the state
     * label sets it false.
     */
    private boolean ischange;
    private TextView transmobile_state, trans_yzm_btn;
    private EditText transmobile_mobile, trans_yzm;
    private LinearLayout ll_call_back_tip;
    private TimeVoiceCount voicetime;
    private Button transmobile_ok;
    /**
     * Filled from the fee reply (case 200) or after a successful bind (case 400); startAct passes
     * it to the call screen only on the callback path.
     */
    private String trans_mobile = "";
    private CheckBox tv_not_tip;
    /**
     * result() resets it to 0 whenever it receives at least 11 characters.
     */
    public static int count10118 = 0;
    private MyGridLayout keyboard;
    private TextView num, letter;
    private ArrayList<HashMap<String, String>> listitem = new ArrayList<HashMap<String, String>>();
    private SimpleAdapter notes;
    /**
     * A key's grid index selects its digit here and its caption in LETTER; index 9 ("*") moves the
     * cursor and index 11 pastes instead of inserting.
     */
    private final String[] NUMBER = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "0", "#"};
    /**
     * Read at the same index as NUMBER, so it must keep 12 entries; getCount returns
     * NUMBER.length, and a shorter array would throw in getView.
     */
    private final String[] LETTER = {"", "ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ", "", "+", "粘贴"};
    private String[] arr1, arr2, arr3;
    /**
     * 语音识别
     **/
    private SpeechRecognizer mIat;
    private RecognizerDialog iatDialog;
    /**
     * Action of the broadcasts that IflyServiceReceiver listens for; initify registers the
     * receiver and onDestroy unregisters it.
     */
    public static final String ify_RESULT = "com.kdige.www.yuyin.IfyService.RESULT";
    /**
     * 记录列表
     **/
    private ListView mList;

    /**
     * Reads the "code" and "info" extras of ify_RESULT broadcasts; neither value is stored or
     * shown afterwards.
     */
    private BroadcastReceiver IflyServiceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() == ify_RESULT) {
                String code = intent.getStringExtra("code");
                Integer.parseInt(code);
                String info = intent.getStringExtra("info");
            }
        }
    };

    /**
     * Mode of the pending call: true means direct voice and false means callback. It is set before
     * each voipCall, and both voipCall and startAct read it.
     */
    private boolean flag = true;
    private MyGridLayout bottomkey;
    /**
     * Mirrors the tip checkbox; when it is true at OK, the "tip" preference is saved so that later
     * callbacks skip the board.
     */
    private boolean isnotip = false;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.grid_call_activity);
        // initView assigns ctx and addmobile, which the keyboard adapter and click listener built
        // next depend on, so it has to run first.
        initView();
        initkeyboard();
        initify();

        // The VoIP SDK is logged in only once: a client user is built from the stored "username"
        // plus the app key and token, with normal auth and forced login.
        if (!ECDevice.isInitialized()) {
            String usernamet = PreferenceUtils.getPrefString("username", "");

            ClientUser clientUser = new ClientUser(usernamet);
            clientUser.setAppKey(FileAccessor.getAppKey());
            clientUser.setAppToken(FileAccessor.getAppToken());
            clientUser.setLoginAuthType(ECInitParams.LoginAuthType.NORMAL_AUTH);
            CCPAppManager.setClientUser(clientUser);

            SDKCoreHelper.init(ctx, ECInitParams.LoginMode.FORCE_LOGIN);
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing on every resume means digits typed before leaving the screen are not kept when
        // it returns.
        addmobile.setText("");
        // Opened for one number (extra "mobileNum", from a result or reply row), the field shows it.
        String mobileNum = getIntent().getStringExtra("mobileNum");
        if (mobileNum != null)
            addmobile.setText(mobileNum);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws for a receiver that is not registered; the empty catch lets
        // onDestroy finish in that case.
        try {
            unregisterReceiver(IflyServiceReceiver);
        } catch (Exception e) {
        }

    }

    private void initify() {
        // The speech utility is created before the recognizer and the dialog below are built.
        SpeechUtility.createUtility(this, "appid=IFLYTEK_APP_ID");
        // 语音识别的对象
        InitListener mInitListener = new InitListener() {

            @Override
            public void onInit(int code) {
                // Any nonzero init code counts as a failure and is shown in a toast together with
                // the code.
                if (code != 0) {
                    UIHelper.ToastMessage(GridCallActivity.this, "初始化失败,错误码：" + code);
                }
            }
        };

        // The recognizer and the dialog share one init listener; the recognizer is set to the
        // cloud engine.
        mIat = SpeechRecognizer.createRecognizer(this, mInitListener);
        mIat.setParameter("engine_type", "cloud");

        // 语音识别的dialog
        iatDialog = new RecognizerDialog(this, mInitListener);

        // The receiver stays registered from here until onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ify_RESULT);
        registerReceiver(IflyServiceReceiver, filter);

    }

    /**
     * Static, so it writes to the static addmobile field. With 11 or more characters only the
     * first 11 are kept: "12345678901ab" becomes "12345678901". Between 1 and 10 characters only
     * triggers a vibration, and an empty string does nothing.
     */
    public static void result(String info) {
        if (info.length() > 10) {
            count10118 = 0;
            String s = info.substring(0, 11);
            // Integer.parseInt throws NumberFormatException when the first character is not a
            // digit.
            int shou = Integer.parseInt(s.substring(0, 1));
            if (shou == 1) {
                addmobile.setText(s);
            } else {
                addmobile.setText(s);
            }

        } else if (info.length() > 0) {
            MediaUtils.vibrator();

        }

    }


    /**
     * Applies results on the main thread. 100 changes the call mode, 200 fills the board's
     * transfer number, 300 starts a callback, 400 shows a completed bind, and 500 starts the code
     * countdown. Any other code, such as the forwarded HTTP status or 2, falls into default.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    // arg1 is the mode: 0, 1 and 2 get their own label, while any other value is
                    // shown and stored as 3 (smart choice), so the saved "calltype" is always 0 to
                    // 3.
                    tag = msg.arg1;
                    if (pop.isShowing()) {
                        pop.dismiss();
                    }
                    if (tag == 0) {
                        headbutton.setText("本机");
                        PreferenceUtils.setPrefInt("calltype", 0);
                    } else if (tag == 1) {
                        headbutton.setText("直拨");
                        PreferenceUtils.setPrefInt("calltype", 1);
                    } else if (tag == 2) {
                        headbutton.setText("回拨");
                        PreferenceUtils.setPrefInt("calltype", 2);
                    } else {
                        headbutton.setText("智能选择");
                        PreferenceUtils.setPrefInt("calltype", 3);
                    }

                    break;
                case 200:
                    // The return_info string is itself JSON, and its "trans_mobile" key fills the
                    // board's number field; this relies on initTip having assigned
                    // transmobile_mobile.
                    String res = msg.getData().getString("result");
                    JSONObject obj = JSON.parseObject(res);

                    trans_mobile = obj.getString("trans_mobile");
                    transmobile_mobile.setText(trans_mobile);
                    break;
                case 300:
                    dlg.dismiss();

                    String re = msg.getData().getString("result");
                    // Forces callback mode before calling voipCall, so the tip check or the
                    // callback launch follows.
                    flag = false;
                    voipCall();

                    Log.e("回拨返回值：", re);
                    break;
                case 400:
                    //更新界面
                    dlg.dismiss();
                    // voicetime is only assigned in case 500, when a code was requested on this
                    // screen.
                    if (voicetime != null) voicetime.cancel();
                    transmobile_state.setText("修改");
                    transmobile_state.setEnabled(true);
                    ischange = true;
                    ll_call_back_tip.setVisibility(View.GONE);
                    transmobile_ok.setVisibility(View.VISIBLE);

                    // The number that was bound is saved under "trans_mobile" as well as kept in
                    // the field used by startAct.
                    String mobilestr = msg.getData().getString("mobile").toString();
                    trans_mobile = mobilestr;
                    PreferenceUtils.setPrefString("trans_mobile", trans_mobile);
                    transmobile_mobile.setText(mobilestr);

                    break;
                case 500:
                    //验证码已发送，开始倒计时
                    voicetime = new TimeVoiceCount(60000, 1000);
                    voicetime.start();
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Rebuilt each time the header button opens it, so the adapter always receives the current
     * tag.
     */
    private void initPopWindow() {

        View v = getLayoutInflater().inflate(R.layout.call_pop_layout, null, false);
        // Any touch on the popup's root dismisses it and sets pop to null, so the next header
        // click builds a fresh one.
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (pop != null && pop.isShowing()) {
                    pop.dismiss();
                    pop = null;
                }
                return false;
            }
        });

        arr1 = getResources().getStringArray(R.array.call_list_array_1);
        arr2 = getResources().getStringArray(R.array.call_list_array_2);
        arr3 = getResources().getStringArray(R.array.call_list_array_3);
        mPoplist = (ListView) v.findViewById(R.id.lv_call_pop_list);
        // The handler and the current tag are handed to the adapter; case 100 is the handler
        // branch that applies a new mode from arg1.
        CallPopListAdapter adapter = new CallPopListAdapter(ctx, arr1, arr2, arr3, handler, tag);
        mPoplist.setAdapter(adapter);

        pop = new PopupWindow(v, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Outside touches are allowed to reach the popup.
        pop.setOutsideTouchable(true);

    }

    private void initkeyboard() {
        keyboard = (MyGridLayout) findViewById(R.id.mg_call_keyboard);
        // One inflated view per index; num and letter are overwritten on every call, so afterwards
        // they point at the last key built.
        keyboard.setGridAdapter(new MyGridLayout.GridAdatper() {
            @Override
            public View getView(int index) {
                View v = LayoutInflater.from(ctx).inflate(R.layout.call_keyboard_item, null);
                num = (TextView) v.findViewById(R.id.tv_keyboard_item_num);
                letter = (TextView) v.findViewById(R.id.tv_keyboard_item_letter);
                num.setText(NUMBER[index]);
                letter.setText(LETTER[index]);
                return v;

            }

            @Override
            public int getCount() {
                return NUMBER.length;
            }
        });


        keyboard.setOnItemClickListener(new MyGridLayout.OnItemClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void onItemClick(View v, int index) {
                // Keys insert at the selection start: with "138" and the cursor after "1",
                // pressing 5 gives "1538".
                int i = addmobile.getSelectionStart();

                Editable editable = addmobile.getText();

                switch (index) {
                    case 0:
                        editable.insert(i, NUMBER[index]);
                        break;

                    case 1:
                        editable.insert(i, NUMBER[index]);
                        break;

                    case 2:
                        editable.insert(i, NUMBER[index]);
                        break;

                    case 3:
                        editable.insert(i, NUMBER[index]);
                        break;

                    case 4:
                        editable.insert(i, NUMBER[index]);
                        break;

                    case 5:
                        editable.insert(i, NUMBER[index]);
                        break;

                    case 6:
                        editable.insert(i, NUMBER[index]);
                        break;

                    case 7:
                        editable.insert(i, NUMBER[index]);
                        break;

                    case 8:
                        editable.insert(i, NUMBER[index]);
                        break;

                    // The "*" key inserts nothing and only moves the cursor to the start of the
                    // field.
                    case 9:

                        addmobile.setSelection(0);
                        break;

                    case 10:
                        // Index 10 inserts "0"; the "+" in LETTER is only its caption.
                        editable.insert(i, NUMBER[index]);
                        break;

                    // Paste replaces the whole field with the first clip item's text, and only
                    // when the clip is plain text; clips of any other type change nothing.
                    case 11:
                        // Gets a handle to the clipboard service.
                        ClipboardManager clipboard = (ClipboardManager)
                                getSystemService(Context.CLIPBOARD_SERVICE);

                        // Checks if clipboard exists
                        if (!clipboard.hasPrimaryClip()) {
                            UIHelper.ToastMessage(ctx, "剪切板内容为空！");
                        } else if (clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                            ClipData.Item item = null;

                            ClipData cdText = clipboard.getPrimaryClip();
                            item = cdText.getItemAt(0);
                            // A plain-text item can still have null text, so it gets the same
                            // empty-clipboard toast and the method returns.
                            if (item.getText() == null) {
                                UIHelper.ToastMessage(ctx, "剪切板内容为空！");
                                return;
                            }
                            addmobile.setText(item.getText());
                        }


                        break;

                    default:

                        break;
                }
            }
        });

    }

    private void initView() {
        headtext = (TextView) findViewById(R.id.headtext);
        headimg = (Button) findViewById(R.id.headimg);
        headbutton = (Button) findViewById(R.id.headbutton);
        headbutton.setVisibility(View.VISIBLE);
        headtext.setText("拨号");
        // The call mode is restored from the "calltype" preference, defaulting to 3, and is shown
        // on the header button with the same labels as handler case 100.
        tag = PreferenceUtils.getPrefInt("calltype", 3);
        if (tag == 0) {
            headbutton.setText("本机");
        } else if (tag == 1) {
            headbutton.setText("直拨");
        } else if (tag == 2) {
            headbutton.setText("回拨");
        } else {
            headbutton.setText("智能选择");
        }
        headbutton.setTextSize(12);
        headimg.setOnClickListener(this);

        headbutton.setOnClickListener(this);
        findViewById(R.id.iv_call_scanning).setOnClickListener(this);
        findViewById(R.id.tv_call_mail_list).setOnClickListener(this);
        ctx = this;
        act = this;

        dele = (ImageView) findViewById(R.id.iv_call_dele);
        dele.setOnClickListener(this);
        // A long press clears the field through onLongClick, and a short press deletes one
        // character.
        dele.setOnLongClickListener(this);

        // Each row map's "mobile" and "man" values fill the number and name views of
        // call_list_item.
        notes = new SimpleAdapter(ctx, listitem, R.layout.call_list_item,
                new String[]{"mobile", "man"},
                new int[]{R.id.tv_call_list_num, R.id.tv_name});

        addmobile = (AutoCompleteTextView) findViewById(R.id.et_call_result);

        // The delete icon is shown only while the field holds at least one character.
        addmobile.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    dele.setVisibility(View.VISIBLE);
                } else {

                    dele.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });
        // Keeps the system keyboard away, so that digits come only from the grid, paste or speech.
        disableShowSoftInput();

        mMaillist = (TextView) findViewById(R.id.tv_call_mail_list);
        mRecord = (TextView) findViewById(R.id.tv_call_record);
        mRecord.setOnClickListener(this);

        mPhone = (ImageView) findViewById(R.id.iv_call_phone);
        mPhone.setOnClickListener(this);
        mList = (ListView) findViewById(R.id.lv_call_phone_list);
        // Rows are single-choice; getMatch sets their click listener.
        mList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        mList.setAdapter(notes);

    }

    /**
     * Rebuilds listitem from a database cursor and refreshes the list. Any exception inside the
     * try is swallowed, and the database is closed afterwards in either case.
     */
    private void getMatch(String key) {
        listitem.clear();
        Sqlitedata db = new Sqlitedata(ctx);
        db.open();
        Cursor cursor = null;
        try {
            int totalrs = cursor.getCount();
            if (totalrs > 0) {
                // Counts down from the row count, adding one map per row; column 0 is the number,
                // and column 1 is the name, with "未命名" when it is blank.
                while (totalrs > 0) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    listitem.add(map);
                    map.put("mobile", cursor.getString(0));
                    if (!TextUtils.isEmpty(cursor.getString(1))) {
                        map.put("man", cursor.getString(1));
                    } else {
                        map.put("man", "未命名");
                    }
                    totalrs--;
                    cursor.moveToNext();

                }
                notes.notifyDataSetChanged();
                // Tapping a match fills the field, keeps the name for the call screen, and clicks
                // the dial button so that its validation and mode logic run.
                mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        addmobile.setText(listitem.get(position).get("mobile"));
                        callName = listitem.get(position).get("man");
                        mPhone.performClick();
                    }

                });
            }
        } catch (Exception e) {

        }

        db.close();
    }

    public void disableShowSoftInput() {
        // On API 10 and below, an input type of TYPE_NULL keeps the keyboard away; newer levels
        // use reflection instead.
        if (android.os.Build.VERSION.SDK_INT <= 10) {
            addmobile.setInputType(InputType.TYPE_NULL);
        } else {
            Class<EditText> cls = EditText.class;
            Method setShowSoftInputOnFocus;
            try {
                // Each of the two method names is tried in its own try block; a name that is
                // absent just throws into an empty catch, and the other attempt still runs.
                setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(addmobile, false);
            } catch (Exception e) {
            }

            try {
                setShowSoftInputOnFocus = cls.getMethod("setSoftInputShownOnFocus", boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(addmobile, false);
            } catch (Exception e) {
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.transmobile_state:
                // When a bound number is shown, the first click switches the board to entry mode
                // by showing the tip area, hiding OK, clearing the number and relabelling the
                // action. In entry mode, the click requests a code of type "1".
                if (ischange) {
                    ll_call_back_tip.setVisibility(View.VISIBLE);
                    transmobile_ok.setVisibility(View.GONE);
                    transmobile_mobile.setText("");
                    transmobile_state.setText("语音验证码");
                    ischange = false;
                } else {
                    //发送语音验证码
                    getcode("1");
                }
                break;
            case R.id.trans_yzm_btn:
                //提交绑定回拨号码
                bindTransMobile();
                break;
            // Cancel stops any running countdown and removes the board without placing a call.
            case R.id.transmobile_cancel:
                if (voicetime != null) {
                    voicetime.cancel();
                }
                ActivityUtils.removeFromSuperView(view);
                break;
            // OK removes the board and starts the callback; a checked "don't remind" box saves
            // "tip", so voipCall later goes straight to startAct.
            case R.id.transmobile_ok:
                ActivityUtils.removeFromSuperView(view);
                startAct();
                if (isnotip) {
                    PreferenceUtils.setPrefBoolean("tip", true);
                }
                break;
            case R.id.iv_call_dele:
                // Deletes the character before the cursor: "1538" with the cursor at 2 becomes
                // "138". At index 0 nothing changes.
                int index = addmobile.getSelectionStart();
                if (index == 0) {

                } else {
                    Editable editable = addmobile.getText();
                    editable.delete(index - 1, index);
                }
                break;
            // The field is cleared first because each recognition result is appended to it.
            case R.id.iv_call_scanning:
                //语音识别
                addmobile.setText("");

                if (recognizerDialogListener == null) {
                    UIHelper.ToastMessage(this, "iatDialog对象为空,请重试");
                }

                if (iatDialog == null) {
                    UIHelper.ToastMessage(this, "iatDialog对象为空,请重试");
                }

                iatDialog.setListener(recognizerDialogListener);
                iatDialog.show();
                break;
            case R.id.tv_call_mail_list:
                // Request code 20 is the contact picker and 30 is the call record screen;
                // onActivityResult reads different extras for each.
                Intent i = new Intent();
                i.setClass(ctx, AddPhoneActivity.class);
                startActivityForResult(i, 20);
                break;
            case R.id.iv_call_phone:
                //拨打
                contactId = addmobile.getText().toString().trim();

                // Only an 11-character trimmed entry is dialled, so "1380000" is rejected with a
                // toast.
                if (TextUtils.isEmpty(contactId) || contactId.length() != 11) {
                    UIHelper.ToastMessage(this, "请输入正确的号码！");
                    return;
                }
                if (tag == 0) {
                    //本机
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + contactId));

                    // Without the CALL_PHONE permission, the tap returns silently and no call is
                    // made.
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

                        return;
                    }
                    startActivity(intent);
                } else if (tag == 1) {
                    //直拨
                    flag = true;
                    voipCall();
                } else if (tag == 2) {
                    //回拨
                    flag = false;
                    voipCall();
                } else {
                    //智能选择
                    ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    // Smart mode uses a direct voice call when an active network is available, and
                    // otherwise falls back to a callback.
                    NetworkInfo activeNetInfo = connMgr.getActiveNetworkInfo();
                    if (activeNetInfo != null && activeNetInfo.isAvailable()) {
                        flag = true;
                        voipCall();

                    } else {
                        flag = false;
                        voipCall();
                    }

                }


                break;
            case R.id.tv_call_record:

                //跳转到通话记录界面，并接收返回的号码
                Intent ii = new Intent();
                ii.setClass(ctx, CallRecordActivity.class);
                startActivityForResult(ii, 30);

                break;
            case R.id.headimg:
                finish();
                break;
            case R.id.headbutton:
                // The header button toggles the popup; each opening builds a new one.
                if (pop != null && pop.isShowing()) {
                    pop.dismiss();
                } else {
                    initPopWindow();
                    pop.showAsDropDown(v);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled pickers leave the field untouched.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        // The picker returns its number as "mobiles" and the record screen as "mobile". Both fill
        // the field and click the dial button, so the call starts immediately after the
        // 11-character check.
        switch (requestCode) {
            case 20:
                contactId = data.getStringExtra("mobiles");
                callName = data.getStringExtra("name");
                addmobile.setText(contactId);
                mPhone.performClick();
                break;
            case 30:
                contactId = data.getStringExtra("mobile");
                callName = data.getStringExtra("name");
                addmobile.setText(contactId);
                mPhone.performClick();


                break;

            default:
                break;
        }
    }

    /**
     * Callback calls first show the tip board until the "tip" preference is true; direct voice
     * calls go straight to startAct.
     */
    private void voipCall() {

        if (!flag) {
            //回拨
            boolean tipDismissed = PreferenceUtils.getPrefBoolean("tip", false);

            // The board is attached to the activity window, and initTip then wires its views into
            // this class's onClick.
            if (!tipDismissed) {
                view = LayoutInflater.from(ctx).inflate(R.layout.call_back_tip, null);
                ActivityUtils.showBoardOnActivity(ctx, view);
                initTip(view);
            } else {
                startAct();
            }

        } else {
            //直拨,语音
            startAct();

        }


    }

    /**
     * Opens the VoIP call screen for contactId, always with call type DIRECT and marked as
     * outgoing.
     */
    private void startAct() {
        Intent callAction = new Intent(ctx, VoIPCallActivity.class);
        VoIPCallHelper.mHandlerVideoCall = false;
        // With no name from a picker or a list row, the number itself is shown as the call name.
        if (!TextUtils.isEmpty(callName)) {
            callAction.putExtra("con.yuntongxun.ecdemo.VoIP_CALL_NAME", callName);
        } else {
            callAction.putExtra("con.yuntongxun.ecdemo.VoIP_CALL_NAME", contactId);
        }
        callAction.putExtra("con.yuntongxun.ecdemo.VoIP_CALL_NUMBER", contactId);
        callAction.putExtra("com.ccp.phone.call_type", ECVoIPCallManager.CallType.DIRECT);
        callAction.putExtra("con.yuntongxun.ecdemo.VoIP_OUTGOING_CALL", true);
        // flag adds either the voice-call extra or the callback extra; only the callback also
        // carries trans_mobile, which may still be empty if no bind or fee reply has filled it.
        if (flag) {
            //直拨,语音
            callAction.putExtra("con.yuntongxun.ecdemo.intent.ACTION_VOICE_CALL", true);
        } else {
            //回拨
            callAction.putExtra("con.yuntongxun.ecdemo.intent.ACTION_VIDEO_CALLBACK", true);

            callAction.putExtra("trans_mobile", trans_mobile);
        }

        ctx.startActivity(callAction);
    }

    /**
     * The fee request is sent before the views are looked up; this works because its reply is
     * applied through handler on the main thread after initTip returns. ischange starts as true,
     * so the first state click enters entry mode.
     */
    private void initTip(View view) {

        smsloginfunc();

        transmobile_state = (TextView) view.findViewById(R.id.transmobile_state);
        transmobile_state.setOnClickListener(this);
        ll_call_back_tip = (LinearLayout) view.findViewById(R.id.ll_call_back_tip);
        view.findViewById(R.id.transmobile_cancel).setOnClickListener(this);
        transmobile_ok = (Button) view.findViewById(R.id.transmobile_ok);
        transmobile_ok.setOnClickListener(this);

        transmobile_mobile = (EditText) view.findViewById(R.id.transmobile_mobile);
        trans_yzm_btn = (TextView) view.findViewById(R.id.trans_yzm_btn);
        trans_yzm_btn.setOnClickListener(this);
        trans_yzm = (EditText) view.findViewById(R.id.trans_yzm);

        tv_not_tip = (CheckBox) view.findViewById(R.id.tv_not_tip);

        tv_not_tip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    isnotip = true;
                } else {
                    isnotip = false;
                }


            }
        });


        ischange = true;


    }

    /**
     * Posts a fee query with the trimmed stored username and token. A return_code of 0 sends
     * message 200 with return_info, and 2 sends message 2. A negative code posts a Runnable that
     * does nothing, and other positive codes send nothing.
     */
    public void smsloginfunc() {
        String usernamet = PreferenceUtils.getPrefString("username", "");
        String ttoken = PreferenceUtils.getPrefString("token", "");
        usernamet = StringUtils.str_trim_utf8(usernamet);
        Api.getInstance().fee(usernamet, ttoken, new HttpClientUtil.NetClientCallback() {
            @Override
            public void execute(int status, final String response, List<Cookie> cookies) {
                if (status == HttpClientUtil.NET_SUCCESS) {
                    System.out.println(response);
                    JSONObject obj = JSON.parseObject(response);
                    final int return_code = Integer.parseInt(obj.getString("return_code"));

                    final String return_info = obj.getString("return_info");
                    if (return_code < 0) {
                        handler.post(new Runnable() {
                            public void run() {
                            }
                        });

                        return;
                    } else {
                        Message msg = new Message();
                        if (return_code == 0) {
                            msg.what = 200;
                            Bundle bundle = new Bundle();
                            bundle.putString("result", return_info);
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                        } else if (return_code == 2) {
                            msg.what = 2;
                            handler.sendMessage(msg);
                        }
                        return;
                    }
                }
                // Only reached when the HTTP status is not success; the status itself becomes the
                // message code.
                handler.sendEmptyMessage(status);
            }
        });
    }

    /**
     * Clears the field and returns false, so the press is not consumed; with the field empty, a
     * following delete click finds index 0 and does nothing.
     */
    @Override
    public boolean onLongClick(View v) {
        addmobile.setText("");
        return false;
    }

    /**
     * 语音验证码倒计时
     */
    class TimeVoiceCount extends CountDownTimer {
        //参数 总时间，调用onTick的时间间隔
        public TimeVoiceCount(long millisInFuture, long countDownInterval) {
            // Callers pass the total time and the tick interval in milliseconds; getcode's flow
            // uses 60000 and 1000.
            super(millisInFuture, countDownInterval);

        }

        //计时完毕时触发
        @Override
        public void onFinish() {
            // Makes the state label clickable again so that a new code can be requested.
            transmobile_state.setText("重新获取");
            transmobile_state.setClickable(true);

        }

        //计时过程显示
        @Override
        public void onTick(long millisUntilFinished) {
            //防止计时过程中重复点击
            transmobile_state.setClickable(false);
            // Integer division drops the partial second: 42500 ms left shows "42秒".
            transmobile_state.setText(millisUntilFinished / 1000 + "秒");
        }
    }

    /**
     * Requests a voice code for exactly 11 characters in the board's number field; other lengths
     * get a toast and focus on the field.
     */
    public void getcode(String type) {

        String mobilestr = transmobile_mobile.getText().toString();
        if (mobilestr.length() != 11) {
            UIHelper.ToastMessage(this, "请输入正确手机号码！");
            transmobile_mobile.requestFocus();

        } else {
            dlg = Api.createLoadingDialog(this, "正在获取验证码...");
            dlg.show();

            // A return_code of 0 sends message 500 to start the countdown, and a negative code
            // shows return_info on the main thread. A non-negative code other than 0, or a failed
            // status, dismisses the dialog and forwards the status as the message code.
            Api.getInstance().yzm(mobilestr, type, "1", new HttpClientUtil.NetClientCallback() {
                @Override
                public void execute(int status, final String response, List<Cookie> cookies) {
                    if (status == HttpClientUtil.NET_SUCCESS) {
                        System.out.println(response);
                        JSONObject obj = JSON.parseObject(response);
                        final int return_code = Integer.parseInt(obj.getString("return_code"));

                        final String return_info = obj.getString("return_info");
                        dlg.dismiss();
                        if (return_code < 0) {
                            handler.post(new Runnable() {
                                public void run() {

                                    UIHelper.ToastMessage(GridCallActivity.this, return_info);
                                    dlg.dismiss();
                                }
                            });

                            return;
                        } else {

                            Message msg = new Message();
                            if (return_code == 0) {
                                msg.what = 500;
                                handler.sendMessage(msg);
                                return;
                            }

                        }
                    }
                    dlg.dismiss();
                    handler.sendEmptyMessage(status);
                }
            });
        }
    }

    /**
     * Binds the board's number using the entered code.
     */
    public void bindTransMobile() {

        String usernamet = PreferenceUtils.getPrefString("username", "");
        String ttoken = PreferenceUtils.getPrefString("token", "");
        String mobilestr = transmobile_mobile.getText().toString();
        String codestr = trans_yzm.getText().toString();
        mobilestr = mobilestr.trim();
        final String finalMobilestr = mobilestr;
        // Mobile entries are checked only for being empty or shorter than 11 characters, so a
        // 12-character entry passes; the code must have exactly 4 characters.
        if (mobilestr.equals("")) {
            UIHelper.ToastMessage(ctx, "请输入手机号码");
            return;
        } else if (mobilestr.length() < 11) {
            UIHelper.ToastMessage(ctx, "请输入正确的号码");
            return;
        }

        if (codestr.equals("")) {
            UIHelper.ToastMessage(ctx, "请输入验证码");
            return;

        } else if (codestr.length() != 4) {
            UIHelper.ToastMessage(ctx, "验证码为4位数字，请正确输入！");
            return;
        }
        usernamet = StringUtils.str_trim_utf8(usernamet);

        dlg = Api.createLoadingDialog(this, "正在提交，请稍后...");
        dlg.show();

        // finalMobilestr is captured so that message 400 can carry the number that was submitted;
        // case 400 then dismisses the dialog, saves the number and restores the bound state.
        Api.getInstance().bindTransMobile(usernamet, ttoken, mobilestr, codestr, new HttpClientUtil.NetClientCallback() {
            public void execute(int status, final String response,
                                List<Cookie> cookies) {

                if (status == HttpClientUtil.NET_SUCCESS) {
                    System.out.println(response);
                    JSONObject obj = JSON.parseObject(response);
                    final int return_code = Integer.parseInt(obj.getString("return_code"));

                    final String return_info = obj.getString("return_info");

                    // A negative code dismisses the dialog and shows return_info through a
                    // Runnable posted to the handler.
                    if (return_code < 0) {
                        handler.post(new Runnable() {
                            public void run() {
                                dlg.dismiss();

                                System.out.println(return_info);
                                UIHelper.ToastMessage(ctx, return_info);
                                return;
                            }
                        });
                        return;

                    } else {
                        Message msg = new Message();
                        if (return_code == 0) {
                            msg.what = 400;
                            Bundle bundle = new Bundle();
                            bundle.putString("mobile", finalMobilestr);

                            msg.setData(bundle);
                            handler.sendMessage(msg);
                            return;
                        }
                    }
                }
                // A failed status, or a non-negative code other than 0, dismisses the dialog and
                // forwards the status as the message code.
                dlg.dismiss();
                handler.sendEmptyMessage(status);
            }
        })
        ;


    }

    /**
     * 语音识别结果
     */
    private RecognizerDialogListener recognizerDialogListener = new RecognizerDialogListener() {
        public void onResult(RecognizerResult results, boolean isLast) {

            // Each result segment is parsed to text and appended, so a recognised number arrives
            // in pieces in the field cleared before the dialog opened.
            String text = JsonParser.parseIatResult(results.getResultString());
            System.out.println(text);
            addmobile.append(text);
        }

        /**
         * 识别回调错误.
         */
        public void onError(SpeechError error) {
            // Recognition errors are shown as a toast using the error's plain description.
            UIHelper.ToastMessage(GridCallActivity.this, error.getPlainDescription(true));
        }

    };
}
