/*
 * Lets the user record voice templates, name them, upload them, rename or delete them, and pick an
 * approved one to hand back to the calling activity. The template list is loaded from local
 * storage in onCreate and can be replaced by setSoundList. It is shared with the adapter and saved
 * again with MediaUtils.saveMedias after each change. Recording happens on a board laid over the
 * activity: the record button starts MediaUtils recording and handler counts down in one-second
 * ticks. The board's ok, stop, redo, listen and cancel buttons all go through onClick and share
 * recordPath and tempSound. A kept recording becomes tempSound, the naming board gives it a title,
 * uploadFile sends it, and m_handler puts the server's item at the top of the list.
 */
package com.dorritia.www.yuntongzhi.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.dorritia.www.yuntongzhi.LoginActivity;
import com.dorritia.www.yuntongzhi.R;
import com.dorritia.www.yuntongzhi.SoundNoteActivity;
import com.dorritia.www.yuntongzhi.adapter.SoundTempletAdapter;
import com.dorritia.www.yuntongzhi.bean.ListItemSound;
import com.dorritia.www.yuntongzhi.bean.Sound;
import com.dorritia.www.yuntongzhi.custom.DeleteTempletView;
import com.dorritia.www.yuntongzhi.custom.EditNameView;
import com.dorritia.www.yuntongzhi.net.Api;
import com.dorritia.www.yuntongzhi.net.HttpClientUtil;
import com.dorritia.www.yuntongzhi.util.ActivityUtils;
import com.dorritia.www.yuntongzhi.util.MediaUtils;
import com.dorritia.www.yuntongzhi.util.SimpleHASH;
import com.dorritia.www.yuntongzhi.util.StringUtils;
import com.dorritia.www.yuntongzhi.util.UIHelper;
import com.dorritia.www.yuntongzhi.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;

public class SoundTempletFragment extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener{
	
	/**
	 * Used as the log tag for server replies in deleteTemplet and uploadFile.
	 */
	final String tag="SoundTempletFragment";
	
	/**
	 * The naming board; while it is non-null, onKeyDown swallows the back key so naming cannot be
	 * skipped.
	 */
	private View mInputView;
	private EditText mInputName;
	/**
	 * The recording board; non-null exactly while it is shown, and its controls are cached by
	 * initRecordView.
	 */
	private View mRecordView;
	
	
	private ListView listview;
	/**
	 * Shared with the adapter, so every change must be followed by notifyDataSetChanged and, to
	 * persist it, MediaUtils.saveMedias.
	 */
	private List<ListItemSound> list;
	private SoundTempletAdapter adapter;
	/**
	 * A new timestamped path is chosen on every record or redo, and ok, cancel, stop and listen
	 * all act on whichever path is current.
	 */
	private String recordPath;
	private DeleteTempletView mDeleteTempletView;
	/**
	 * The recording being worked on: built by getRecordSound from recordPath, titled by the sure
	 * button, replaced with the server's item on upload, and cleared on cancel.
	 */
	private ListItemSound tempSound;
	
	private EditNameView mEditNameView ;
	
	/**
	 * What codes for handler; PlayProgress ticks every 500 ms, RecordProgress every 1000 ms.
	 */
	private final int PlayProgress=0x22;
	private final int RecordProgress=0x23;
	/**
	 * Maximum recording length in milliseconds, counted down one second per RecordProgress tick.
	 */
	private final int maxRecordLength=48000;
	
	private ImageButton mRecord;
	
	/**
	 * Length of the recording just stopped from the stop button, used for the 5-second minimum and
	 * the display.
	 */
	private int duration=0;
	
	/**
	 * Milliseconds counted so far; starts at 0 and grows by exactly 1000 per tick, so it lands on
	 * maxRecordLength after 48 ticks and the equality test in handler can fire.
	 */
	private int recordLength=0;
	
	private Handler handler;
	
	private ImageButton mRecordStop ;//录音按钮
	private TextView mRecordDuration ;//录音时间
	private TextView mRecordStatus ;//录音状态(录音中、已停止)
	
	private Button mRecordRedo ;//重唱
	private Button mRecordListen ;//试听
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Starts from the locally saved templates so the list shows before any server data arrives
		// through setSoundList.
		list =new ArrayList<>();
		List<Sound> listTmp=MediaUtils.readLocalMedias(getActivity());
		for(Sound sound:listTmp)
			list.add(Sound.convertToListItem(sound));
		
		// Drives both the playback clock and the recording countdown by re-posting its own message
		// until a stop condition or removeMessages ends the loop.
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if (msg.what==PlayProgress) {			
					int position=MediaUtils.getInstance().getCurrentPosition();
					// Playback counts as finished within 250 ms of the end, e.g. duration 8000 and
					// position 7800 gives 8050 >= 8000, so the clock resets and playback stops; it
					// relies on tempSound having been set by getRecordSound.
					if (tempSound.getDuration() <= position+250) {
						mRecordDuration.setText("00:00");
						if(MediaUtils.getInstance().isPlaying()){
							MediaUtils.getInstance().stopPlaying();
						}
					}else{
						mRecordDuration.setText(Utils.getDuration(position));
						sendEmptyMessageDelayed(PlayProgress, 500);
					}
				}else if (msg.what==RecordProgress) {
					// Shows remaining time: with recordLength 5000 the display gets 48000 - 5000 =
					// 43000 ms; the first tick, sent with recordLength 0, shows the full length.
					int countDown=maxRecordLength-recordLength;		
					mRecordDuration.setText(Utils.getDuration(countDown));
					// Time is up: stop recording by itself and switch the board to the finished
					// state, the same as the stop button does for a recording of at least 5
					// seconds.
					if (maxRecordLength==recordLength) {
						MediaUtils.getInstance().stopRecord();
						mRecordStop.setVisibility(View.INVISIBLE);
						Resources res =getResources();
						Drawable img_redo = res.getDrawable(R.drawable.play_record);
						img_redo.setBounds(0, 0, img_redo.getMinimumWidth(), img_redo.getMinimumHeight());
						mRecordRedo.setCompoundDrawables(null, null, img_redo, null);
						mRecordRedo.setTextColor(getResources().getColor(R.color.text_active));
						mRecordListen.setTextColor(getResources().getColor(R.color.text_active));
						Drawable img_listen = res.getDrawable(R.drawable.play_stop);
						img_listen.setBounds(0, 0, img_listen.getMinimumWidth(), img_listen.getMinimumHeight());
						mRecordListen.setCompoundDrawables(null, null, img_listen, null);
						mRecordStatus.setText(R.string._record_finish);
						
						//更新最后的时间,并保存到本地文件
						getRecordSound();
						mRecordDuration.setText(Utils.getDuration(tempSound.getDuration()));
					}else{
						recordLength=recordLength+1000;
						sendEmptyMessageDelayed(RecordProgress, 1000);
					}
				}
			}
		};
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent; the fragment container attaches the returned view.
		return inflater.inflate(R.layout.fragment_templet_sound, null);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		// Only the list, the help button and the record button are wired here; the board buttons
		// are wired when each board is inflated.
		listview = (ListView) view.findViewById(R.id.listview);

		listview.setOnItemClickListener(this);
		
		view.findViewById(R.id.help).setOnClickListener(this);
		
		mRecord=(ImageButton) view.findViewById(R.id.record_sound);
		mRecord.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// A new adapter over the same list each resume; passing the fragment lets the adapter send
		// editname and delete clicks back to onClick.
		adapter=new SoundTempletAdapter(list, this);
		listview.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		// One handler for the fragment's own buttons, for the controls on the recording and naming
		// boards, and for the rename and delete buttons inside list rows.
		switch (v.getId()) {
		case R.id.record_sound:
			// Stops any list preview so it does not overlap the new recording.
			adapter.stopPlaying();
			
			//点击开始录音
			recordPath=MediaUtils.localFilePathWithName(""+System.currentTimeMillis());//录音、播放路径
			try {
				// If recording cannot start, nothing is shown and the countdown is not started.
				MediaUtils.getInstance().startRecord(recordPath);
			} catch (Exception e) {
				return;
			}
			mRecord.setImageResource(R.drawable.record_voice_stop_icon);//切换图标
			// The board is inflated and shown before initRecordView, which looks up its controls
			// and would fail on a null mRecordView.
			mRecordView =LayoutInflater.from(getActivity()).inflate(R.layout.board_recording, null);
			ActivityUtils.showBoardOnActivity(getActivity(), mRecordView);
			initRecordView();
			
			recordLength=0;
			handler.sendEmptyMessage(RecordProgress);
			break;
		case R.id.help:
			//点击帮助,跳转到Activity
			startActivity(new Intent(getActivity(), SoundNoteActivity.class));
			break;
		case R.id.ok://录音页上的确定按钮
			// The countdown is removed first so a pending tick cannot call stopRecord or
			// getRecordSound after the board is gone.
			handler.removeMessages(RecordProgress);
			MediaUtils.getInstance().stopRecord();
			
			if(null!=mRecordView){
				ActivityUtils.removeFromSuperView(mRecordView);
				mRecordView=null;
			}			

			// Recordings under 5000 ms are discarded; longer ones become tempSound and go on to
			// the naming board, where sure uploads them.
			int audioDuration=MediaUtils.getInstance().getDuration(recordPath);
			if(audioDuration<5000){
				//文件时间太短删除掉文件
				File f= new File(recordPath);
				if (f.exists()) {
					f.delete();
				}
				mRecord.setImageResource(R.drawable.record_voice_icon);//切换图标
			}else{
				getRecordSound();
				
				showInputBoard();
				mRecord.setImageResource(R.drawable.record_voice_icon);//切换图标
			}
			break;
		case R.id.cancel:
			//录音页上取消按钮
			if (MediaUtils.getInstance().isRecording()) {
				MediaUtils.getInstance().stopRecord();
				handler.removeMessages(RecordProgress);
			}
			if (MediaUtils.getInstance().isPlaying()) {
				MediaUtils.getInstance().stopPlaying();
				handler.removeMessages(PlayProgress);
			}
			mRecord.setImageResource(R.drawable.record_voice_icon);//切换图标
			//移除控件
			if (null!=mRecordView){
				ActivityUtils.removeFromSuperView(mRecordView);
				mRecordView=null;	
				//删除录音文件
				File f= new File(recordPath);
				if (f.exists()) {
					f.delete();
				}
			}
			
			//录音取消,直接删除录音文件
			File tmp=new File(recordPath);
			if(tmp.exists())
				tmp.delete();
			
			// Dropping tempSound keeps a cancelled recording from being named or uploaded later.
			if(null!=tempSound){
				tempSound=null;
			}
			break;
			
			
			//录音相关
		case R.id.record_stop:
			//停止按钮
			if (MediaUtils.getInstance().isRecording()) {
				//正在录音，点击停止录音
				handler.removeMessages(RecordProgress);
				mRecordStop.setVisibility(View.INVISIBLE);//设置不可见
				
				MediaUtils.getInstance().stopRecord();
				// Measured from the file rather than from recordLength, so it reflects what was
				// actually written.
				duration=MediaUtils.getInstance().getDuration(recordPath);
				// Below 5 seconds the file is deleted and the board asks for another take;
				// tempSound is not rebuilt, so only redo can go on from here.
				if (duration<5*1000) {
					//文件时间太短删除掉文件
					File f= new File(recordPath);
					if (f.exists()) {
						f.delete();
					}
					Toast.makeText(getActivity(), "录音时长太短，最少5秒钟", 100).show();
					Drawable img_redo = getResources().getDrawable(R.drawable.play_record);
					img_redo.setBounds(0, 0, img_redo.getMinimumWidth(), img_redo.getMinimumHeight());
					mRecordRedo.setCompoundDrawables(null, null, img_redo, null);
					mRecordStatus.setText(R.string._again);
					mRecordRedo.setTextColor(getResources().getColor(R.color.text_active));
				}else{
					mRecordStatus.setText(R.string._record_finish);
					Resources res =getResources();
					Drawable img_redo = res.getDrawable(R.drawable.play_record);
					img_redo.setBounds(0, 0, img_redo.getMinimumWidth(), img_redo.getMinimumHeight());
					mRecordRedo.setCompoundDrawables(null, null, img_redo, null);
					mRecordRedo.setTextColor(getResources().getColor(R.color.text_active));
					mRecordListen.setTextColor(getResources().getColor(R.color.text_active));
					Drawable img_listen = res.getDrawable(R.drawable.play_stop);
					img_listen.setBounds(0, 0, img_listen.getMinimumWidth(), img_listen.getMinimumHeight());
					mRecordListen.setCompoundDrawables(null, null, img_listen, null);

					//更新最后的时间,并保存到本地文件
					getRecordSound();

					mRecordDuration.setText(Utils.getDuration(duration));
				}
			}else if(MediaUtils.getInstance().isPlaying()){
				//正在播放，点击停止播放
				MediaUtils.getInstance().stopPlaying();
				mRecordStop.setImageResource(R.drawable.record_voice_start_icon);
				mRecordStatus.setText(R.string._play_stoped);
				
				// Removing PlayProgress stops the clock from advancing after playback ends.
				handler.removeMessages(PlayProgress);
			}else{
				//未开始录音，点击开始播放
				MediaUtils.getInstance().startPlaying(recordPath);
				mRecordStop.setVisibility(View.INVISIBLE);
				mRecordStatus.setText(R.string._playing);
				handler.sendEmptyMessage(PlayProgress);
			}
			
			break;
			
		case R.id.record_redo://点击重唱,停止播放、录制的声音,再开始录音
			// Redo only starts from a stopped state; while recording, the click is ignored.
			if (MediaUtils.getInstance().isRecording()) {
				break;//正在录音,重唱点击无响应
			}
			
			//停止播放
			if(MediaUtils.getInstance().isPlaying()){
				MediaUtils.getInstance().stopPlaying();
				handler.removeMessages(PlayProgress);
			}
			
			// Resets the countdown display to the full length.
			mRecordDuration.setText(Utils.getDuration(maxRecordLength));
			mRecordStop.setVisibility(View.VISIBLE);//设置可见
			//修改路径,开始录音
			recordPath=MediaUtils.localFilePathWithName(""+System.currentTimeMillis());
			try {
				MediaUtils.getInstance().startRecord(recordPath);
			} catch (Exception e) {
				return;
			}
			
			mRecord.setImageResource(R.drawable.record_voice_stop_icon);//切换图标
			
			// Redo and listen are grayed while the new take records, matching the early breaks
			// that ignore them during recording.
			Resources res =getResources();
			Drawable img_redo = res.getDrawable(R.drawable.play_record_gray);
			img_redo.setBounds(0, 0, img_redo.getMinimumWidth(), img_redo.getMinimumHeight());
			mRecordRedo.setCompoundDrawables(null, null, img_redo, null);
			mRecordRedo.setTextColor(getResources().getColor(R.color.text_gray));
			mRecordListen.setTextColor(getResources().getColor(R.color.text_gray));
			Drawable img_listen = res.getDrawable(R.drawable.play_stop_gray);
			img_listen.setBounds(0, 0, img_listen.getMinimumWidth(), img_listen.getMinimumHeight());
			mRecordListen.setCompoundDrawables(null, null, img_listen, null);
			
			// Restarts the countdown from the full length, as for the first recording.
			recordLength=0;
			handler.sendEmptyMessage(RecordProgress);
			
			break;
		case R.id.record_listen://点击试听
			// Listen is ignored while recording, as redo is.
			if (MediaUtils.getInstance().isRecording()) {
				break;//正在录音,试听点击无反应
			}
			// Reuses res and img_listen declared in the redo case; they share the switch's scope.
			res =getResources();
			if(MediaUtils.getInstance().isPlaying()){
				//正在播放，点击停止播放
				MediaUtils.getInstance().stopPlaying();
				handler.removeMessages(PlayProgress);
				mRecordStop.setVisibility(View.INVISIBLE);//设置不可见
				mRecordStatus.setText(R.string._play_stoped);
				
				//播放暂停,切换图标
				img_listen = res.getDrawable(R.drawable.play_stop);
				img_listen.setBounds(0, 0, img_listen.getMinimumWidth(), img_listen.getMinimumHeight());
				mRecordListen.setCompoundDrawables(null, null, img_listen, null);
				mRecordListen.setTextColor(getResources().getColor(R.color.text_active));
			}else{
				//未开始录音，点击开始播放
				File recordFile=new File(recordPath);
				// Playback starts only if the recording file still exists, since the
				// short-recording and cancel paths delete it.
				if(recordFile.exists()){
					MediaUtils.getInstance().startPlaying(recordPath);
					mRecordStop.setVisibility(View.INVISIBLE);
					mRecordStatus.setText(R.string._playing);
					handler.sendEmptyMessage(PlayProgress);
					//开始播放,切换图标
					img_listen = res.getDrawable(R.drawable.play_start);
					img_listen.setBounds(0, 0, img_listen.getMinimumWidth(), img_listen.getMinimumHeight());
					mRecordListen.setCompoundDrawables(null, null, img_listen, null);
				}
			}
			break;
			
			
			
			//命名页
		case R.id.sure:
			// An empty name keeps the naming board open; otherwise the board closes and the titled
			// tempSound is uploaded.
			String name=mInputName.getText().toString();
			if(TextUtils.isEmpty(name)){
				Toast.makeText(getActivity(), R.string._input_validname, Toast.LENGTH_SHORT).show();
			}else{
				
				//录音完成,切换图标
				mRecord.setImageResource(R.drawable.record_voice_icon);
				
				ActivityUtils.removeFromSuperView(mInputView);
				mInputView = null;
				tempSound.setTitle(name);
				uploadFile(tempSound);
			}

			break;
		case R.id.editname:
			// The row's position is carried in the button's tag; -1 means no usable position and
			// no dialog is shown.
			final int index=Utils.integerValue(v.getTag());
			if(-1!=index){
				mEditNameView=new EditNameView(getActivity(),new EditNameView.OnEditBoardClickListener() {
					@Override
					public void onSuccess(String name) {
						ActivityUtils.removeFromSuperView(mEditNameView.getView());
						mEditNameView = null;
						// The title is changed locally, saved and shown at once; changetitle sends
						// the same change to the server without waiting for it.
						list.get(index).setTitle(name);
						System.out.println(list.get(index).getId()+"*********"+name+"**********************************************************************");
						changetitle(String.valueOf(list.get(index).getId()),name);
						adapter.notifyDataSetChanged();
						MediaUtils.saveMedias(getActivity(), list);
					}
					@Override
					public void onCancle() {
						ActivityUtils.removeFromSuperView(mEditNameView.getView());
						mEditNameView = null;
					}
				});
				ActivityUtils.showBoardOnActivity(getActivity(), mEditNameView.getView());
			}
			break;
		case R.id.delete:
			// Besides -1, the index is checked against the list size because the tag is taken from
			// a row built earlier.
			final int deleteIndex=Utils.integerValue(v.getTag());
			if(-1!=deleteIndex&&deleteIndex<list.size()){
				mDeleteTempletView=new DeleteTempletView(getActivity(),new EditNameView.OnEditBoardClickListener(){
					@Override
					public void onCancle() {
						ActivityUtils.removeFromSuperView(mDeleteTempletView.getView());
						mDeleteTempletView=null;
					}
					@Override
					public void onSuccess(String name) {
						ActivityUtils.removeFromSuperView(mDeleteTempletView.getView());
						mDeleteTempletView=null;
						
						//删除指定模板,并通知UI更新
						ListItemSound sound =list.remove(deleteIndex);
						
						File f = new File(sound.getLocalPath());
						f.delete();
						
						adapter.notifyDataSetChanged();
						MediaUtils.saveMedias(getActivity(), list);
						
						deleteTemplet(sound);
					}
				});
				ActivityUtils.showBoardOnActivity(getActivity(), mDeleteTempletView.getView());	
			}
			break;
		}
	}

	private void deleteTemplet(final ListItemSound sound) {
		// Login name and token come from the "user_set" preferences, trimmed the same way as in
		// uploadFile and changetitle.
		SharedPreferences userset= getActivity().getSharedPreferences("user_set",Context.MODE_PRIVATE);
        String username = userset.getString("username", "");
        String ttoken = userset.getString("token", "");
        username = StringUtils.str_trim_utf8(username);
        ttoken = StringUtils.str_trim_utf8(ttoken);

        // The reply is only logged; the local list has already dropped the item whatever the
        // server says.
        Api.getInstance().voice_del(username, ttoken, sound.getId()+"", new HttpClientUtil.NetClientCallback() {
            @Override
            public void execute(int status, String response, List<Cookie> cookies) {
            	Log.e(tag, sound.getId()+response);
            }
        });
	}

	/**
	 * 取得录音的文件名,并上传到服务器
	 * @param tempSound 录音文件
	 */
	private void uploadFile(ListItemSound tempSound) {
	   	final String localPath=tempSound.getLocalPath();
		// The whole recording is read into one string and sent with the title and the locally
		// measured duration.
		String binary = MediaUtils.file2String(localPath);

        SharedPreferences userset= getActivity().getSharedPreferences("user_set",Context.MODE_PRIVATE);
        String usernamet = userset.getString("username", "");
        String ttoken = userset.getString("token", "");
        usernamet = StringUtils.str_trim_utf8(usernamet);
        ttoken = StringUtils.str_trim_utf8(ttoken);
        final long duration=tempSound.getDuration();
        Log.e(tag, "duration="+duration);
        // The callback reads return_code from the JSON reply: below 0 shows return_info, 0 adds
        // the server's item, 1 and 2 become m_handler messages, and a failed request forwards its
        // status to m_handler.
        Api.getInstance().voice_upload(usernamet, ttoken, "2", tempSound.getTitle(), binary, tempSound.getDuration()+"", new HttpClientUtil.NetClientCallback() {
            @Override
            public void execute(int status, String response, List<Cookie> cookies) {
                if(status==HttpClientUtil.NET_SUCCESS){
	                System.out.println(response);
	                JSONObject obj=JSON.parseObject(response);
	
	                int return_code = Integer.parseInt(obj.getString("return_code"));
	                final String return_info = obj.getString("return_info");
					
	                if (return_code<0){
	                    // The toast is posted to m_handler so it runs on the thread that owns that
	                    // handler.
	                    m_handler.post(new Runnable() {
							@Override
							public void run() {
								System.out.println(return_info);
								UIHelper.ToastMessage(getActivity(), return_info);
							}
						});
	
	                }
	                else{
	                    Message msg = m_handler.obtainMessage();
	
	                    if (return_code == 0){
	                        msg.what = 0;
	                        Gson gson=new Gson();
	                        // return_info holds the created template as JSON text, which Gson
	                        // turns into the list item.
	                        ListItemSound sound=gson.fromJson(return_info, ListItemSound.class);
	                        // A server duration of exactly 10000 is replaced with the duration
	                        // measured before upload.
	                        if(sound.getDuration()==10000){
	                        	sound.setDuration(duration);
	                        }
	                        
	                        // The copy gets the MD5 of the uploaded recording's path as its name, and
	                        // the same localFilePathWithName directory as copyFile uses. The item's
	                        // local path points at that copy, not at the recording.
	                        String copyName=SimpleHASH.md5(tempSound.getLocalPath());
	                        copyFile(tempSound.getLocalPath(), copyName);
	                        sound.setLocalPath(MediaUtils.localFilePathWithName(copyName));
	                        // m_handler case 0 inserts the sound the message carries at the top of
	                        // the list.
	                        SoundTempletFragment.this.tempSound = sound;
	                        msg.obj = sound;
	                        m_handler.sendMessage(msg);
	                    }
	
	                    else if (return_code == 1){
	                        msg.what = 1;
	                        // m_handler has no case for 1, so this reply has no visible effect.
	                        m_handler.sendMessage(msg);
	                    }
	                    else if (return_code ==2){
	                        msg.what = 2;//需要登录的异常
	                        m_handler.sendMessage(msg);
	                    }
	                }                
                }else{
                	m_handler.sendEmptyMessage(status);
                }
            }
        });
	}

	/**
	 * 显示命名控件
	 */
	private void showInputBoard(){
		// Setting mInputView here is what makes onKeyDown keep the back key from closing the
		// naming step.
		mInputView =LayoutInflater.from(getActivity()).inflate(R.layout.board_inputname, null);
		mInputName=(EditText) mInputView.findViewById(R.id.templet_name);
		mInputView.findViewById(R.id.sure).setOnClickListener(SoundTempletFragment.this);
		ActivityUtils.showBoardOnActivity(getActivity(), mInputView);
	}

	/**
	 * Rebuilds tempSound from the current recordPath with id -1, empty text fields and the
	 * duration measured from the file.
	 */
	private void getRecordSound(){
		// Local variable; it shadows the duration field, which is left unchanged.
		int duration=MediaUtils.getInstance().getDuration(recordPath);
       
        //更新最后的时间,并保存到本地文件
        tempSound =new ListItemSound(-1,Sound.STYPE_SOUND,"","","","",recordPath,duration,1);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Sound sound=list.get(position);
		// Only state 2 selects a template; states 0 and 3 show the same refusal, 1 shows the
		// under-review message, and any other value does nothing.
		int state=sound.isPass();
		if(state==0){
			//模板审核不通过
			UIHelper.ToastMessage(getActivity(), "没有通过审核不能选择!");
		}else if(state==1){
			//模板审核中
			UIHelper.ToastMessage(getActivity(), "模板审核中不能选择!");
		}else if(state==2){
			//通过审核,返回当前模板id
			Intent data =new Intent();
			// The template id and its type go back to the caller in the result intent, and the
			// activity closes.
			data.putExtra("data", sound.getId());
			data.putExtra("stype", Sound.STYPE_SOUND);
			getActivity().setResult(Activity.RESULT_OK,data);
			getActivity().finish();
		}else if(state==3){
			//审核不通过
			UIHelper.ToastMessage(getActivity(), "没有通过审核不能选择!");
		}
	}

	/**
	 * Must run after mRecordView is inflated; the cached controls are what handler and the board
	 * cases of onClick update.
	 */
	private  void initRecordView(){
		mRecordView.findViewById(R.id.ok).setOnClickListener(this);
		mRecordView.findViewById(R.id.cancel).setOnClickListener(this);
		
		mRecordStop =(ImageButton) mRecordView.findViewById(R.id.record_stop); 
		mRecordStop.setOnClickListener(this);
		mRecordRedo =(Button) mRecordView.findViewById(R.id.record_redo); 
		mRecordRedo.setOnClickListener(this);
		mRecordListen=(Button) mRecordView.findViewById(R.id.record_listen); 
		mRecordListen.setOnClickListener(this);
		
		mRecordDuration =(TextView) mRecordView.findViewById(R.id.duration);
		mRecordStatus=(TextView) mRecordView.findViewById(R.id.record_status);
	}
	 
	/**
	 * 监听返回键,进行判断
	 */
	public boolean onKeyDown (int keyCode, KeyEvent event) {
		 // The boards are checked in this order and the first one shown handles the key; true
		 // means the back press was used here, false lets it go on.
		 if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			 // Closing the recording board this way stops recording or playback with their ticks
			 // and deletes the file, as cancel does.
			 if(null != mRecordView){
				 //录音时,状态控制
				 if (MediaUtils.getInstance().isRecording()) {
					MediaUtils.getInstance().stopRecord();
					handler.removeMessages(RecordProgress);
				}
				if (MediaUtils.getInstance().isPlaying()) {
					MediaUtils.getInstance().stopPlaying();
					handler.removeMessages(PlayProgress);
				}
				//关闭录音页,删除录音文件
				File f= new File(recordPath);
				if (f.exists()) {
					f.delete();
				}
				
				ActivityUtils.removeFromSuperView(mRecordView);
				mRecord.setImageResource(R.drawable.record_voice_icon);//切换图标
				mRecordView=null;	
		                return true;
		         }else if(null != mInputView){
		        	 //输入命名时,拦截返回键
		                return true;
		        }else if(null != mEditNameView){
		        	 //修改文件名
					ActivityUtils.removeFromSuperView(mEditNameView.getView());
					mEditNameView = null;
		                return true;
		        }else if(null != mDeleteTempletView){
		        	 //温馨提示
					ActivityUtils.removeFromSuperView(mDeleteTempletView.getView());
					mDeleteTempletView=null;
		                return true;
		        }
		   }
		 return false;
	}
	
    private void copyFile(String from ,String to){
    	File ori =new File(from);
    	// The copy goes into the same directory that MediaUtils.localFilePathWithName uses for
    	// recordings, under the given name.
    	File tar=new File(MediaUtils.localFilePathWithName(to));
    	FileInputStream fis;
		try {
			fis = new FileInputStream(ori);
			FileOutputStream fos =new FileOutputStream(tar);
			 
			// Copies in 1 MiB chunks, writing only the bytes each read returned, so the last
			// partial chunk is not padded.
			byte[]bts=new byte[1024*1024];
			int length;
			
			while((length=fis.read(bts))!=-1){
				fos.write(bts, 0, length);
			}
			fis.close();
			fos.flush();
			fos.close();
			// The source file is only scheduled for deletion when the VM exits.
			ori.deleteOnExit();
		} catch (Exception e) {
			// On any failure the source path is logged as the tag and the target name as the
			// message; nothing is rethrown.
			Log.e(from, to);
		}
    }

    /**
     * Runs reply handling on the thread that created it; what is either a return_code chosen in
     * uploadFile or a status passed straight through from the HTTP callback, and codes with no
     * case, such as 1 and 10, are ignored.
     */
    private Handler m_handler =new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
    		case 0:
    			// Inserts at index 0 so the new template is listed first, then refreshes and
    			// saves.
    			list.add(0,(ListItemSound) msg.obj);
    			adapter.notifyDataSetChanged();
    			MediaUtils.saveMedias(getActivity(), list);
    			break;
    		case 2:
    			UIHelper.ToastMessage(getActivity(), "请重新登录!");
    			UIHelper.showActivity(getActivity(), LoginActivity.class);
    			getActivity().finish();
    			break;
    		case -1:
    			// Ends the activity with result code 1 instead of RESULT_OK.
    			getActivity().setResult(1);
    			getActivity().finish();
    			break;
    		case -2:
    			UIHelper.ToastMessage(getActivity(), R.string.net_failed);
    			break;
    		case -3:
    			UIHelper.ToastMessage(getActivity(), R.string.net_timeout);
    			break;
    		}
    	};
    };

	public void setSoundList(List<Sound> list) {
		//不为空才进行设置
		if (null==list||0==list.size()) {
			return;
		}
		//把sound集合转换为listitem
		this.list.clear();
		for(Sound sound:list)
			this.list.add(Sound.convertToListItem(sound));
		
		//模板集合改变,刷新ui
		if(null!=listview){
			adapter=new SoundTempletAdapter(this.list, this);
			listview.setAdapter(adapter);
		}
		
		// The new list replaces what onCreate loads next time.
		MediaUtils.saveMedias(getActivity(), this.list);
	}
	
    /**
     * 修改模板名字
     * @param tpl_id
     * @param tpl_title
     */
    private void changetitle(String tpl_id,String tpl_title) {
		SharedPreferences userset= getActivity().getSharedPreferences("user_set",Context.MODE_PRIVATE);
        String usernamet = userset.getString("username", "");
        String ttoken = userset.getString("token", "");
        usernamet = StringUtils.str_trim_utf8(usernamet);
        ttoken = StringUtils.str_trim_utf8(ttoken);

        // A return_code below 0 shows return_info, and 0 sends message 10, which m_handler
        // ignores. Any other reply, or a failed request, forwards its status to m_handler.
        Api.getInstance().changetitle(usernamet, ttoken, tpl_id, tpl_title, new HttpClientUtil.NetClientCallback() {
            @Override
            public void execute(int status, String response, List<Cookie> cookies) {
            	if(status==HttpClientUtil.NET_SUCCESS){
	                System.out.println(response);
	                JSONObject obj=JSON.parseObject(response);
	
	                int return_code = Integer.parseInt(obj.getString("return_code"));
	                final String return_info = obj.getString("return_info");

	                if (return_code<0){
	                    m_handler.post(new Runnable() {
	                        @Override
	                        public void run() {
	        					UIHelper.ToastMessage(getActivity(),return_info);
	                        }
	                    });
	                    return;
	                }
	                
	                Message msg = new Message();
	                if (return_code == 0){
	                    msg.what = 10;
	                  
	                    m_handler.sendMessage(msg);
	                    return;
	                } 
            	}
          	// Reached for a failed request and for a successful one whose return_code is above 0.
          	m_handler.sendEmptyMessage(status);
            }
        });
    }
}
