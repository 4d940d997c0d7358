/*
 * Collects phone numbers for a voice call-out and submits them with a chosen voice or text
 * template. Numbers come from typing, speech recognition, a contacts picker or a paste screen.
 * They are stored in a local table through Sqlitedata and listed through VoicemobileAdapter. The
 * template picked in VoicetplActivity is remembered in preferences under voice_tpl_id and
 * voice_tpl_type. The send and schedule buttons run checkresult, then diag, then sendvoice, which
 * posts the numbers to Api.voice; the reply is turned into Handler messages that mhandler applies
 * on the UI. A BroadcastReceiver registered in initview and unregistered in onDestroy turns
 * recognition broadcasts into digits in the input box.
 */
package com.dorritia.www.yuntongzhi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorritia.www.yuntongzhi.adapter.SoundTempletAdapter;
import com.dorritia.www.yuntongzhi.adapter.VoicemobileAdapter;
import com.dorritia.www.yuntongzhi.bean.ListItemSound;
import com.dorritia.www.yuntongzhi.bean.Mobile;
import com.dorritia.www.yuntongzhi.bean.Sound;
import com.dorritia.www.yuntongzhi.bean.Txt;
import com.dorritia.www.yuntongzhi.custom.ActionItem;
import com.dorritia.www.yuntongzhi.custom.FloatableTextView;
import com.dorritia.www.yuntongzhi.custom.TitlePopup;
import com.dorritia.www.yuntongzhi.net.Api;
import com.dorritia.www.yuntongzhi.net.HttpClientUtil;
import com.dorritia.www.yuntongzhi.service.IflyvoiceService;
import com.dorritia.www.yuntongzhi.sqlite.Sqlitedata;
import com.dorritia.www.yuntongzhi.util.MediaUtils;
import com.dorritia.www.yuntongzhi.util.MediasUtils;
import com.dorritia.www.yuntongzhi.util.PreferenceUtils;
import com.dorritia.www.yuntongzhi.util.StringUtils;
import com.dorritia.www.yuntongzhi.util.UIHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import okhttp3.Cookie;

import org.json.JSONException;

/**
 * Acts as its own click, text-change, long-click and popup-item listener, so onClick switches on
 * view id and onItemClick on popup position.
 */
public class VoiceActivity extends Activity implements View.OnClickListener, TextWatcher, AdapterView.OnItemLongClickListener,TitlePopup.OnItemOnClickListener {

    private Context context = null;
    private ImageButton vbt;
    /**
     * Several views and the adapter are static so the static sumtext() and the picker callbacks
     * can reach them; each creation of the activity overwrites them with its own views.
     */
    private static TextView resulttext;
    private ListView listview;
    private static TextView sumtext;
    private AutoCompleteTextView addmobile;
    private EditText addmobilebig;
    private Button headshow;
    /**
     * 0 in normal input mode, 1 while the delete/cancel selection bar is shown; set in
     * onItemLongClick and reset by the delete and cancel buttons.
     */
    public static int state = 0;
    /**
     * Select-all toggle: 0 means the next press of all_btn checks every row, 1 means it unchecks
     * them.
     */
    public static int selected = 0;
    private Button all_btn;
    private LinearLayout groupbt;
    private static VoicemobileAdapter mAdapter;
    private List<Mobile> list;
    /**
     * Action the receiver is registered for; matching broadcasts carry code and info string
     * extras.
     */
    public static final String ify_RESULT = "com.dorritia.www.yuntongzhi.service.IflyService.RESULT";
    private ImageButton headbutton;
    private static TextView headtext;
    private static TextView lentext;
    private FloatableTextView floattx;
    /**
     * Ids passed to showDialog by the date and time buttons and switched on in onCreateDialog.
     */
    private static final int DATE_DIALOG = 0;
	  private static final int TIME_DIALOG = 1;
	  /**
	   * Date and time buttons of the latest diag dialog; the picker callbacks write into their
	   * text, and submit reads that text back.
	   */
	  protected static Button smsdate = null;
    protected static Button smstime = null;
    /**
     * Reset to 0 when a full number is recognised and when recognition ends.
     */
    public static int count10118 = 0;
    /**
     * 1 marks recognition as running; receiver codes below 0, 2 and 3 set it back to 0, as does
     * pressing vbt while it is 1.
     */
    public static int yuyinisdoing = 0;
    /**
     * Loading dialog created in sendvoice; dismissed by mhandler or by the negative return_code
     * path of the network callback.
     */
    Dialog dlg;
    /**
     * Its text holds the selected template id; empty text means no template, which checkresult and
     * sendvoice reject.
     */
    private static TextView tpl_id;
    private CheckBox repeat_cb;
    
    /**
     * Id of an audio template picked in onActivityResult, 0 until then; a positive value makes the
     * picker launchers stop preview playback first.
     */
    private int soundId = 0;
    private ListItemSound sound;
    /**
     * soundTemplet previews an audio template; soundEmpty is shown instead with a text template's
     * content or the no-template message, and tapping either opens the picker.
     */
    private View soundTemplet;
	private static TextView soundEmpty;
	private SoundTempletAdapter.SoundHolder soundHolder;
	
	private TitlePopup titlePopup;
	/**
	 * Request code for VoicetplActivity; 11 is used for AddPhoneActivity.
	 */
	private final int CHOICE_TEMPLET = 12;
	
	/**
	 * Handles two results: code 11 carries a mobiles string that is batch-inserted into the local
	 * table, and CHOICE_TEMPLET with RESULT_OK carries the template id in data and its kind in
	 * stype.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		super.onActivityResult(requestCode, resultCode, data);
    	if(requestCode == 11){		//添加号码
    		if(data != null){
    			String mobilesstr = data.getStringExtra("mobiles");
    			// The list is reloaded only when insertbatchvoice reports success.
    			if(!mobilesstr.equals("")){
    				Sqlitedata db = new Sqlitedata(context);
    				db.open();
    				boolean istrue = db.insertbatchvoice(mobilesstr);
    				if(istrue){
    					db.close();
    					findall();  	
    				}
    			}
    		}
    	}else if(requestCode == CHOICE_TEMPLET && resultCode == Activity.RESULT_OK){
    		// -1 means no id came back, and the result is ignored.
    		int id = data.getIntExtra("data", -1);
    		if( id != -1){
    			int stype = data.getIntExtra("stype", -1);
    			if(stype == Sound.STYPE_SOUND){
    				// Saving the id as the used template lets initData restore it on the next
    				// create; the id is then looked up among the locally stored audio templates.
    				MediaUtils.saveUsedTemplet(this, id, Sound.STYPE_SOUND);
    				List<Sound> soundListTmp = MediaUtils.readLocalMedias(this);
    				if(soundListTmp.size() > 0){
    					// The first Sound with a matching id becomes the preview; its id and type
    					// 2 are stored in preferences, which checkresult and sendvoice later read.
    					for (Sound sound : soundListTmp) {
    						if(sound.getId() == id) {
    							this.sound = Sound.convertToListItem(sound);
    							soundId = sound.getId();
    							tpl_id.setText(String.valueOf(sound.getId()));
    					        PreferenceUtils.setPrefString("voice_tpl_id", String.valueOf(sound.getId()));
    					        PreferenceUtils.setPrefString("voice_tpl_type", "2");
    							break; 
    						}
					    }
    				}  				
    				// sound keeps any earlier selection, so the placeholder appears only when
    				// neither this lookup nor an earlier one set it.
    				if(this.sound == null ){
    					soundEmpty.setText(R.string._no_templet);
    					soundEmpty.setVisibility(View.VISIBLE);
        				soundTemplet.setVisibility(View.GONE);
    				}else{
        				soundHolder.setSound(sound);
        				soundHolder.hideEditPannel();
        				soundEmpty.setVisibility(View.GONE);
            			soundTemplet.setVisibility(View.VISIBLE);
        			}
    			}else if(stype == Sound.STYPE_TXT){
    				// Text templates store type 1 and show their content in soundEmpty; the audio
    				// preview is hidden on every path of this branch.
    				Txt txtData = null;
    				MediaUtils.saveUsedTemplet(this, id, Sound.STYPE_TXT);
    				List<Txt> txtListTmp = MediaUtils.readLocalTxts(this);
    				if(txtListTmp.size() > 0){
    					for (Txt txt : txtListTmp) {
    						if(txt.getId() == id) {
    							txtData = txt;
    							break; 
    						}
					    }
    				}
    				if(txtData != null){
	    				soundEmpty.setText(txtData.getContent());
	    				soundEmpty.setTextColor(this.getResources().getColor(R.color.textcolor3));
	    				tpl_id.setText(String.valueOf(txtData.getId()));
				        PreferenceUtils.setPrefString("voice_tpl_id", String.valueOf(txtData.getId()));
				        PreferenceUtils.setPrefString("voice_tpl_type", "1");
	    				soundTemplet.setVisibility(View.GONE);
    				}
    				soundTemplet.setVisibility(View.GONE);
    				soundEmpty.setVisibility(View.VISIBLE);
    				
    				// With no matching text template, the no-template message replaces any text
    				// shown before.
    				if(txtData == null){
    					soundEmpty.setText(R.string._no_templet);
    				}
    			}
    		}
    	}
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initview must run before initData and findall, because it creates titlePopup and the
        // list that those two use.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addvoice);
        initview();
        initData();
        findall();
    }  

    /**
     * Resets the static state and selected flags, sets up the preference and media helpers with
     * this context, and registers the recognition receiver before binding views and listeners.
     */
    private void initview() {
    	context = this;
    	PreferenceUtils.getInstance(context);
    	state = 0;
        selected = 0;
        MediasUtils.getInstance(context);    
    	registerReceiver();
        list = new ArrayList<Mobile>();

        headtext = (TextView) findViewById(R.id.headtext);
        headbutton = (ImageButton) findViewById(R.id.headbutton);
        headshow = (Button) findViewById(R.id.headshow);
        headtext.setText("群呼通知");
        headbutton.setVisibility(View.VISIBLE);
        floattx = (FloatableTextView) findViewById(R.id.floattx);
        floattx.init(
    	    	  "本软件只能发送会员通知短信,若发送费会员通知类型的短信,会导致封号！",
    	    	  1.5f,100);
        floattx.startFloating();
        headshow.setVisibility(View.VISIBLE);
    	listview = (ListView) findViewById(R.id.listview);
    	addmobile = (AutoCompleteTextView) findViewById(R.id.addmobile);
    	addmobilebig = (EditText) findViewById(R.id.addmobilebig);
    	sumtext = (TextView) findViewById(R.id.sumtext);
    	resulttext = (TextView) findViewById(R.id.resulttext);
    	tpl_id = (TextView) findViewById(R.id.tpl_id);
    	lentext = (TextView) findViewById(R.id.lentext);
    	groupbt = (LinearLayout) findViewById(R.id.groupbt);
    	repeat_cb = (CheckBox) findViewById(R.id.repeat_cb);
    	vbt = (ImageButton) findViewById(R.id.vbt);
    	all_btn = (Button) findViewById(R.id.all_btn);
    	
    	// Restores the last chosen template id so sending works without picking a template again.
    	tpl_id.setText(PreferenceUtils.getPrefString("voice_tpl_id", ""));
    	
    	// Popup opened from headbutton; its two items are added in initData, and taps arrive in
    	// onItemClick.
    	titlePopup = new TitlePopup(this,500, LayoutParams.WRAP_CONTENT);
    	
    	findViewById(R.id.headimg).setOnClickListener(this);
    	vbt.setOnClickListener(this);
    	all_btn.setOnClickListener(this);
    	headshow.setOnClickListener(this);
    	findViewById(R.id.headbutton).setOnClickListener(this);
    	findViewById(R.id.tpl_btn).setOnClickListener(this);
    	findViewById(R.id.send_btn).setOnClickListener(this);
    	findViewById(R.id.clock_btn).setOnClickListener(this);
    	findViewById(R.id.delete_btn).setOnClickListener(this);
    	findViewById(R.id.cancel_btn).setOnClickListener(this);
        addmobile.addTextChangedListener(this);
        listview.setOnItemLongClickListener(this);
        titlePopup.setItemOnClickListener(this);
    }
    
    /**
     * Fills the popup, makes both template views open VoicetplActivity, and restores the last used
     * template from MediaUtils.getUsedTemplet.
     */
    private void initData(){
    	titlePopup.addAction(new ActionItem(this, "粘贴号码导入", R.drawable.icon_sms));
        titlePopup.addAction(new ActionItem(this, "从通讯录导入", R.drawable.icon_phone));
        
        soundEmpty = (TextView) findViewById(R.id.soundEmpty);
        soundTemplet = findViewById(R.id.listitem_sound);
        
        View.OnClickListener listener = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Stops preview playback before leaving, but only once an audio template was
				// picked here (soundId > 0).
				if(soundHolder != null && soundId > 0){
					soundHolder.stopPlaying();
				}
				startActivityForResult(new Intent(context,VoicetplActivity.class), CHOICE_TEMPLET);
			}
        };
        soundEmpty.setOnClickListener(listener);
        soundTemplet.setOnClickListener(listener);
        
        soundHolder  = new SoundTempletAdapter.SoundHolder(soundTemplet);
        
        // A Sound shows the audio preview, a Txt shows its content in soundEmpty, and any other
        // result, null included, shows the no-template message.
        Object obj = MediaUtils.getUsedTemplet(this);
        if(obj != null && obj instanceof Sound){
        	Sound tmp = (Sound)obj;
        	sound = Sound.convertToListItem(tmp);
        	soundHolder.setSound(sound);
        	soundHolder.hideEditPannel();
        	soundEmpty.setVisibility(View.GONE);
        	soundTemplet.setVisibility(View.VISIBLE);
        }else{
        	soundEmpty.setVisibility(View.VISIBLE);
        	soundTemplet.setVisibility(View.GONE);
        	if(obj != null && obj instanceof Txt){
        		Txt tmp = (Txt)obj;
        		soundEmpty.setText(tmp.getContent());
        		soundEmpty.setTextColor(this.getResources().getColor(R.color.textcolor3));
        	}else{
        		soundEmpty.setText(R.string._no_templet);
        	}
        }
    }

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id){
		case R.id.vbt:
			// While recognition is flagged as running, vbt only resets the icon and flag;
			// otherwise it clears the input and starts the recognition service, whose results come
			// back through IflyServiceReceiver.
			if(yuyinisdoing == 1){
				vbt.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_yuyin));
				yuyinisdoing = 0;
			}else{
				addmobile.setText("");
				IflyvoiceService.startIfy(this);
			}
			break;
		case R.id.all_btn:
			if(selected == 0){
				mAdapter.selectALL();
    			all_btn.setText("全不选");
    			selected = 1;
			}else{
    			mAdapter.cancelALL();
    			all_btn.setText("全选");
    			selected = 0;
			}
			break;
		case R.id.delete_btn:
			// Builds a comma-separated id string from the checked rows, e.g. rows with ids 3 and 7
			// checked give 3,7, which del_voice_ids receives.
			String t_id = "";
    		List<Mobile> ls = mAdapter.getList();
        	for (int i = 0;i<ls.size();i++) {  
        		Boolean st = ls.get(i).getState();
        		if(st == true){
        			if(t_id == ""){
        				t_id = String.valueOf(ls.get(i).getId());
        			}else{
        				t_id = t_id + ","+ String.valueOf(ls.get(i).getId());
        			}
        		}
        	} 
        	// With at least one id selected, deletes those rows, leaves selection mode and reloads
        	// from the table.
        	if(t_id != ""){
        		deleteid(t_id);
        		groupbt.setVisibility(View.GONE);
        		addmobilebig.setVisibility(View.VISIBLE);
        		state = 0;
        		findall();
        	}
			break;
		case R.id.cancel_btn:
			groupbt.setVisibility(View.GONE);
			addmobilebig.setVisibility(View.VISIBLE);
			state = 0;
			// Redraw the rows after state goes back to 0.
			mAdapter.notifyDataSetChanged();
			break;
		case R.id.tpl_btn:
		case R.id.soundEmpty:
			// Unlike the preview-tap listener in initData, this path adds the select_voice_tpl
			// extra.
			Intent intent = new Intent();
			intent.putExtra("select_voice_tpl", true);
			intent.setClass(context, VoicetplActivity.class);
			
			if(soundHolder != null && soundId > 0){
				soundHolder.stopPlaying();
			}
			startActivityForResult(intent, CHOICE_TEMPLET);
			
			break;
		case R.id.clock_btn:
			// checkresult returns an empty string after showing its own toast when validation
			// fails, so the dialog opens only with a summary; true adds the schedule fields.
			String resc = checkresult();
			if(resc != ""){
				diag(resc,true);
			}
			break;
		case R.id.send_btn:
			String ress = checkresult();
			if(ress != ""){
				diag(ress,false);
			}
			break;
		case R.id.headimg:
			finish();
			break;
		case R.id.headbutton:
			titlePopup.show(v);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();	
		// Reloads from the table on every resume; this is what refreshes the list after
		// AddMobileActivity, which is started without a result.
		findall(); 
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();	
		// Pairs with the registerReceiver call made in initview.
		unregisterReceiver(IflyServiceReceiver);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	/**
	 * Shows the typed number, formatted, in addmobilebig. From 11 characters on, the first 11 are
	 * used: a first digit above 1 shows a format error, otherwise the number is inserted. E.g.
	 * 13800138000 is stored and insertdata clears the field, while 23800138000 shows the error.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String tmobile = addmobile.getText().toString();
		String soundEmptystr = soundEmpty.getText().toString();
		int tlen = tmobile.length();
		int smslen = soundEmptystr.length();
		if(tlen < 11){
			addmobilebig.setText(StringUtils.formatmobile(tmobile));
		}else{
			String newmobile = tmobile.substring(0, 11);
			addmobilebig.setText(StringUtils.formatmobile(newmobile));
			if(Integer.parseInt(tmobile.substring(0, 1)) > 1){
				addmobilebig.setText("号码格式不正确请修改");
				addmobilebig.setTextColor(this.getResources().getColor(R.color.red));
				return;
			}
			insertdata(newmobile);
		}
		// The billing count is StringUtils.smslen of the text length currently shown in
		// soundEmpty.
		if(smslen > 0){
			lentext.setText("此语音按 "+ StringUtils.smslen(smslen) + " 条计费");
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
		
	/**
	 * Reacts to service broadcasts by code: negative codes and 3 show info in red and end
	 * recognition, 0 carries recognised digits, 1 a volume level, 2 a normal end, and 99 sets the
	 * idle icon.
	 */
	private BroadcastReceiver IflyServiceReceiver = new BroadcastReceiver() {  	
	    @Override  
	    public void onReceive(Context context, Intent intent) {  
	        // 接受广播...  
	        if (intent.getAction() == ify_RESULT) {	
	        	int code = Integer.parseInt(intent.getStringExtra("code"));
	        	String info = intent.getStringExtra("info");
	        	//code 0:识别结果 1:音量 2:结束 3:失败
	        	if(code < 0){
	        		vbt.setImageDrawable(context.getResources().getDrawable(R.drawable.voice_6));
	        		addmobilebig.setText(Html.fromHtml("<font color=#FF0000>" + info + " </font>"));
		        	yuyinisdoing = 0;
		        }else if(code == 0){
		        	// A result of 11 or more characters is taken as a whole number, cut to 11 and
		        	// accepted only if it starts with 1; setting addmobile fires onTextChanged,
		        	// which inserts it.
		        	if(info.length() > 10){
			        	count10118 = 0;
		        		info = info.substring(0, 11);
			        	if(Integer.parseInt(info.substring(0, 1)) == 1){
			        		addmobile.setText(info);
			        	}else{
			        		MediasUtils.vibrator();
			        		addmobilebig.setText(Html.fromHtml("<font color=#FF0000>" + info + " 错误，请重说</font>"));
			        	}
		        	}else if(info.length() > 0){
			        	// A shorter fragment is appended to what is already typed. E.g. 138 then
			        	// 0013 gives 1380013, still under 11, so the user is asked to go on;
			        	// reaching 11 cuts to 11 and sets the field, which inserts the number.
			        	String old_mobile_str = addmobile.getText().toString();
			        	String new_mobile_str = old_mobile_str + info;
			        	int temp_len = new_mobile_str.length();
			        	if(temp_len < 11){
			        		MediasUtils.vibrator();
				        	addmobile.setText(new_mobile_str);
				        	addmobile.setSelection(temp_len);
				        	addmobilebig.setText(Html.fromHtml("<font color=#FF0000>" + new_mobile_str + " 错误，请继续</font>"));
			        	}else{
			        		new_mobile_str = new_mobile_str.substring(0,11);
			        		addmobile.setText(new_mobile_str);
			        	}
			        }
		        }else if(code == 1){
		        	// Maps the volume level to five icons: below 8, 8 to 11, 12 to 14, 15 to 18,
		        	// and 19 or more.
		        	int tempinfo = Integer.parseInt(info); 
		        	if(tempinfo < 8){
		        		vbt.setImageDrawable(context.getResources().getDrawable(R.drawable.voice_1));
		        	}else if(tempinfo < 12){
		        		vbt.setImageDrawable(context.getResources().getDrawable(R.drawable.voice_2));
		        	}else if(tempinfo < 15){
		        		vbt.setImageDrawable(context.getResources().getDrawable(R.drawable.voice_3));
		        	}else if(tempinfo < 19){
		        		vbt.setImageDrawable(context.getResources().getDrawable(R.drawable.voice_4));
		        	}else{
		        		vbt.setImageDrawable(context.getResources().getDrawable(R.drawable.voice_5));
		        	}
		        }else if(code == 2){
		        	vbt.setImageDrawable(context.getResources().getDrawable(R.drawable.voice_6));
		        	yuyinisdoing = 0;
		        	count10118 = 0;
		        }else if(code == 3){
		        	vbt.setImageDrawable(context.getResources().getDrawable(R.drawable.voice_6));
		        	addmobilebig.setText(Html.fromHtml("<font color=#FF0000>" + info + " </font>"));
		        	yuyinisdoing = 0;
		        }else if(code == 99){
		        	vbt.setImageDrawable(context.getResources().getDrawable(R.drawable.voice_0));
		        }
	        }  
	    }                
	}; 
	
	private void registerReceiver() {  
	    IntentFilter filter = new IntentFilter();  
	    filter.addAction(ify_RESULT);  
	    registerReceiver(IflyServiceReceiver, filter);  
	}
	
	/**
	 * Stores one trimmed number. A positive row id means it was saved, so a sound plays, the row
	 * is put at the top of the in-memory list and the count is updated without a full reload.
	 * Returns true whenever it completes.
	 */
	public Boolean insertdata(String mobile){
		String s = mobile.trim();
		Sqlitedata db = new Sqlitedata(this);
		db.open();
	    long id = db.insertvoice(s);
	    db.close();
	    if(id > 0){
	    	MediasUtils.suc_mp3();
    		HashMap<String, String> map = new HashMap<String, String>();
    		map.put("id", String.valueOf(id));
        	map.put("mobile", s);
	        try {
	        	Mobile sl = mobileparse(map);
	        	list.add(0, sl);
				mAdapter.notifyDataSetChanged();
				addmobile.setText("");
				addmobilebig.setText(StringUtils.formatmobile(s));
				sumtext();	
			} catch (JSONException e) {
				e.printStackTrace();
			} 
	    }
	    return true;
	}
	
	/**
	 * id is the comma-separated list built in onClick.
	 */
	public void deleteid(String id){
		Sqlitedata dbUtil = new Sqlitedata(this);
		dbUtil.open();
		dbUtil.del_voice_ids(id);
		dbUtil.close();
	}
	
	public void deleteall(){
		Sqlitedata dbUtil = new Sqlitedata(this);
		dbUtil.open();
		dbUtil.del_voice_all();
		dbUtil.close();
	}
	
	/**
	 * Reads each stored row (column 0 id, column 1 number) into new Mobile objects. It then
	 * replaces list's contents and installs a new adapter, so every check flag starts false and
	 * the static mAdapter points to the new adapter.
	 */
	public void findall(){        
	    List<Mobile> data = new ArrayList<Mobile>();
	    Sqlitedata db = new Sqlitedata(this);
	    db.open();
	    Cursor cursor = db.find_voice();
	    int totalrs = cursor.getCount();
	    if(totalrs > 0){
	    	cursor.moveToFirst();
		    for(int i = 0 ; i < totalrs ; i++){
		    	HashMap<String, String> map = new HashMap<String, String>();
		    	map.put("id", cursor.getString(0));
				map.put("mobile", cursor.getString(1));
		        try {
					Mobile sl = mobileparse(map);
					data.add(sl);
				} catch (JSONException e) {
					e.printStackTrace();
				}
		    	cursor.moveToNext();
		    }
	    }
	    // list keeps its identity and the new adapter wraps it, so insertdata's add plus
	    // notifyDataSetChanged shows up without a reload.
	    list.clear();
        list.addAll(data);
        mAdapter = new VoicemobileAdapter(this, list);
        listview.setAdapter(mAdapter);
        sumtext();	        	      
	    cursor.close();
	    db.close();
	}
	
	/**
	 * Builds an unchecked Mobile from a row map; the number is stored in formatted form, and
	 * sendvoice strips '-' characters from it before sending.
	 */
	private Mobile mobileparse(HashMap<String, String> map) throws JSONException {  		 
        Mobile sl = new Mobile();
        sl.setId(Integer.parseInt(map.get("id")));
        sl.setMobile(StringUtils.format_mobile(map.get("mobile")));
        sl.setState(false);
        return sl;
    }

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Long press enters selection mode, clearing all checks and the select-all toggle;
		// returning false leaves the long click unconsumed.
		groupbt.setVisibility(View.VISIBLE);
		addmobilebig.setVisibility(View.GONE);
		state = 1;
		selected = 0;
		mAdapter.cancelALL();
		return false;
	}
	
	public static void sumtext(){
		sumtext.setText("共有" + mAdapter.getCount() + "个号码");
	}
	
	/**
	 * A template id must be set and voice_tpl_type must be 1 or 2; otherwise a toast is shown and
	 * an empty string returned. On success it returns a count line, deduplicated when repeat_cb is
	 * checked, e.g. numbers A, B, A count as 2.
	 */
	private String checkresult(){
		String s = "";
		String tpl_idstr = tpl_id.getText().toString();
		if(tpl_idstr.equals("")){
			UIHelper.ToastMessage(context, "请选择语音模板!");
			soundEmpty.requestFocus();
		}else{
			String voice_typestr = PreferenceUtils.getPrefString("voice_tpl_type", "");
	    	if(!voice_typestr.equals("1") && !voice_typestr.equals("2")){
	    		UIHelper.ToastMessage(context, "请重新选择模板");
	    	}else{
	    		if(repeat_cb.isChecked()){
	    			ArrayList<String> arrayList = new ArrayList<String>();  
	        		for(int i=0;i<list.size();i++){   
	        			String tmobile = list.get(i).getMobile().toString();
	        			if(!arrayList.contains(tmobile)){
	        				arrayList.add(tmobile);
	        			}
	        		}
	        		s = "去重后共有 " + arrayList.size() + " 个号码需要发送";
	    		}else{
	    			s = "共有 " + mAdapter.getCount() + " 个号码需要发送";
	    		}
	    	}
		}
		return s;
	}
	
	/**
	 * Builds the confirmation dialog showing the summary from checkresult; isclock shows the date
	 * and time buttons for a scheduled send.
	 */
	public void diag(String tempreturn,Boolean isclock){
        View view = (this).getLayoutInflater().inflate(R.layout.diagnotice,null);
        final AlertDialog builder = (new AlertDialog.Builder(context)).create();
        builder.setIcon(null);
        builder.setTitle(null);
        builder.setView(view, 0, 0, 0, 0);
        TextView diagnotice = (TextView) view.findViewById(R.id.diagnotice);
        Button btn_submit = (Button) view.findViewById(R.id.btn_submit);
        Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
        final LinearLayout layout_clock = (LinearLayout) view.findViewById(R.id.layout_clock);
        if(isclock){
        	layout_clock.setVisibility(View.VISIBLE);
        }else{
        	layout_clock.setVisibility(View.GONE);
        }
        // Stored in the static fields so that the listeners in onCreateDialog write into this
        // dialog's buttons.
        smsdate = (Button) view.findViewById(R.id.smsdate);
        smstime = (Button) view.findViewById(R.id.smstime);
        smsdate.setOnClickListener(new View.OnClickListener() {  
			public void onClick(View v) {  
			  showDialog(DATE_DIALOG);  
			}  
	    });
        smstime.setOnClickListener(new View.OnClickListener() {  
			public void onClick(View v) {  
				showDialog(TIME_DIALOG);  
			}  
	    });
        
        btn_submit.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View arg0)
            {
                if(isclock){
                	// Both buttons must have left their placeholder text before a scheduled send;
                	// their texts joined by a space form clock_time.
                	if(smsdate.getText().toString().contains("选择")){
                		UIHelper.ToastMessage(context, "请选择日期");
                		return;
                	}
                	if(smstime.getText().toString().contains("选择")){
                		UIHelper.ToastMessage(context, "请选择时间");
                		return;
                	}
                	String clock_time = smsdate.getText().toString() +" "+ smstime.getText().toString();
                	sendvoice(clock_time);
                }else{
                	sendvoice("");
                }
                builder.dismiss();
            }
        });      
        btn_cancel.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View arg0)
            {
                builder.dismiss();
            }
        });       
        diagnotice.setText(tempreturn);
        builder.show();
    }
	
	/**
	 * Activity creates each managed dialog once per id and reuses it, so the pickers open on the
	 * date and time of their first creation. The month is zero-based in the callback, hence +1,
	 * and minutes are not padded, so 9:05 is written as 9:5:00.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {	    
	    Dialog dialog = null;  
	    Calendar c = null;
	    switch (id) {  
	    case DATE_DIALOG:  
	      c = Calendar.getInstance();  
	      dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {  
	        public void onDateSet(DatePicker dp, int year, int month,   
	            int dayOfMonth) {  
	          smsdate.setText((year) + "-" + (month + 1) + "-" + dayOfMonth);
	        }  
	      }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));  
	      dialog.setTitle("请选择发送日期,最多3天");
	      break;  
	    case TIME_DIALOG:  
	    	c = Calendar.getInstance();  
		    dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {  
	        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {  
	          smstime.setText(hourOfDay + ":" + minute + ":00");
	        }  
	      }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), false);  
		    dialog.setTitle("请选择发送时间");
	      break;
	    }  
	    return dialog;  
	  } 
	
	
	/**
	 * Checks again that a template id is set, that the list is not empty and that the template
	 * type is 1 or 2, then joins the numbers with semicolons.
	 */
	private void sendvoice(String clock_time){
		String tpl_idstr = tpl_id.getText().toString();
		if(tpl_idstr.equals("")){
			UIHelper.ToastMessage(context, "请选择语音模板!");
			soundEmpty.requestFocus();
		}else{
			final String mobilesstr;
			int listcount = list.size();
			if(listcount == 0){
				UIHelper.ToastMessage(context, "没有需要发送的手机号码");
			}else{
				String voice_typestr = PreferenceUtils.getPrefString("voice_tpl_type", "");
		    	if(voice_typestr.equals("1") || voice_typestr.equals("2")){
		    		String mobilesstrs = "";
		    		if(repeat_cb.isChecked()){
		    			ArrayList<String> arrayList = new ArrayList<String>();  
		        		for(int i=0;i<listcount;i++){   
		        			String tmobile = list.get(i).getMobile().toString();
		        			if(!arrayList.contains(tmobile)){
		        				arrayList.add(tmobile);
		        			}
		        		}
		        		// With dedupe, the unique list's toString has its brackets and dashes
		        		// removed and commas turned into semicolons, e.g. [138-1, 139-2] becomes
		        		// 1381; 1392.
		        		mobilesstrs = arrayList.toString();
		        		mobilesstrs = mobilesstrs.replace("[", "");
		        		mobilesstrs = mobilesstrs.replace("]", "");
		        		mobilesstrs = mobilesstrs.replace("-", "");
		        		mobilesstrs = mobilesstrs.replace(",", ";");
		    		}else{
		    			// Without dedupe, numbers are joined in list order with no spaces, e.g.
		    			// 1381;1392;1381.
		    			for(int i=0;i<listcount;i++){   
		        			String tmobile = list.get(i).getMobile().toString();
		        			if(mobilesstrs == ""){
		        				mobilesstrs = tmobile.replace("-", "");
		        			}else{
		        				mobilesstrs = mobilesstrs + ";" + tmobile.replace("-", "");
		        			}
		        		}
		    		}
		    		mobilesstr = mobilesstrs;
		    		// Username and token from preferences go with the request; an empty clock_time
		    		// is passed for an immediate send.
		    		String usernamet = PreferenceUtils.getPrefString("username", "");
		    		String ttoken = PreferenceUtils.getPrefString("token", "");
		    		usernamet = StringUtils.str_trim_utf8(usernamet);
		    		dlg = Api.createLoadingDialog(context, "正在提交，请稍后");  
		            dlg.show();
		    		Api.getInstance().voice(usernamet,ttoken, mobilesstr, tpl_idstr, voice_typestr, clock_time, "", "",
		    				new HttpClientUtil.NetClientCallback(){
								@Override
								public void execute(int status,String response, List<Cookie> cookies) {
									String return_info;
									int return_code = 0;
									// UI updates go through mhandler. A reply that fails to parse
									// posts -2. A negative return_code dismisses the loading
									// dialog and toasts the info, except codes below -9998, which
									// post what 0 with info 99.
									if(status == HttpClientUtil.NET_SUCCESS){
										JSONObject obj = null;
						    			try {
						    				obj = JSON.parseObject(response);
						    				return_code = Integer.parseInt(obj.getString("return_code"));
						    		    	return_info = obj.getString("return_info");
						    			} catch (Exception e) {
					    					Message msg = new Message();
											msg.what = -2;
											mhandler.sendMessage(msg);
											return;
						    			}
						    			final String return_infos = return_info;
						    			if(return_code < 0){
						    				final int rec_return_code = return_code;
						    				mhandler.post(new Runnable() {
					    						public void run() {
					    							dlg.dismiss();
					    							System.out.println(return_infos);
					    							if((9998 + rec_return_code) < 0){
					    								Message msg = new Message();
							    						msg.what = 0;
							    						Bundle bundle = new Bundle();
							    						msg.setData(bundle);
							    						bundle.putString("info", "99");
							    						mhandler.sendMessage(msg);
							    						return;
					    							}else{
					    								UIHelper.ToastMessage(context, return_infos);
					    							}
					    						}
						    				});
						    				return;
						    			}
										Message msg = new Message();
										// return_code 0, 1 and 2 map to the same what values in
										// mhandler; 1 also passes return_info on for display.
										if(return_code == 0){
				    						msg.what = 0;
				    						mhandler.sendMessage(msg);
				    						return;
						    			}else if(return_code == 1){
				    						msg.what = 1;
				    						Bundle bundle = new Bundle();
				    						bundle.putString("info", return_info);
				    						msg.setData(bundle);
				    						mhandler.sendMessage(msg);
				    						return;
						    			}else if(return_code == 2){
				    						msg.what = 2;
				    						mhandler.sendMessage(msg);
				    						return;
						    			}
									}
									// Reached on a failed status, or on success with a return_code
									// above 2; the status itself becomes what, so -1, -2 and -3
									// reach those handler cases.
									mhandler.sendEmptyMessage(status);
									return;				
								}				
		    		});
		    	}else{
		    		UIHelper.ToastMessage(context, "请重新选择模板");
		    	}
			}
		}	
	}
	
	/**
	 * Created as a field during construction, so it handles messages on the main thread. 0 means
	 * success and clears the table, list and count; 1 shows the server text; 2 opens login and
	 * closes this screen; -2 and -3 are network errors; -1 closes; 11 shows a toast.
	 */
	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String info = msg.getData().getString("info");
				// Info 99 comes from the callback for codes below -9998 and only changes the
				// wording of the success message.
				if(info != null && info.equals("99")){
					UIHelper.ToastMessage(context, "语音提交成功,请勿重复提交");
					resulttext.setText("语音提交成功,请勿重复提交");
				}else{
					UIHelper.ToastMessage(context, "语音提交成功");
					resulttext.setText("语音提交成功");
				}
				deleteall();
				list.clear();
				mAdapter.notifyDataSetChanged();
				sumtext();
				dlg.dismiss();
				break;
			case 1:
				String showinfo = msg.getData().getString("info");
				resulttext.setText(showinfo);
				UIHelper.ToastMessage(context, showinfo);
				dlg.dismiss();
				break;
			case 2:
				UIHelper.ToastMessage(context, "请重新登录!");
				UIHelper.showActivity(context, LoginActivity.class );
				finish();
				break;
			case -2:
				UIHelper.ToastMessage(context, R.string.net_failed);
				dlg.dismiss();
				break;
			case -3:
				UIHelper.ToastMessage(context, R.string.net_timeout);
				dlg.dismiss();
				break;
			case -1:
				finish();
				dlg.dismiss();
				break;
			case 11:
				String res = msg.getData().getString("info");
				UIHelper.ToastMessage(context, res);
				break;
			}
		}
	};
	
	/**
	 * Position 0 opens the paste screen with voice=true and no result; position 1 opens the
	 * contacts picker with request code 11, handled in onActivityResult.
	 */
	@Override
	public void onItemClick(ActionItem item, int position) {
		switch (position) {
			case 0://粘贴手机号
				startActivity(new Intent(context, AddMobileActivity.class).putExtra("voice", true));
				break;
			case 1://通讯录
				Intent intent = new Intent();
				intent.setClass(context, AddPhoneActivity.class );
				startActivityForResult(intent,11);
				break;
			default:
				break;
		}
	}
}
