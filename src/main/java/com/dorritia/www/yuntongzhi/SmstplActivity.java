/*
 * Shows the user's SMS templates loaded from the server and lets the user add, edit, delete and,
 * in selection mode, pick one. smstpl() loads the list, and its callback forwards each outcome as
 * a message to m_handler. The handler rebuilds the shared list and adapter and also handles codes
 * 700 (open the edit screen) and 800 (confirm a delete). m_handler is passed to the adapter. The
 * add and edit screens return the changed template through onActivityResult, which patches the
 * same list in place and refreshes the adapter. In selection mode, set by the select_sms_tpl
 * extra, tapping an approved template returns its id and content through returnforward().
 */
package com.dorritia.www.yuntongzhi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dorritia.www.yuntongzhi.adapter.SmstplAdapter;
import com.dorritia.www.yuntongzhi.bean.Smstpl;
import com.dorritia.www.yuntongzhi.net.Api;
import com.dorritia.www.yuntongzhi.net.HttpClientUtil;
import com.dorritia.www.yuntongzhi.util.PreferenceUtils;
import com.dorritia.www.yuntongzhi.util.StringUtils;
import com.dorritia.www.yuntongzhi.util.UIHelper;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;

import org.json.JSONException;

public class SmstplActivity extends Activity implements
        View.OnClickListener,SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

    private Context context;
    Dialog dlg;
    SmstplAdapter mAdapter;
    private List<Smstpl> list;

    private TextView headtext;
    private ListView listview;

    /**
     * These request codes let onActivityResult tell an add result from an edit result.
     */
    private final int Add= 1;
    private final int Modify = 2;


    /**
     * The flag is static, so all instances share it. initview() sets it again from the intent each
     * time the screen is created.
     */
    private static Boolean select_sms_tpl = false;
    public static int state1 = 0;


    private SwipeRefreshLayout refresh_container;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For an add result, the returned JSON is parsed into a new Smstpl and appended to the end
        // of the list.
        if (requestCode == Add) {
            if (data != null) {
                String res = data.getStringExtra("result");
                if (res != "") {
                    JSONObject obj = JSON.parseObject(res);
                    try {
                        Smstpl sl = smstplparse(obj);
                        list.add(sl);
                        mAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        } else if (requestCode == Modify) {
            // For an edit result, the entry with the same id is removed and the updated one is
            // appended. An edited template therefore moves to the end, and if no id matches, the
            // result is simply added.
            if (data != null) {
                String res = data.getStringExtra("result");
                JSONObject obj = JSON.parseObject(res);
                try {
                    Smstpl sl = smstplparse(obj);
                    for (int i=0;i<list.size();i++){
                        if(list.get(i).getId().equals(sl.getId())){
                            list.remove(list.get(i));
                            // The loop stops at the first match, so it never keeps indexing after
                            // the list has shrunk.
                            break;
                        }
                    }
                    list.add(sl);
                    mAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smstpl);
        initview();
        // The first load runs after the list and views exist, because handler case 0 fills both.
        smstpl();
    }

    private void initview() {
        context = SmstplActivity.this;

        PreferenceUtils.getInstance(context);

        // The caller turns on selection mode with this boolean extra. Without it, the screen only
        // manages templates.
        select_sms_tpl=getIntent().getBooleanExtra("select_sms_tpl",false);

        list = new ArrayList<Smstpl>();
        headtext = (TextView) findViewById(R.id.headtext);
        headtext.setText("短信模板");
        refresh_container=(SwipeRefreshLayout)findViewById(R.id.refresh_container);
        listview = (ListView) findViewById(R.id.listview);
        findViewById(R.id.headimg).setOnClickListener(this);
        findViewById(R.id.add_btn).setOnClickListener(this);
        listview.setOnItemClickListener(this);
        refresh_container.setOnRefreshListener(this);

    }

    @Override
    public void onClick(android.view.View v) {
        switch (v.getId()) {
            case R.id.headimg:
                select_sms_tpl=false;
                if(select_sms_tpl){
                    returnforward("","");
                }else{
                    finish();
                }
                break;
            case R.id.delbutton:
                // The delete button shows its tag as a toast. This branch runs only for a view
                // that has this activity set as its click listener.
                UIHelper.ToastMessage(context, v.getTag().toString());
                break;
            case R.id.add_btn:
                Intent intent = new Intent();
                intent.setClass(context, SmstplAddActivity.class);
                // onActivityResult reads the created template from the "result" extra of this
                // request.
                startActivityForResult(new Intent(context, SmstplAddActivity.class), Add);
                break;

        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * On back, result 1 is set with empty tpl_id and tpl_content and the screen finishes. The key
     * event is then passed on to the default handling.
     */
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event)   //监听按键动作
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)   //按下返回键
        {
            returnforward("","");
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Loads the templates for the stored username and token. A negative return_code shows
     * return_info in a toast from a posted Runnable. Code 0 sends message 0 with the raw JSON
     * array string under "result", and code 2 sends message 2 to force a new login. A non-success
     * status is forwarded as the message code, which the handler maps to -1, -2 or -3.
     */
    private void smstpl() {
        String usernamet = PreferenceUtils.getPrefString("username", "");
        String ttoken = PreferenceUtils.getPrefString("token", "");
        usernamet = StringUtils.str_trim_utf8(usernamet);
        dlg = Api.createLoadingDialog(context, "连接网络,请稍后");
        dlg.show();
        Api.getInstance().smstpl(usernamet, ttoken, new HttpClientUtil.NetClientCallback() {
            @Override
            public void execute(int status, String response, final List<Cookie> cookies) {
                if (status == HttpClientUtil.NET_SUCCESS) {
                    System.out.println(response);
                    JSONObject obj = JSON.parseObject(response);
                    int return_code = Integer.parseInt(obj.getString("return_code"));
                    final String return_info = obj.getString("return_info");
                    if (return_code < 0) {
                        m_handler.post(new Runnable() {
                            @Override
                            public void run() {
                                dlg.dismiss();
                                UIHelper.ToastMessage(context, return_info);

                            }
                        });
                    } else {
                        Message msg = new Message();
                        if (return_code == 0) {
                            msg.what = 0;
                            Bundle bundle = new Bundle();
                            bundle.putString("result", return_info);
                            msg.setData(bundle);
                            m_handler.sendMessage(msg);
                        } else if (return_code == 2) {
                            msg.what = 2;
                            m_handler.sendMessage(msg);
                        }

                    }
                } else {
                    m_handler.sendEmptyMessage(status);
                }
            }
        });
    }

    /**
     * Every message dismisses dlg first, so dlg must already be assigned. smstpl() assigns it
     * before the first request, and the adapter's messages arrive only after a load.
     */
    private Handler m_handler = new Handler() {
        public void handleMessage(Message msg) {
            dlg.dismiss();
            switch (msg.what) {
                case -1:
                    finish();
                    break;
                //请求失败
                case -2:
                    UIHelper.ToastMessage(context, R.string.net_failed);
                    break;
                //请求超时
                case -3:
                    UIHelper.ToastMessage(context, R.string.net_timeout);
                    break;
                case 0:
                    String res = msg.getData().getString("result");
                    // An empty result means there are no templates. A toast asks the user to add
                    // one, and the list stays as it was.
                    if (res.equals("")) {
                        UIHelper.ToastMessage(context, "没有任何数据，请先添加短信模版");
                        break;
                    }
                    List<Smstpl> data = new ArrayList<Smstpl>();
                    JSONArray js = JSON.parseArray(res);
                    System.out.println(js.size());
                    // Each element is parsed on its own. A JSONException in one element is logged
                    // and skips only that element.
                    for (int i = 0; i < js.size(); i++) {

                        try {
                            Smstpl sl = smstplparse(js.getJSONObject(i));
                            data.add(sl);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    // The list is cleared and refilled, not replaced, because onActivityResult and
                    // case 801 change this same list object. A new adapter is built on it on every
                    // load.
                    list.clear();
                    list.addAll(data);
                    mAdapter = new SmstplAdapter(context,list,m_handler);
    				listview.setAdapter(mAdapter);
                    break;
                case 2:
                    UIHelper.ToastMessage(context, "请重新登录!");
                    UIHelper.showActivity(context, LoginActivity.class);
                    finish();
                    break;
                // The message's bundle becomes the edit screen's extras unchanged. The result
                // comes back with request code Modify.
                case 700:
                    Intent intent = new Intent();
                    intent.putExtras(msg.getData());
                    intent.setClass(context, SmstplEditActivity.class);
                    startActivityForResult(intent, Modify);
                    break;
                // Deletion needs confirmation. Only the positive button calls delmoban() with the
                // id stored under "sendid", and the negative button just closes the dialog.
                case 800:
                    final String delsendid = msg.getData().getString("sendid");
                    new AlertDialog.Builder(context).setTitle("删除后数据不能恢复,确认删除吗?").setIcon(
                            android.R.drawable.ic_dialog_info).setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    delmoban(delsendid);
                                }

                            }).setNegativeButton("返回",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                    break;
                // This arrives only after the server confirms a delete. The id is the one that was
                // passed to delmoban().
                case 801:
                    String id = msg.getData().getString("id");
                    if (id != "") {
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).getId() == id) {
                                list.remove(i);
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                    break;

            }
        }

        ;
    };

    /**
     * Sends the delete request for one template id. A negative return_code closes the screen. Code
     * 0 sends 801 with the same id so the handler can remove the entry locally, code 2 forces a
     * new login, and any other outcome forwards the status.
     */
    private void delmoban(String id) {
        String usernamet = PreferenceUtils.getPrefString("username", "");
        String ttoken = PreferenceUtils.getPrefString("token", "");
        usernamet = StringUtils.str_trim_utf8(usernamet);
        dlg = Api.createLoadingDialog(context, "正在删除,请稍后...");
        dlg.show();
        Api.getInstance().delsmstpl(usernamet, ttoken, id, new HttpClientUtil.NetClientCallback() {
            @Override
            public void execute(int status, String response, List<Cookie> cookies) {
                if (status == HttpClientUtil.NET_SUCCESS) {
                    System.out.println(response);
                    JSONObject obj = JSON.parseObject(response);
                    int return_code = Integer.parseInt(obj.getString("return_code"));
                    String return_info = obj.getString("return_info");
                    if (return_code < 0) {
                        m_handler.post(new Runnable() {
                            @Override
                            public void run() {
                                dlg.dismiss();
                                finish();
                            }
                        });
                    } else {
                        Message msg = new Message();
                        dlg.dismiss();
                        if (return_code == 0) {
                            msg.what = 801;
                            Bundle bundle = new Bundle();
                            bundle.putString("id", id);
                            msg.setData(bundle);
                            m_handler.sendMessage(msg);
                        } else if (return_code == 2) {
                            msg.what = 2;
                            m_handler.sendMessage(msg);
                        } else {
                            m_handler.sendEmptyMessage(status);
                        }

                    }
                } else {
                    m_handler.sendEmptyMessage(status);
                }
            }
        });
    }
    /**
     * Copies the eight template fields from one JSON object into a Smstpl. The initial list and
     * the add and edit results all go through this method, so they rely on the same keys.
     */
    private Smstpl smstplparse(JSONObject obj) throws JSONException {
        Smstpl sl = new Smstpl();
        sl.setId(obj.getString("id"));
        sl.setContent(obj.getString("content"));
        sl.setAdd_time(obj.getString("add_time"));
        sl.setLast_time(obj.getString("last_time"));
        sl.setIs_pass(obj.getString("is_pass"));
        sl.setTotal_num(obj.getString("total_num"));
        sl.setReason(obj.getString("reason"));
        sl.setSignature(obj.getString("signature"));
        return sl;
    }
    /**
     * Returns to the caller with result code 1 and the extras tpl_id and tpl_content, then closes.
     * The callers here pass empty strings when nothing was chosen.
     */
    public void returnforward(String tpl_id,String tpl_content){
        Intent intent = new Intent();
        intent.putExtra("tpl_id",tpl_id );
        intent.putExtra("tpl_content", tpl_content);
        this.setResult(1, intent);
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                              int position, long id) {
        // Outside selection mode, taps do nothing. An is_pass of "1" can be selected, "0" means
        // not yet reviewed, and any other value is treated as rejected.
        if(select_sms_tpl){
            String is_pass_str=mAdapter.getList().get(position).getIs_pass();
            if(is_pass_str.equals("1")){
                returnforward(mAdapter.getList().get(position).getId(),mAdapter.getList().get(position).getContent());
            }else if(is_pass_str.equals("0")){
                UIHelper.ToastMessage(context, "此模板未审核，请联系客服审核！");
            }else{
                UIHelper.ToastMessage(context, "此模板未通过审核，不能提交");
            }
        }
    }

    @Override
    public void onRefresh() {
        smstpl();
        // The pull-to-refresh spinner stops at once, and progress is shown by the loading dialog
        // that smstpl() opens.
        refresh_container.setRefreshing(false);
    }
}
