/*
 * Shows daily SMS usage between two dates, each row giving a date, the number of messages sent and
 * the amount charged. Both date buttons start at today's date and change through date picker
 * dialogs. The search button calls fee(), which shows a loading dialog, sends both dates with type
 * "total_sms" and hands the reply to m_handler. m_handler is created in onCreate; it dismisses the
 * dialog, reports network errors or forced re-login, and on success refills myArrayList, which the
 * SimpleAdapter built in onViewCreated reads. fee() reads the date buttons, so it needs
 * onViewCreated to have run first.
 */
package com.dorritia.www.yuntongzhi.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dorritia.www.yuntongzhi.LoginActivity;
import com.dorritia.www.yuntongzhi.R;
import com.dorritia.www.yuntongzhi.net.Api;
import com.dorritia.www.yuntongzhi.net.HttpClientUtil;
import com.dorritia.www.yuntongzhi.util.DateUtils;
import com.dorritia.www.yuntongzhi.util.PreferenceUtils;
import com.dorritia.www.yuntongzhi.util.StringUtils;
import com.dorritia.www.yuntongzhi.util.UIHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import okhttp3.Cookie;

public class SmslistFragment extends Fragment implements View.OnClickListener {

    /**
     * The adapter is bound to this list object. It is cleared and refilled in place.
     */
    private ArrayList<HashMap<String, String>> myArrayList = new ArrayList<HashMap<String, String>>();
    private SimpleAdapter mAdapter;
    private ListView listView;
    final String tag = "SmslistFragment";
    private TextView notetv = null;
    private Button fromdate = null;
    private Button todate = null;
    private static final int FROM_DATE_DIALOG = 0;
    private static final int TO_DATE_DIALOG = 1;
    /**
     * Loading dialog of the latest request; fee() replaces it, and the callback and handler
     * dismiss it.
     */
    Dialog dlg;
    /**
     * Created in onCreate, which runs before the view exists, so no search can be sent without it.
     */
    private Handler m_handler = null;

   
    public SmslistFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every message dismisses the loading dialog first. Codes -3 and -2 toast timeout or
        // failure, and -1 sets RESULT_FIRST_USER on the host and finishes it. Code 2 sends the
        // user to LoginActivity, and 0 rebuilds the rows.
        m_handler = new Handler() {
            public void handleMessage(Message msg) {
                dlg.dismiss();
                switch (msg.what) {
                    case -3:
                        UIHelper.ToastMessage(getActivity(), R.string.net_timeout);
                        break;
                    case -2:
                        UIHelper.ToastMessage(getActivity(), R.string.net_failed);
                        break;
                    case -1:
                        getActivity().setResult(Activity.RESULT_FIRST_USER);
                        getActivity().finish();
                        break;
                    case 2:
                        UIHelper.ToastMessage(getActivity(), "请重新登录!");
                        UIHelper.showActivity(getActivity(), LoginActivity.class);
                        getActivity().finish();
                        break;
                    case 0:
                        // Old rows are dropped first, so each search replaces the list instead of
                        // appending to it.
                        myArrayList.clear();
                        String res = msg.getData().getString("result");
                        // An empty result detaches the adapter, leaving the list blank.
                        if (res.equals("")) {
                            UIHelper.ToastMessage(getActivity(), "没有任何数据");
                            listView.setAdapter(null);
                        } else {
                            JSONArray js = JSON.parseArray(res);
                            int tcount = js.size();
                            for (int i = 0; i < tcount; i++) {
                                HashMap<String, String> map = new HashMap<String, String>();
                                // Each array element is parsed again as an object. Its date,
                                // sumcount and sumfee become one row map, whose keys must match
                                // the adapter's from-array.
                                JSONObject obj = JSON.parseObject(js.get(i).toString());
                                map.put("date", obj.getString("date"));
                                map.put("sumcount", obj.getString("sumcount"));
                                map.put("sumfee", obj.getString("sumfee"));
                                myArrayList.add(map);
                            }
                            // Attached again: an empty result takes the adapter off the list.
                            listView.setAdapter(mAdapter);
                        }
                        dlg.dismiss();
                        break;
                }
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.list, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        PreferenceUtils.getInstance(getActivity());

        listView = (ListView) view.findViewById(R.id.listView);
        notetv = (TextView) view.findViewById(R.id.notetextview);
        fromdate = (Button) view.findViewById(R.id.fromdate);
        todate = (Button) view.findViewById(R.id.todate);
        fromdate.setText(DateUtils.getCurrentDate());
        todate.setText(DateUtils.getCurrentDate());
        fromdate.setOnClickListener(this);
        todate.setOnClickListener(this);
        view.findViewById(R.id.btn_search).setOnClickListener(this);

        ((TextView) view.findViewById(R.id.tv_order_1)).setText("发送日期");
        ((TextView) view.findViewById(R.id.tv_order_2)).setText("发送条数(条)");
        ((TextView) view.findViewById(R.id.tv_order_3)).setText("消费金额(元)");

        // Keys date, sumcount and sumfee map in order to tv_item_1, tv_item_2 and tv_item_3. The
        // adapter reads myArrayList itself, so rows added later show once the adapter is set
        // again.
        mAdapter = new SimpleAdapter(getActivity(), myArrayList, R.layout.order_list_item,
                new String[]{"date","sumcount","sumfee"},
                new int[]{R.id.tv_item_1, R.id.tv_item_2, R.id.tv_item_3});
        listView.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fromdate:
                showDatePickerDialog(FROM_DATE_DIALOG);
                break;
            case R.id.todate:
                showDatePickerDialog(TO_DATE_DIALOG);
                break;
            case R.id.btn_search:
                fee();
                break;
        }
    }

    /**
     * Falls back to today's date for either bound left blank, then requests type total_sms. A
     * negative return_code toasts return_info, and 0 passes return_info under "result" as message
     * 0. Code 2 sends message 2, and a transport status other than success goes to the handler as
     * the message code.
     */
    private void fee() {
        dlg = Api.createLoadingDialog(getActivity(), "连接网络,请稍后");
        dlg.show();

        String type = "total_sms";
        String usernamet = PreferenceUtils.getPrefString("username", "");
        String ttoken = PreferenceUtils.getPrefString("token", "");
        usernamet = StringUtils.str_trim_utf8(usernamet);
        String fromdatestr = fromdate.getText().toString();
        String todatestr = todate.getText().toString();
        if (fromdatestr.equals("")) {
            fromdatestr = DateUtils.getCurrentDate();
        }
        if (todatestr.equals("")) {
            todatestr = DateUtils.getCurrentDate();
        }
        Api.getInstance().fee(usernamet, ttoken, type, fromdatestr, todatestr, new HttpClientUtil.NetClientCallback() {
            @Override
            public void execute(int status, String response, List<Cookie> cookies) {
                // -1 means the request succeeded
                if (status == HttpClientUtil.NET_SUCCESS) {
                    System.out.println(response);
                    JSONObject obj = JSON.parseObject(response);
                    final int return_code = Integer.parseInt(obj.getString("return_code"));
                    final String return_info = obj.getString("return_info");
                    if (return_code < 0) {
                        m_handler.post(new Runnable() {
                            @Override
                            public void run() {
                                dlg.dismiss();
                                UIHelper.ToastMessage(getActivity(), return_info);
                            }
                        });
                    } else {
                        Message msg = new Message();
                        // Dismissed here and again in the handler, so the dialog closes on the
                        // success path whichever runs first.
                        dlg.dismiss();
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

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Both pickers open on today's date whatever the button currently shows. The chosen date is
     * written back to the matching button, where fee() reads it.
     */
    public void showDatePickerDialog(int id) {
        final
        // 使用Calendar对象获取年月日
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DATE);
        switch (id) {
            case FROM_DATE_DIALOG:
                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
                        // DatePicker months are zero-based, hence month + 1. Values are not
                        // zero-padded, so month 0 and day 7 appear as "1" and "7".
                        fromdate.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
                    }
                }, year, month, day);
                datePickerDialog.show();
                break;
            case TO_DATE_DIALOG:
                DatePickerDialog datePickerDialog1 = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
                        todate.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
                    }
                }, year, month, day);
                datePickerDialog1.show();
                break;
        }

    }
}
