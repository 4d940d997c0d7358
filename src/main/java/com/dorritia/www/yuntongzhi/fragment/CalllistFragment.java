/*
 * Shows a per-day summary list (date, send count, fee) for a date range fetched from the server.
 * The two date buttons open pickers that write their result as text into the buttons, and the
 * search button's fee() reads that text back as the query range. fee() shows a loading dialog,
 * reads credentials from the "user_set" preferences and calls Api; the callback forwards each
 * outcome to m_handler as a message code, or posts a toast Runnable. The handler dismisses the
 * dialog and either shows an error, leaves the screen, or parses the result into myArrayList,
 * which backs mAdapter. Searching requires onViewCreated to have run, since the views and mAdapter
 * are assigned there.
 */
package com.dorritia.www.yuntongzhi.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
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

public class CalllistFragment extends Fragment implements AdapterView.OnItemClickListener {
    final String tag = "CalllistFragment";

    private ListView listView;
    private TextView notetv = null;
    private Button fromdate=null;
    private Button todate=null;
    private Button btn_search=null;

    /**
     * Loading dialog created anew by every fee() call; the handler and the callback dismiss it,
     * which works because every message and posted Runnable comes from a fee() callback made after
     * dlg was set.
     */
    Dialog dlg;
    private SimpleAdapter mAdapter;
    /**
     * Backing rows of mAdapter; each map uses exactly the keys date, sumcount and sumfee from the
     * adapter's from-array, and the handler clears and refills it on each successful search.
     */
    private ArrayList<HashMap<String, String>> myArrayList = new ArrayList<HashMap<String, String>>();

    /**
     * Created in onCreate, which runs before onViewCreated, so it exists before the search button
     * can be tapped.
     */
    private Handler m_handler=null;									//线程同步
    /**
     * Ids the date buttons pass to showDatePickerDialog to pick which end of the range is set.
     */
    private static final int FROM_DATE_DIALOG = 0;
    private static final int TO_DATE_DIALOG = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-argument Handler binds to the looper of the thread running onCreate, the main
        // thread, so handleMessage and posted Runnables may touch views.
        m_handler = new Handler() {
            @Override		    //消息调度
            public void handleMessage(Message msg) {
                // Runs for every message code, including codes no case matches.
                dlg.dismiss();
                // Codes -3, -2 and -1 are HttpClientUtil statuses passed through unchanged by the
                // callback's else branch; 0 and 2 are server return_code values.
                switch (msg.what) {
                    case -3:
                        UIHelper.ToastMessage(getActivity(), R.string.net_timeout);
                        break;
                    case -2:
                        UIHelper.ToastMessage(getActivity(), R.string.net_failed);
                        break;
                    case -1:
                        // Ends the hosting activity with result code 1.
                        getActivity().setResult(1);
                        getActivity().finish();
                        break;
                    case 2:																		//重新登录
                    {
                        UIHelper.ToastMessage(getActivity(),"请重新登录!");
                        UIHelper.showActivity(getActivity(), LoginActivity.class);
                        getActivity().finish();
                        break;
                    }
                    case 0:
                    {
                        //result
                        myArrayList.clear();
                        // return_info from the server; on success it is expected to be a JSON
                        // array of objects carrying date, sumcount and sumfee.
                        String res=msg.getData().getString("result");
                        // An empty result clears the list on screen by detaching the adapter.
                        if(res.equals("")){
                            UIHelper.ToastMessage(getActivity(),"没有任何数据");
                            listView.setAdapter(null);
                        }
                        else{
                            System.out.println(res);
                            JSONArray js = JSON.parseArray(res);
                            int tcount=js.size();
                            for(int i=0;i<tcount;i++) {
                                HashMap<String, String> map = new HashMap<String, String>();
                                // Each element is serialized and parsed again as an object, so a
                                // two-element array yields two maps and two rows.
                                JSONObject obj=JSON.parseObject(js.get(i).toString());
                                map.put("date",obj.getString("date"));
                                map.put("sumcount",obj.getString("sumcount"));
                                map.put("sumfee",obj.getString("sumfee"));
                                myArrayList.add(map);
                            }
                            // Attached again: an empty result takes the adapter off the list.
                            listView.setAdapter(mAdapter);
                         }
                        dlg.dismiss();
                        break;
                    }
                }
            }
        };

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; the fragment manager adds the returned
        // view.
        return inflater.inflate(R.layout.list,null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView)view.findViewById(R.id.listView);
        notetv = (TextView)view.findViewById(R.id.notetextview);
        fromdate = (Button)view.findViewById(R.id.fromdate);
        todate = (Button)view.findViewById(R.id.todate);
        // Both ends start at the current date, so an immediate search covers today only; the
        // button text itself is the query value fee() reads.
        fromdate.setText(DateUtils.getCurrentDate());
        todate.setText(DateUtils.getCurrentDate());
        btn_search = (Button)view.findViewById(R.id.btn_search);


        ((TextView)view.findViewById(R.id.tv_order_1)).setText("发送日期");
        ((TextView)view.findViewById(R.id.tv_order_2)).setText("发送条数(条)");
        ((TextView)view.findViewById(R.id.tv_order_3)).setText("消费金额(元)");

        fromdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePickerDialog(FROM_DATE_DIALOG);
            }
        });

        todate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePickerDialog(TO_DATE_DIALOG);
            }
        });

        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fee();
            }
        });

        // Maps the three keys to the three item TextViews in order; the adapter holds the
        // myArrayList reference, so the handler's refill shows up once the adapter is set again.
        mAdapter=new SimpleAdapter(getActivity(),myArrayList,R.layout.order_list_item,new String[]{"date","sumcount","sumfee"},new int[]{R.id.tv_item_1,R.id.tv_item_2,R.id.tv_item_3});
        listView.setAdapter(mAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Starts one search: shows the dialog, builds the request from preferences and button text,
     * and hands the result to m_handler.
     */
    private void fee(){
        //连接服务器
        dlg = Api.createLoadingDialog(getActivity(), "连接网络,请稍后");
        dlg.show();

        String type="total_voice";
        // Missing preferences yield empty strings, which are trimmed and sent as they are.
        SharedPreferences userset = getActivity().getSharedPreferences("user_set", getActivity().MODE_PRIVATE);
        String usernamet = userset.getString("username", "");
        String ttoken=userset.getString("token","");
        usernamet = StringUtils.str_trim_utf8(usernamet);
        ttoken=StringUtils.str_trim_utf8(ttoken);

        String fromdatestr=fromdate.getText().toString();
        String todatestr=todate.getText().toString();
        // Empty button text falls back to today's date for that end of the range.
        if(fromdatestr.equals("")){
            fromdatestr=DateUtils.getCurrentDate();
        }
        if(todatestr.equals("")){
            todatestr=DateUtils.getCurrentDate();
        }
        Api.getInstance().fee(usernamet,
                ttoken,
                type,
                fromdatestr,
                todatestr, new HttpClientUtil.NetClientCallback() {
                    @Override
                    public void execute(int status, final String response, List<Cookie> cookies) {
                        // Transport success only; return_code then decides between error toast,
                        // data, and re-login.
                        if(status==HttpClientUtil.NET_SUCCESS) {
                            System.out.println(response);
                            JSONObject obj = JSON.parseObject(response);
                            // return_code must be an integer string for Integer.parseInt.
                            final int return_code = Integer.parseInt(obj.getString("return_code"));
                            final String return_info = obj.getString("return_info");
                            //等于0的表示服务器返回正确
                            if (return_code < 0) {
                                m_handler.post(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                dlg.dismiss();
                                                //弹出错误信息
                                                System.out.println(return_info);
                                                UIHelper.ToastMessage(getActivity(), return_info);
                                            }
                                        }
                                );
                            } else {
                                Message msg = new Message();
                                dlg.dismiss();
                                // Only codes 0 and 2 send a message; 0 carries return_info in the
                                // bundle under "result", the key the handler reads.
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
                        }
                        else{
                            // The failing status itself becomes msg.what, matching the -3, -2 and
                            // -1 cases.
                            m_handler.sendEmptyMessage(status);
                        }
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    public void showDatePickerDialog(int id)
    {
        // The picker opens on today's date, not on the date already shown in the button.
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        switch (id)
        {
            case FROM_DATE_DIALOG:

                // Picking a year, 0-based month 0 and day 5 produces the text year-1-5 without
                // zero padding, and fee() sends that text unchanged.
                DatePickerDialog fromdatePickerDialog =
                        new DatePickerDialog(
                                getActivity(),
                                new DatePickerDialog.OnDateSetListener()
                                {
                                    @Override
                                    public void onDateSet(DatePicker dp,int year,int month,int dayOfMonth){
                                        //这里获取到的month必须+1才是当前的月份，因为Java中月份是从0开始的
                                        fromdate.setText(year+"-"+(month+1)+"-"+dayOfMonth);
                                    }
                                },
                                year,month,day
                        );
                fromdatePickerDialog.show();
                break;
            // Same as the from-date case, but writes to the to-date button.
            case TO_DATE_DIALOG:
                DatePickerDialog todatePickerDialog =
                        new DatePickerDialog(
                                getActivity(),
                                new DatePickerDialog.OnDateSetListener()
                                {
                                    @Override
                                    public void onDateSet(DatePicker dp,int year,int month,int dayOfMonth){
                                        //这里获取到的month必须+1才是当前的月份，因为Java中月份是从0开始的
                                        todate.setText(year+"-"+(month+1)+"-"+dayOfMonth);
                                    }
                                },
                                year,month,day
                        );
                todatePickerDialog.show();
                break;
            // Other ids open no dialog.
            default:
                break;
        }
    }
}
