/*
 * Lets the user browse voice templates on two swipeable pages: recorded sounds on the first and
 * text-to-speech texts on the second. A RadioGroup acts as the tab bar and is kept in step with
 * the pager. getTemplets() runs on create and on pull-to-refresh, posting the stored credentials
 * to Api. The response is split by stype into the list and listTts fields, and m_handler then
 * hands both to the fragments. It also saves the sound list and downloads any sound file not yet
 * on disk, on a background thread. Key presses go to the fragment of the visible page first.
 */
package com.dorritia.www.yuntongzhi;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.dorritia.www.yuntongzhi.adapter.ViewPagerFragmentAdapter;
import com.dorritia.www.yuntongzhi.bean.Sound;
import com.dorritia.www.yuntongzhi.bean.Txt;
import com.dorritia.www.yuntongzhi.fragment.SoundTempletFragment;
import com.dorritia.www.yuntongzhi.fragment.TxtTempletFragment;
import com.dorritia.www.yuntongzhi.net.Api;
import com.dorritia.www.yuntongzhi.net.HttpClientUtil;
import com.dorritia.www.yuntongzhi.util.MediaUtils;
import com.dorritia.www.yuntongzhi.util.SimpleHASH;
import com.dorritia.www.yuntongzhi.util.StringUtils;
import com.dorritia.www.yuntongzhi.util.UIHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;

public class VoicetplActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener, SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout refresh_container;
    /**
     * Created once here; their order in the pager list fixes the sound page at index 0 and the
     * text page at 1, which onKeyDown and the tab logic rely on.
     */
    private SoundTempletFragment fragmentSound;
    private TxtTempletFragment fragmentTxt;

    private ViewPager viewPager;
    private ViewPagerFragmentAdapter adapter;

    private RadioButton button1;
    private RadioButton button2;
    private Button headimg = null;
    private TextView headtext = null;
    private Button headbutton = null;

    /**
     * Filled in the network callback and read in m_handler case 0. list holds sound templates and
     * listTts holds text ones. Each load fills new lists, so the adapters showing the old ones are
     * not changed off the main thread.
     */
    private List<Sound> list = new ArrayList<Sound>();
    private List<Txt> listTts = new ArrayList<Txt>();



    /**
     * Shown in onCreate before the first load; m_handler dismisses it on every message, even when
     * it is not showing.
     */
    Dialog dlg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.voicetpl);
        headimg = (Button) findViewById(R.id.headimg);
        headtext = (TextView) findViewById(R.id.headtext);
        headbutton = (Button) findViewById(R.id.headbutton);
        headimg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        headtext.setText("请选择语音模板");
        headbutton.setVisibility(View.VISIBLE);
        headbutton.setText("语音说明");
        headbutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                UIHelper.showActivity(VoicetplActivity.this, SoundNoteActivity.class);
            }
        });
        refresh_container = (SwipeRefreshLayout) findViewById(R.id.refresh_container);
        refresh_container.setOnRefreshListener(this);

        fragmentSound = new SoundTempletFragment();
        fragmentTxt = new TxtTempletFragment();

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // Swiping checks the matching radio button. The isChecked guards, with the matching check
        // in onCheckedChanged, stop the two listeners from calling each other in a loop.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                switch (position){
                    case 0:
                        if (!button1.isChecked()){
                            button1.setChecked(true);
                        }

                        // The selected tab gets a white background and the other one the secondary
                        // background colour.
                        button1.setBackgroundColor(getResources().getColor(R.color.white));
                        button2.setBackgroundColor(getResources().getColor(R.color.secondary_bg_color));
                        break;
                    case 1:
                        if (!button2.isChecked()){
                            button2.setChecked(true);
                        }

                        button1.setBackgroundColor(getResources().getColor(R.color.secondary_bg_color));
                        button2.setBackgroundColor(getResources().getColor(R.color.white));
                        break;
                    default:
                        break;
                }
            }
        });

        // This local list of page fragments shadows the sound list field of the same name.
        List<Fragment> list = new ArrayList<>();
        list.add(fragmentSound);
        list.add(fragmentTxt);

        adapter = new ViewPagerFragmentAdapter(getSupportFragmentManager(), list);
        viewPager.setAdapter(adapter);

        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
        radioGroup.setOnCheckedChangeListener(this);
        button1 = (RadioButton) findViewById(R.id.radiobutton1);
        button2 = (RadioButton) findViewById(R.id.radiobutton2);

        // The dialog is shown only for the first load; onRefresh reloads without it.
        dlg = Api.createLoadingDialog(this, "连接网络,请稍后");
        dlg.show();
        new ArrayList<>();
        getTemplets();
    }

    /**
     * The fragment of the visible page handles the key first; returning true consumes the event,
     * otherwise default Activity handling applies, such as finishing on back.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(viewPager.getCurrentItem() == 0 && fragmentSound.onKeyDown(keyCode, event)){
            return true;
        }
        if (viewPager.getCurrentItem() == 1 && fragmentTxt.onKeyDown(keyCode, event)){
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //切换tab
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The getCurrentItem checks skip setCurrentItem when the check came from a swipe that
        // already moved the pager.
        if(checkedId == R.id.radiobutton1){
            if (viewPager.getCurrentItem() != 0){
                viewPager.setCurrentItem(0);
            }
        }else if(checkedId == R.id.radiobutton2){
            if (viewPager.getCurrentItem() != 1){
                viewPager.setCurrentItem(1);
            }
        }
    }

    /**
     * Requests the template list and turns the reply into a message for m_handler. Negative codes
     * are shown as a toast, and transport failures are forwarded by status.
     */
    private void getTemplets() {
        // Reads credentials from the "user_set" preferences in private mode. Both values are
        // trimmed before sending.
        SharedPreferences userset = this.getSharedPreferences("user_set",
                MODE_PRIVATE);
        String usernamet = userset.getString("username", "");
        String ttoken = userset.getString("token", "");
        usernamet = StringUtils.str_trim_utf8(usernamet);
        ttoken = StringUtils.str_trim_utf8(ttoken);

        Api.getInstance().voice_tpl(usernamet, ttoken, "0", new HttpClientUtil.NetClientCallback() {

            @Override
            public void execute(int status, String response, List<Cookie> cookies) {
                if (status == HttpClientUtil.NET_SUCCESS) {
                    Log.d("tag", response + "");
                    JSONObject obj = JSON.parseObject(response);
                    // A negative return_code carries the server's error text in return_info, shown
                    // as a toast on the handler's thread.
                    int return_code = Integer.parseInt(obj.getString("return_code"));
                    final String return_info = obj.getString("return_info");
                    if (return_code < 0) {
                        VoicetplActivity.this.m_handler.post(new Runnable() {
                            @Override
                            public void run() {
                                dlg.dismiss();
                                UIHelper.ToastMessage(VoicetplActivity.this, return_info);
                            }
                        });
                    } else {
                        Message msg = m_handler.obtainMessage();
                        // what 0 is sent even when the array is empty. In that case list and
                        // listTts are not replaced, and the handler shows the lists from the
                        // previous load again.
                        if (return_code == 0 && return_info.length() > 0) {
                            msg.what = 0;

                            JSONArray dataArr = JSON.parseArray(return_info);
                            if (dataArr == null || dataArr.size() <= 0) {
                            } else {
                                Gson gson = new Gson();
                                list = new ArrayList<Sound>();
                                listTts = new ArrayList<Txt>();
                                for (int i = 0; i < dataArr .size(); i ++){
                                    JSONObject tmp = dataArr.getJSONObject(i);
                                    // Each element goes through its JSON string into Gson to build
                                    // a Sound. stype then decides whether it stays a sound or
                                    // becomes a Txt.
                                    Sound sound = gson.fromJson(tmp.toString(),Sound.class);
                                    if (sound.getStype() == Sound.STYPE_SOUND){
                                        // The file name is the MD5 of content, which is also the
                                        // URL downloaded later, so the same URL always maps to the
                                        // same local file. A file already on disk is not
                                        // downloaded again.
                                        String localPath = MediaUtils.localFilePathWithName(SimpleHASH
                                                .md5(sound.getContent()));
                                        sound.setLocalPath(localPath);

                                        // The duration comes from the element's total_num field.
                                        sound.setDuration(tmp.getIntValue("total_num"));
                                        list.add(sound);
                                    }else {
                                        // Any stype other than STYPE_SOUND is turned into a Txt
                                        // through Txt.fromSound.
                                        Txt txt = Txt.fromSound(sound);
                                        listTts.add(txt);
                                    }
                                }
                            }
                            m_handler.sendMessage(msg);
                        } else {
                            // Code 0 with an empty return_info, or any code other than 1 and 2,
                            // sends no message. Code 1 reaches m_handler only to dismiss the
                            // dialog.
                            dlg.dismiss();
                            if (return_code == 1) {
                                msg.what = 1;
                                dlg.dismiss();
                                m_handler.sendMessage(msg);
                            } else if (return_code == 2) {// 重新登录

                                msg.what = 2;
                                dlg.dismiss();
                                m_handler.sendMessage(msg);
                            }
                        }
                    }
                } else {
                    // A transport failure forwards its status as msg.what: -2 and -3 show a toast,
                    // and -1 ends the activity.
                    m_handler.sendEmptyMessage(status);
                }
            }
        });
    }

    /**
     * Applies load results on the thread that created it. Case 0 reads the list and listTts fields
     * that the callback just replaced.
     */
    private Handler m_handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            dlg.dismiss();
            switch (msg.what) {
                case -2:
                    UIHelper.ToastMessage(VoicetplActivity.this, R.string.net_failed);
                    break;
                case -3:
                    UIHelper.ToastMessage(VoicetplActivity.this, R.string.net_timeout);
                    break;
                case -1:
                    // Result code 1 tells the caller this screen closed on status -1.
                    setResult(1);
                    finish();
                    break;
                case 0:
                    //找出尚未下载到本地的录音
                    List<Sound> downList = new ArrayList<>();
                    // Only sounds whose local file is missing are queued; downloads run in the
                    // background, so the lists below reach the fragments before the files exist.
                    for (Sound s : list){
                        File f = new File(s.getLocalPath());
                        if (!f.exists()){
                            downList.add(s);
                        }
                    }
                    //下载录音
                    downLoadSounds(downList);
                    dlg.dismiss();
                    // 保存录音列表
                    MediaUtils.saveMedias(VoicetplActivity.this, list);
                    fragmentSound.setSoundList(list);
                    fragmentTxt.setTxtList(listTts);
                    break;
                case 2:// 重新登录
                    UIHelper.ToastMessage(VoicetplActivity.this, "请重新登录!");
                    UIHelper.showActivity(VoicetplActivity.this, LoginActivity.class);
                    finish();
                    break;
            }
        }
    };

    //下载录音
    private void downLoadSounds(List<Sound> list){
        // An empty or null list returns without starting a thread.
        if (list == null || list.size() == 0){
            return;
        }
        // One thread downloads the queued sounds one after another in list order.
        new Thread(){
            public void run() {
                for (Sound sound : list){
                    downLoadSound(sound.getLocalPath(), sound.getContent());
                }
            }
        }.start();
    }

    /**
     * Streams httpPath into localPath through a 1 MiB buffer, overwriting any existing file. An
     * IOException is logged and the partial file removed, and the next sound in the loop still runs.
     */
    private void downLoadSound(String localPath, String httpPath){
        try {
            URL url = new URL(httpPath);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.connect();
            InputStream ins = conn.getInputStream();
            File f = new File(localPath);
            FileOutputStream fos = new FileOutputStream(f);
            int len;
            byte[] buffer = new byte[1024*1024];
            while ((len = ins.read(buffer)) != -1){
                fos.write(buffer,0,len);
            }
            ins.close();
            fos.flush();
            fos.close();
        }catch (IOException e){
            Log.e("downLoadSound",e+"");
            new File(localPath).delete();
        }

    }

    /**
     * The refresh indicator is cleared at once, not when the load ends; the new lists arrive later
     * through m_handler.
     */
    @Override
    public void onRefresh() {
        getTemplets();
        refresh_container.setRefreshing(false);
    }
}
