/*
 * Fragment that lists recharge records between two dates. Both date buttons start on today's date,
 * each opens a date picker, and the search button calls fee(). fee() shows a loading dialog and
 * sends a "fee_list" request with the stored credentials. The callback passes the result to
 * m_handler, which dismisses the dialog, parses the JSON array into maps keyed add_time, fee_num
 * and fee inside myArrayList, and attaches the SimpleAdapter that reads from that list. The
 * handler is created in onCreate and the views in onViewCreated, and dlg must be set by fee()
 * before any message arrives, because the handler dismisses it first.
 */
package com.dorritia.www.yuntongzhi.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.dorritia.www.yuntongzhi.util.StringUtils;
import com.dorritia.www.yuntongzhi.util.UIHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import okhttp3.Cookie;

public class BuylistFragment extends Fragment implements AdapterView.OnItemClickListener {
    final String tag = "BuylistFragment";

    private ListView listView;
    private SimpleAdapter mAdapter;
    private TextView notetv = null;

    Dialog dlg;


    private Button fromdate = null;
    private Button todate = null;
    private Button btn_search = null;

    /**
     * Ids passed to showDatePickerDialog to choose which button gets the picked date.
     */
    private static final int FROM_DATE_DIALOG = 0;
    private static final int TO_DATE_DIALOG = 1;

    /**
     * Backing data for mAdapter; it is cleared and refilled in place, never replaced, so the
     * adapter sees the new rows.
     */
    private ArrayList<HashMap<String, String>> myArrayList = new ArrayList<HashMap<String, String>>();

    private Handler m_handler = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        m_handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Every message dismisses the dialog, since fee() opens it before each request.
                dlg.dismiss();
                switch (msg.what) {
                    case 0: {
                        String res = msg.getData().getString("result");

                        // An empty result detaches the adapter but does not clear myArrayList, so
                        // the old rows come back when the adapter is attached again.
                        if (res.equals("")) {

                            UIHelper.ToastMessage(getActivity(), "没有任何数据");
                            listView.setAdapter(null);
                        } else {
                            myArrayList.clear();

                            System.out.println(res);

                            JSONArray js = JSON.parseArray(res);
                            int tcount = js.size();
                            for (int i = 0; i < tcount; ++i) {
                                HashMap<String, String> map = new HashMap<String, String>();
                                // Each array element is turned back into text and parsed as an
                                // object, so every element must be a JSON object.
                                JSONObject obj = JSON.parseObject(js.get(i).toString());
                                map.put("add_time", obj.getString("add_time"));
                                map.put("fee_num", obj.getString("fee_num"));
                                map.put("fee", obj.getString("fee"));
                                myArrayList.add(map);
                            }
                            // Attached again: an empty result takes the adapter off the list.
                            listView.setAdapter(mAdapter);

                        }

                        // A second dismiss does no harm, because Dialog.dismiss returns quietly
                        // when the dialog is already closed.
                        dlg.dismiss();
                    }
                    break;

                    case 2: {

                        UIHelper.ToastMessage(getActivity(), "请重新登录!");
                        UIHelper.showActivity(getActivity(), LoginActivity.class);
                        getActivity().finish();
                    }
                    break;
                    case -1: {
                        // The host activity closes with result code 1 instead of showing an error.
                        getActivity().setResult(1);
                        getActivity().finish();
                    }
                    break;
                    // Timeouts and failures only show a toast and leave the list as it was.
                    case -3:
                        UIHelper.ToastMessage(getActivity(), R.string.net_timeout);
                        break;

                    case -2:
                        UIHelper.ToastMessage(getActivity(), R.string.net_failed);
                        break;
                }
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing null as the root means the layout parameters of the XML root are not resolved
        // against the container.
        return inflater.inflate(R.layout.list, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(R.id.listView);

        notetv = (TextView) view.findViewById(R.id.notetextview);
        fromdate = (Button) view.findViewById(R.id.fromdate);
        todate = (Button) view.findViewById(R.id.todate);
        // Both ends of the range start on today's date, so a search without changes covers only
        // today.
        fromdate.setText(DateUtils.getCurrentDate());
        todate.setText(DateUtils.getCurrentDate());
        btn_search = (Button) view.findViewById(R.id.btn_search);
        ((TextView) view.findViewById(R.id.tv_order_1)).setText("充值日期");
        ((TextView) view.findViewById(R.id.tv_order_2)).setText("充值金额(元)");
        ((TextView) view.findViewById(R.id.tv_order_3)).setText("当前余额(元)");

        fromdate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDatePickerDialog(FROM_DATE_DIALOG);
            }
        });
        todate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDatePickerDialog(TO_DATE_DIALOG);
            }
        });

        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fee();

            }
        });

        // Each map key fills the view at the same index, so add_time goes to tv_item_1, fee_num to
        // tv_item_2 and fee to tv_item_3.
        mAdapter = new SimpleAdapter(getActivity(), myArrayList,
                R.layout.order_list_item, new String[]{"add_time", "fee_num", "fee"}, new int[]{
                R.id.tv_item_1, R.id.tv_item_2, R.id.tv_item_3});
        listView.setAdapter(mAdapter);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void fee() {
        // The dialog is closed by the handler or by the callback, on whichever path the reply
        // takes.
        dlg = Api.createLoadingDialog(getActivity(), "连接网络,请稍后");
        dlg.show();

        final String type = "fee_list";

        // Credentials come straight from the "user_set" preferences in private mode, and both
        // are trimmed before sending.
        SharedPreferences userset = getActivity().getSharedPreferences("user_set", Context.MODE_PRIVATE);
        String usernamet = userset.getString("username", "");
        String ttoken = userset.getString("token", "");
        usernamet = StringUtils.str_trim_utf8(usernamet);
        ttoken = StringUtils.str_trim_utf8(ttoken);
        String fromdatestr = fromdate.getText().toString();
        String todatestr = todate.getText().toString();

        // The buttons already hold today's date, so this fallback applies only when a button's
        // text is empty.
        if (fromdatestr.equals("")) {

            fromdatestr = DateUtils.getCurrentDate();
        }

        if (todatestr.equals("")) {

            todatestr = DateUtils.getCurrentDate();
        }
        Api.getInstance().fee(usernamet, ttoken, type, fromdatestr, todatestr,
                new HttpClientUtil.NetClientCallback() {

                    @Override
                    public void execute(int status, String response,
                                        List<Cookie> cookies) {
                        if (status == HttpClientUtil.NET_SUCCESS) {
                            System.out.println(response);
                            JSONObject obj = JSON.parseObject(response);
                            final int return_code = Integer.parseInt(obj
                                    .getString("return_code"));
                            final String return_info = obj
                                    .getString("return_info");
                            // A negative return_code sends no message, so the dialog is dismissed
                            // inside the posted runnable instead.
                            if (return_code < 0) {
                                m_handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dlg.dismiss();
                                        System.out.println(return_info);
                                        UIHelper.ToastMessage(getActivity(), return_info);
                                    }
                                });

                            } else {
                                Message msg = new Message();
                                // The dialog is dismissed here before the message is sent, and the
                                // handler dismisses it again when the message arrives.
                                dlg.dismiss();
                                if (return_code == 0) {
                                    msg.what = 0;
                                    Bundle bundle = new Bundle();
                                    bundle.putString("result",
                                            return_info);
                                    msg.setData(bundle);
                                    m_handler.sendMessage(msg);
                                } else if (return_code == 2) {
                                    msg.what = 2;
                                    m_handler.sendMessage(msg);
                                }

                            }

                        } else {
                            // Non-success statuses are forwarded as the message code, which the
                            // handler matches against -1, -2 and -3.
                            m_handler.sendEmptyMessage(status);
                        }

                    }

                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

    }

    // 时间选择器
    public void showDatePickerDialog(int id) {
        // The picker always opens on today's date, not on the date already shown on the button.
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        switch (id) {
            case FROM_DATE_DIALOG:
                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
                                // DatePicker months count from 0, so 1 is added, and neither month
                                // nor day is zero-padded.
                                fromdate.setText(year + "-" + (month + 1) + "-"
                                        + dayOfMonth);
                            }
                        }, year, month, day);
                datePickerDialog.show();
                break;
            case TO_DATE_DIALOG:
                datePickerDialog = new DatePickerDialog(getActivity(),
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
                                todate.setText(year + "-" + (month + 1) + "-"
                                        + dayOfMonth);
                            }
                        }, year, month, day);
                datePickerDialog.show();
                break;
            // Any other id shows no dialog.
            default:
                break;
        }
    }


}
