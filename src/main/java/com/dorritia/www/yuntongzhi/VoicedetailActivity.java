/*
 * Shows per-number call results for a group call, fetched from the server for a chosen date range,
 * call status and mobile filter, in a list with a count line. onCreate wires the views and then
 * runs detail() once for today. Each tap on the search button runs it again. detail() shows a
 * loading dialog, builds the request from the preference credentials and the current filter
 * widgets, and calls Api. Its callback hands results to m_handler, which fills the shared list and
 * note text on the thread that created the handler. spinnergridstr is written by the spinner
 * listener and read both when the request is built and when the result is shown.
 */
package com.dorritia.www.yuntongzhi;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dorritia.www.yuntongzhi.adapter.VoiceResendAdapter;
import com.dorritia.www.yuntongzhi.bean.VoiceResend;
import com.dorritia.www.yuntongzhi.custom.ClearEditText;
import com.dorritia.www.yuntongzhi.net.Api;
import com.dorritia.www.yuntongzhi.net.HttpClientUtil;
import com.dorritia.www.yuntongzhi.util.DateUtils;
import com.dorritia.www.yuntongzhi.util.PreferenceUtils;
import com.dorritia.www.yuntongzhi.util.StringUtils;
import com.dorritia.www.yuntongzhi.util.UIHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.Cookie;

import org.json.JSONException;

public class VoicedetailActivity extends Activity implements View.OnClickListener {

    private Button headimg = null;
    private TextView headtext = null;
    private Button headbutton = null;
    private ClearEditText mobile = null;
    private TextView notetv = null;
    private String spinnergridstr = "全部状态";

    private VoiceResendAdapter mAdapter;
    private List<VoiceResend> list;
    private ListView listview;
    private Spinner spinner = null;

    private Button fromdate = null;
    private Button todate = null;

    private final static int FROM_DATE_DIALOG = 0;
    private final static int TO_DATE_DIALOG = 1;

    private ArrayAdapter<String> adapter;

    private static String[] status = {"全部状态", "已接通", "未接通","拨打中"};

    private Context context = null;

    Dialog dlg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail);
        initview();
        detail();
    }

    private void initview() {
        context = this;
        // Runs before detail() reads credentials through PreferenceUtils's static getPrefString
        // calls.
        PreferenceUtils.getInstance(context);
        headimg = (Button) findViewById(R.id.headimg);
        headtext = (TextView) findViewById(R.id.headtext);
        headbutton = (Button) findViewById(R.id.headbutton);
        headtext.setText("群呼详情");
        headbutton.setText("补发  ");
        headbutton.setVisibility(View.VISIBLE);

        listview = (ListView) findViewById(R.id.listview);
        mobile = (ClearEditText) findViewById(R.id.mobile);

        notetv = (TextView) findViewById(R.id.notetextview);
        // Initial label only; detail() overwrites it with the bare status text, and a result then
        // adds the row count.
        notetv.setText(spinnergridstr + "号码");

        fromdate = (Button) findViewById(R.id.fromdate);
        todate = (Button) findViewById(R.id.todate);
        // Both dates start as today, so the first query that onCreate runs covers only the current
        // day.
        fromdate.setText(DateUtils.getCurrentDate());
        todate.setText(DateUtils.getCurrentDate());

        list = new ArrayList<VoiceResend>();

        spinner = (Spinner) findViewById(R.id.spinnergrid);
        // 将可选内容与ArrayAdapter连接起来
        adapter = new ArrayAdapter<String>(this, R.layout.spinner_item,
                status);
        // 设置下拉列表的风格
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // 将adapter 添加到spinner中
        spinner.setAdapter(adapter);
        spinner.setVisibility(View.VISIBLE);

        // Picking a status only updates spinnergridstr; the list is not re-queried until search is
        // tapped.
        spinner.setOnItemSelectedListener(new SpinnerSelectedListener());

        headimg.setOnClickListener(this);
        findViewById(R.id.btn_search).setOnClickListener(this);
        fromdate.setOnClickListener(this);
        todate.setOnClickListener(this);
        headbutton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.fromdate:
                showDatePickerDialog(FROM_DATE_DIALOG);
                break;
            case R.id.todate:
                showDatePickerDialog(TO_DATE_DIALOG);
                break;
            case R.id.btn_search:
                detail();
                break;
            case R.id.headimg:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Builds one query from the stored username and token, the mobile text, the status code and
     * the two date labels. The result comes back through the callback, which routes it to
     * m_handler. The loading dialog is shown first and dismissed on every path the callback
     * reports.
     */
    private void detail() {
        dlg = Api.createLoadingDialog(this, "连接网络,请稍后");
        dlg.show();
        String usernamet = PreferenceUtils.getPrefString("username", "");
        String ttoken = PreferenceUtils.getPrefString("token", "");
        // Only the username is trimmed; the token is sent as stored.
        usernamet = StringUtils.str_trim_utf8(usernamet);
        String mobilestr = mobile.getText().toString();
        // Turns the spinner label into the server's status code, e.g. "未接通" becomes "2".
        String statusstr = getstatus(spinnergridstr);
        String fromdatestr = fromdate.getText().toString();
        String todatestr = todate.getText().toString();
        // Fallback for a blank label; initview always fills both buttons, so this only applies if
        // a label is cleared.
        if (fromdatestr.equals(""))
            fromdatestr = DateUtils.getCurrentDate();
        if (todatestr.equals(""))
            todatestr = DateUtils.getCurrentDate();
        // Drops the old count from the note until the new result replaces it.
        notetv.setText(spinnergridstr);

        Api.getInstance().fromtovoicedetail(usernamet, ttoken, fromdatestr, todatestr, statusstr, mobilestr, new HttpClientUtil.NetClientCallback() {


            @Override
            public void execute(int status, String response, List<Cookie> cookies) {
                if (status == HttpClientUtil.NET_SUCCESS) {
                    System.out.println(response);
                    JSONObject obj = JSON.parseObject(response);
                    // return_code arrives as a string and is parsed to int; a negative value means
                    // the server rejected the request, and return_info holds its message.
                    int return_code = Integer.parseInt(obj.getString("return_code"));
                    final String return_info = obj.getString("return_info");
                    if (return_code < 0) {
                        // Runs on the handler's thread because it dismisses the dialog and shows a
                        // toast.
                        VoicedetailActivity.this.m_handler.post(new Runnable() {
                            @Override
                            public void run() {
                                dlg.dismiss();
                                System.out.println(return_info);
                                UIHelper.ToastMessage(context, return_info);
                            }
                        });
                    } else {
                        // Only codes 0 (data) and 2 (login required) send a message; any other
                        // non-negative code just dismisses the dialog here.
                        Message msg = new Message();
                        dlg.dismiss();
                        if (return_code == 0) {// 成功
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
                    // A transport failure forwards its status as msg.what; m_handler acts on -1,
                    // -2 and -3.
                    m_handler.sendEmptyMessage(status);
                }
            }
        });
    }

    /**
     * Receives results from detail()'s callback and applies them to the views. It dismisses the
     * dialog before it acts on any code.
     */
    private Handler m_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dlg.dismiss();
            switch (msg.what) {
                case -2:
                    UIHelper.ToastMessage(context, R.string.net_failed);
                    break;
                case -3:
                    UIHelper.ToastMessage(context, R.string.net_timeout);
                    break;
                case -1:
                    finish();
                    break;
                case 0:// 群呼管理获取结果
                    String result = msg.getData().getString("result");
                    // An empty return_info means no rows: a toast is shown and the list view is
                    // emptied.
                    if (result.equals("")) {
                        UIHelper.ToastMessage(context, "没有任何数据");
                        listview.setAdapter(null);
                    } else {
                        List<VoiceResend> data = new ArrayList<VoiceResend>();
                        JSONArray js = JSON.parseArray(result);
                        // Each array element becomes one VoiceResend; an element whose parse
                        // throws JSONException is skipped and the rest still load.
                        for (int i = 0; i < js.size(); i++) {
                            try {
                                VoiceResend sl = voiceresendparse(js.getJSONObject(i));
                                data.add(sl);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // The same list instance is cleared and refilled, and a new adapter over
                        // it is set on the view each time.
                        list.clear();
                        list.addAll(data);
                        mAdapter = new VoiceResendAdapter(context, list);
                        mAdapter.notifyDataSetChanged();
                        listview.setAdapter(mAdapter);
                        // For example, 12 connected rows show "已接通   总共 12 条数据".
                        notetv.setText(spinnergridstr + "   总共 " + mAdapter.getCount() + " 条数据");
                    }
                    dlg.dismiss();
                    break;
                // Code 2 opens the login screen and closes this one.
                case 2:// 重新登录
                    UIHelper.ToastMessage(context, "请重新登录!");
                    UIHelper.showActivity(context, LoginActivity.class);
                    finish();
                    break;
            }
        }
    };

    /**
     * Matches by substring in a fixed order: "全部状态" gives "0", "已接通" "1", "未接通" "2", "拨打中" "3". A
     * label that matches none gives "".
     */
    private String getstatus(String str) {
        String tres = "";
        if (str.contains("全部"))
            tres = "0";
        else if (str.contains("已接通"))
            tres = "1";
        else if (str.contains("未接通"))
            tres = "2";
        else if (str.contains("拨打中"))
            tres = "3";
        return tres;
    }

    class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position,
                                   long id) {
            // position indexes the same status array the spinner adapter was built from, so the
            // label matches the shown item.
            spinnergridstr = status[position];
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {

        }
    }

    /**
     * Opens a date picker on today's date for either the from or the to button. The picked date is
     * written back into that button's label, which detail() reads as the range bound.
     */
    @SuppressWarnings("deprecation")
    public void showDatePickerDialog(int id) {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        switch (id) {
            case FROM_DATE_DIALOG:
                DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
                        // DatePicker months are zero-based, hence month + 1. Parts are not
                        // zero-padded, so month index 2 and day 5 give "-3-5".
                        fromdate.setText("" + year + "-" + (month + 1) + "-" + dayOfMonth);
                    }
                }, year, month, day);
                datePickerDialog.show();
                break;
            case TO_DATE_DIALOG:
                DatePickerDialog datePickerDialog2 = new DatePickerDialog(context,new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
                        todate.setText("" + year + "-" + (month + 1) + "-" + dayOfMonth);
                    }
                }, year, month, day);
                datePickerDialog2.show();
                break;
        }
    }

    /**
     * Copies mobile and status into a VoiceResend. status must be an integer string or parseInt
     * throws. Every parsed row is marked with setState(true).
     */
    private VoiceResend voiceresendparse(JSONObject obj) throws JSONException {
        VoiceResend sl = new VoiceResend();
        sl.setMobile(obj.getString("mobile"));
        sl.setStatus(Integer.parseInt(obj.getString("status")));
        sl.setState(true);
        return sl;
    }
}
