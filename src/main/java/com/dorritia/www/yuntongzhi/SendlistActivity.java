/*
 * Lists earlier send batches in a PullListView, five per page: pull-to-refresh reloads page 1 and
 * load-more requests the next page. getSendList calls Api.smssendlist and passes the JSON result
 * and page number to m_handler, which replaces the list for page 1 and appends for later pages.
 * SendlistAdapter is given m_handler; a message with what 900 and a "sendid" runs detail, which
 * fetches every number of that batch and returns them as message 800 for display through
 * UIHelper.diag. The list, adapter and dialog fields are shared between the callbacks and the
 * handler.
 */
package com.dorritia.www.yuntongzhi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dorritia.www.yuntongzhi.adapter.SendlistAdapter;
import com.dorritia.www.yuntongzhi.bean.Resend;
import com.dorritia.www.yuntongzhi.bean.SendList;
import com.dorritia.www.yuntongzhi.custom.PullListView;
import com.dorritia.www.yuntongzhi.net.Api;
import com.dorritia.www.yuntongzhi.net.HttpClientUtil;
import com.dorritia.www.yuntongzhi.util.PreferenceUtils;
import com.dorritia.www.yuntongzhi.util.StringUtils;
import com.dorritia.www.yuntongzhi.util.UIHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;

import org.json.JSONException;

public class SendlistActivity extends Activity implements View.OnClickListener,PullListView.IListViewListener{
    private Button headimg = null;
    private TextView headtext = null;
    private SendlistAdapter adapter;
    private List<SendList> list;
    private PullListView listview;
    private String TAG = "SendlistActivity";
    private Context context;
    /**
     * Inflated with no parent in onCreate; only its sms and voice buttons are used, and both open
     * BuyotherActivity.
     */
    private View diag = null;
    Dialog dlg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sendlist);
        initview();
        // This line must follow initview, because initview is where context is assigned.
        diag = LayoutInflater.from(context).inflate(R.layout.diag, null);
        initdiagView();
    }


    private void initview() {
        context = this;
        PreferenceUtils.getInstance(context);
        headimg = (Button) findViewById(R.id.headimg);
        headtext = (TextView) findViewById(R.id.headtext);
        headtext.setText("短信历史");
        list = new ArrayList<SendList>();
        listview = (PullListView)findViewById(R.id.listview);
        listview.setPullRefreshEnable(true);
        listview.setPullLoadEnable(true);
        listview.setListViewListener(this);
        headimg.setOnClickListener(this);
    }

    private void initdiagView(){
        diag.findViewById(R.id.sms_btn).setOnClickListener(this);
        diag.findViewById(R.id.voice_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.headimg:
                this.finish();
                break;
            case R.id.headbutton:
                UIHelper.showActivity(context, BuyotherActivity.class);
                break;
            case R.id.sms_btn:
                UIHelper.showActivity(context, BuyotherActivity.class);
                break;
            case R.id.voice_btn:
                UIHelper.showActivity(context, BuyotherActivity.class);
                break;
        }
    }

    private Handler m_handler = new Handler() {
        public void handleMessage(Message msg) {
            // Codes -1 to -3 are transport failures forwarded by getSendList or detail; here they
            // only end the refresh and load-more indicators.
            switch (msg.what) {
                case -1:
                    listview.stopRefresh();
                    listview.stopLoadMore(true);
                    break;
                case -2:
                    listview.stopRefresh();
                    listview.stopLoadMore(true);
                    break;
                case -3:
                    listview.stopRefresh();
                    listview.stopLoadMore(true);
                    break;
                case 0:
                    String res = msg.getData().getString("res");
                    int pagenum = msg.getData().getInt("pagenum");
                    System.out.println(res);
                    System.out.println(pagenum);
                    // An empty page ends both indicators, and true is passed to stopLoadMore, the
                    // same value used when no further page is expected.
                    if(!res.equals("")){
                        List<SendList> data = new ArrayList<SendList>();;
                        JSONArray js = JSON.parseArray(res);
                        for(int i=0;i<js.size();i++){
                            SendList sl = null;
                            try {
                                sl = parse(js.getJSONObject(i));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            data.add(sl);
                        }

                        // Page 1 replaces the list and installs a new adapter that carries
                        // m_handler; later pages append to the same list and only notify the
                        // existing adapter.
                        if(pagenum == 1){
                            list.clear();
                            list.addAll(data);
                            adapter = new SendlistAdapter(context,list,m_handler);
                            listview.setAdapter(adapter);
                            listview.stopRefresh();
                        }else{
                            list.addAll(data);
                            adapter.notifyDataSetChanged();
                            // A full page of 5 rows means more may follow, so false is passed; a
                            // short page, for example 3 rows, passes true.
                            listview.stopLoadMore(data.size() == 5 ? false : true);
                        }
                    }else{
                        listview.stopRefresh();
                        listview.stopLoadMore(true);
                    }
                    break;
                case 2:
                    UIHelper.ToastMessage(SendlistActivity.this,"请重新登录!");
                    UIHelper.showActivity(SendlistActivity.this, LoginActivity.class);
                    finish();
                    break;
                // A batch id delivered to the handler starts the detail query for that batch.
                case 900:
                    String sendid = msg.getData().getString("sendid");
                    detail(sendid);
                    break;
                // The result of detail comes back under its own code, 800, so it never mixes with
                // the paging results handled under 0.
                case 800:
                    String result = msg.getData().getString("result");
                    if(result.isEmpty()){
                        UIHelper.ToastMessage(context,"暂无详情数据");
                    }else{
                        List<Resend> data = new ArrayList<Resend>();
                        JSONArray js = JSON.parseArray(result);
                        for(int i=0;i<js.size();i++){
                            Resend sl = null;
                            try {
                                sl = Resendparse(js.getJSONObject(i));
                                data.add(sl);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        if(data.size()==0){
                            UIHelper.ToastMessage(context,"没有需要发送的电话号码");
                        }else{
                            // The list is an ArrayList and is passed as Serializable to
                            // UIHelper.diag.
                            UIHelper.diag(context,(Serializable)data);
                        }

                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume loads page 1; later resumes keep the loaded rows and create an adapter
        // only if none exists yet.
        if(list.isEmpty()){
            getSendList(1,5);
        }else{
            if(adapter==null){
                adapter = new SendlistAdapter(context,list,m_handler);
                listview.setAdapter(adapter);
            }
        }
    }

    @Override
    public void onRefresh() {
        getSendList(1,5);
    }

    /**
     * The next page number is derived from the row count: 10 rows give 10 / 5 + 1 = page 3, while
     * 12 rows are not a multiple of 5, so the last page was already short and load-more stops
     * without a request.
     */
    @Override
    public void onLoadMore() {
        int size = list.size();
        if (size % 5 != 0) {
            listview.stopLoadMore(true);
        } else {
            getSendList(size / 5 + 1,5);
        }
    }
    /**
     * pageNum is final because the callback copies it into the message bundle, which lets the
     * handler decide between replacing and appending.
     */
    private void getSendList(final int pageNum, int pageSize){
        String usernamet = PreferenceUtils.getPrefString("username","");
        String ttoken = PreferenceUtils.getPrefString("token", "");
        usernamet = StringUtils.str_trim_utf8(usernamet);
        Api.getInstance().smssendlist(usernamet, ttoken, pageNum, new HttpClientUtil.NetClientCallback() {
            @Override
            public void execute(final int status, final String response, java.util.List<Cookie> cookies) {
                if (status == HttpClientUtil.NET_SUCCESS) {
                    System.out.println(response);
                    JSONObject obj = JSON.parseObject(response);
                    final int return_code = Integer.parseInt(obj.getString("return_code"));
                    final String return_info = obj.getString("return_info");
                    // Server-side errors show return_info and end both indicators directly on the
                    // handler's thread.
                    if (return_code < 0) {
                        m_handler.post(new Runnable() {
                            @Override
                            public void run () {
                                System.out.println(return_info);
                                UIHelper.ToastMessage(SendlistActivity.this, return_info);
                                listview.stopRefresh();
                                listview.stopLoadMore(true);
                            }
                        });
                    } else {
                        // Code 0 carries the page's JSON array string together with the page
                        // number; code 2 sends the user back to LoginActivity.
                        Message msg = new Message();
                        if(return_code == 0){
                            msg.what = 0;
                            Bundle bundle = new Bundle();
                            bundle.putString("res",return_info);
                            bundle.putInt("pagenum",pageNum);
                            msg.setData(bundle);
                            m_handler.sendMessage(msg);
                        }else if (return_code == 2) {
                            msg.what = 2;
                            m_handler.sendMessage(msg);
                        }
                    }
                }else {
                    m_handler.sendEmptyMessage(status);
                }
            }
        });
    }

    /**
     * Copies nine fields into SendList exactly as the strings they arrive as, with no conversion.
     */
    private SendList parse(JSONObject obj) throws JSONException {
        SendList sl = new SendList();
        sl.setstype(obj.getString("stype"));
        sl.setsend_count(obj.getString("send_count"));
        sl.setfee_count(obj.getString("fee_count"));
        sl.setAdd_time(obj.getString("add_time"));
        sl.setcontent(obj.getString("content"));
        sl.setIs_clock(obj.getString("is_clock"));
        sl.setClock_time(obj.getString("clock_time"));
        sl.setStatus(obj.getString("status"));
        sl.setId(obj.getString("id"));
        return sl;
    }

    /**
     * Builds one detail row just as SenddetailActivity does: the status is parsed to an int and
     * state is always true.
     */
    private Resend Resendparse(JSONObject obj) throws JSONException {
        Resend sl = new Resend();
        sl.setMobile(obj.getString("mobile"));
        sl.setStatus(Integer.parseInt(obj.getString("status")));
        sl.setState(true);
        return sl;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Queries one batch with empty status and number filters, and passes the rows to the handler
     * as code 800.
     */
    private void detail(String sendidstr){
        dlg = Api.createLoadingDialog(this, "连接网络,请稍后");
        dlg.show();
        String usernamet = PreferenceUtils.getPrefString("username", "");
        String ttoken = PreferenceUtils.getPrefString("token", "");
        usernamet = StringUtils.str_trim_utf8(usernamet);
        String mobilestr = "";
        String statusstr = "";
        Api.getInstance().queryDetailList(usernamet, ttoken, sendidstr, statusstr, mobilestr, new HttpClientUtil.NetClientCallback() {
            @Override
            public void execute(int status, final String response, List<Cookie> cookies) {
                if (status == HttpClientUtil.NET_SUCCESS) {
                    System.out.println(response);
                    JSONObject obj = JSON.parseObject(response);
                    final int return_code = Integer.parseInt(obj.getString("return_code"));
                    final String return_info = obj.getString("return_info");
                    if (return_code < 0) {
                        m_handler.post(new Runnable() {
                            @Override
                            public void run () {
                                dlg.dismiss();
                                System.out.println(return_info);
                                UIHelper.ToastMessage(context, return_info);
                            }
                        });
                    } else {
                        Message msg = new Message();
                        dlg.dismiss();
                        if(return_code == 0){
                            msg.what = 800;
                            Bundle bundle = new Bundle();
                            bundle.putString("result",return_info);
                            msg.setData(bundle);
                            m_handler.sendMessage(msg);
                        }else if (return_code == 2) {
                            msg.what = 2;
                            m_handler.sendMessage(msg);
                        }
                    }
                }else {
                    // The dialog is dismissed before the failure is forwarded, because the
                    // handler's failure cases do not touch dlg.
                    dlg.dismiss();
                    m_handler.sendEmptyMessage(status);
                }
            }
        });
    }
}
