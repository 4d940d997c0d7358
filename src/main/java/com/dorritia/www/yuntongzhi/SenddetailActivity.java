/*
 * Shows the per-number delivery results of one send batch, whose id comes from the "sendid" intent
 * extra. onCreate reads that id, sets up the views and runs a first query when the id is
 * non-empty; the search button repeats the query with the typed number filter and the chosen
 * status label. detail shows a loading dialog and calls Api.queryDetailList, and its callback
 * passes every outcome to m_handler, either as a posted Runnable or as a Message whose what field
 * encodes the result. handleMessage turns the returned JSON array into Resend rows for the
 * ListView. The spinner listener, detail and the handler share spinnergridstr.
 */
package com.dorritia.www.yuntongzhi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dorritia.www.yuntongzhi.adapter.ResendAdapter;
import com.dorritia.www.yuntongzhi.bean.Resend;
import com.dorritia.www.yuntongzhi.custom.ClearEditText;
import com.dorritia.www.yuntongzhi.net.Api;
import com.dorritia.www.yuntongzhi.net.HttpClientUtil;
import com.dorritia.www.yuntongzhi.util.PreferenceUtils;
import com.dorritia.www.yuntongzhi.util.StringUtils;
import com.dorritia.www.yuntongzhi.util.UIHelper;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;

import org.json.JSONException;

public class SenddetailActivity extends Activity implements View.OnClickListener {
    /**
     * Spinner labels; SpinnerSelectedListener maps a position back to one of these strings, and
     * StringUtils.getstatus turns the label into the status value sent with the query.
     */
    private static String[] status = new String[]{"全部状态","发送成功","发送失败","未返回状态"};
    private Button headimg = null;
    private TextView headtext = null;
    private ResendAdapter mAdapter;
    private List<Resend> list;
    private ListView listview;
    private ClearEditText mobile = null;
    private ArrayAdapter<String> adapter;
    private TextView notetv = null;
    Dialog dlg;
    /**
     * Starts as the first label, so a query made before any spinner selection still has a status;
     * it also prefixes the text shown in notetv.
     */
    private String spinnergridstr = "全部状态";
    private Spinner spinner = null;
    /**
     * Batch id taken from the launching intent; it is null when the extra is absent, which
     * onCreate checks before querying.
     */
    private String sendid = "";
    private Context context = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.senddetail);
        sendid = getIntent().getStringExtra("sendid");
        initview();
        // With no batch id the first automatic query is skipped.
        if(sendid != null && !sendid.equals("")){
            detail(sendid);
        }
    }


    private void initview() {
        context = this;
        // The return value is not kept; the call comes before the PreferenceUtils.getPrefString
        // reads made in detail.
        PreferenceUtils.getInstance(context);
        headimg = (Button) findViewById(R.id.headimg);
        headtext = (TextView) findViewById(R.id.headtext);
        headtext.setText("短信历史");
        listview = (ListView) findViewById(R.id.listview);
        mobile = (ClearEditText) findViewById(R.id.mobile);
        notetv = (TextView) findViewById(R.id.notetextview);
        notetv.setText(spinnergridstr + "号码");

        spinner = (Spinner) findViewById(R.id.spinnergrid);
        adapter = new ArrayAdapter<String>(this,
                R.layout.spinner_item, status);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setVisibility(View.VISIBLE);
        // The listener only records the chosen label, so changing the spinner does not query by
        // itself; the search button must be pressed.
        spinner.setOnItemSelectedListener(new SpinnerSelectedListener());
        list = new ArrayList<Resend>();
        headimg.setOnClickListener(this);
        findViewById(R.id.btn_search).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.headimg:
                this.finish();
                break;
            case R.id.btn_search:
                detail(sendid);
                break;
            default:
                break;
        }

    }

    class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes status directly because the adapter was built from that same
            // array.
            spinnergridstr = status[position];
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    private void detail(String sendidstr){
        // The dialog is kept in a field because both the callback and the handler dismiss it.
        dlg = Api.createLoadingDialog(this, "连接网络,请稍后");
        dlg.show();
        String usernamet = PreferenceUtils.getPrefString("username", "");
        String ttoken = PreferenceUtils.getPrefString("token", "");
        usernamet = StringUtils.str_trim_utf8(usernamet);
        String mobilestr = mobile.getText().toString();
        // The status label is converted for the request, while the number filter is sent exactly
        // as typed and may be empty.
        String statusstr = StringUtils.getstatus(spinnergridstr);
        notetv.setText(spinnergridstr);
        Api.getInstance().queryDetailList(usernamet, ttoken, sendidstr, statusstr, mobilestr, new HttpClientUtil.NetClientCallback() {
            @Override
            public void execute(int status, final String response, List<Cookie> cookies) {
                if (status == HttpClientUtil.NET_SUCCESS) {
                    System.out.println(response);
                    JSONObject obj = JSON.parseObject(response);
                    final int return_code = Integer.parseInt(obj.getString("return_code"));
                    final String return_info = obj.getString("return_info");
                    // For a negative return_code the server's return_info text is shown as a
                    // toast; no message code is needed, so a Runnable is posted.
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
                        // The dialog is dismissed here for every non-negative code; only code 0 (a
                        // JSON array string in return_info) and code 2 produce a message, and any
                        // other code shows nothing.
                        Message msg = new Message();
                        dlg.dismiss();
                        if(return_code == 0){
                            msg.what = 0;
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
                    // The failed transport status becomes the message code: the handler closes the
                    // activity for -1 and shows a toast for -2 (network failure) and -3 (timeout).
                    m_handler.sendEmptyMessage(status);
                }
            }
        });
    }

    private Handler m_handler = new Handler() {
        public void handleMessage(Message msg) {
            dlg.dismiss();
            switch (msg.what) {
                case -1:
                    finish();
                    break;
                case -2:
                    UIHelper.ToastMessage(context, R.string.net_failed);
                    break;
                case -3:
                    UIHelper.ToastMessage(context, R.string.net_timeout);
                    break;
                case 0:
                    String result = msg.getData().getString("result");
                    // An empty result clears the list by removing the adapter rather than showing
                    // an empty one.
                    if(result.equals("")){
                        UIHelper.ToastMessage(context,"没有任何数据");
                        listview.setAdapter(null);
                    }else{
                        List<Resend> data = new ArrayList<Resend>();;
                        JSONArray js = JSON.parseArray(result);
                        // A row whose parse throws JSONException is skipped, so the shown count
                        // covers only the rows that parsed.
                        for(int i=0;i<js.size();i++){
                            Resend sl = null;
                            try {
                                sl = Resendparse(js.getJSONObject(i));
                                data.add(sl);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                        // The list is cleared and refilled, and a new adapter is built, so each
                        // search replaces the previous results instead of adding to them.
                        list.clear();
                        list.addAll(data);
                        mAdapter = new ResendAdapter(context,list);
                        mAdapter.notifyDataSetChanged();
                        listview.setAdapter(mAdapter);
                        // With three parsed rows under the label "发送成功", the text becomes "发送成功
                        // 总共 3 条数据".
                        notetv.setText(spinnergridstr + "   总共 " + mAdapter.getCount() + " 条数据");
                    }
                    dlg.dismiss();
                    break;
                case 2:
                    UIHelper.ToastMessage(context,"请重新登录!");
                    UIHelper.showActivity(context, LoginActivity.class);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Builds one row from the mobile and status fields; status arrives as a string and is parsed
     * to an int, and state is set to true for every row.
     */
    private Resend Resendparse(JSONObject obj) throws JSONException {
        Resend sl = new Resend();
        sl.setMobile(obj.getString("mobile"));
        sl.setStatus(Integer.parseInt(obj.getString("status")));
        sl.setState(true);
        return sl;
    }
}
