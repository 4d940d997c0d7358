/*
 * Fragment showing a looping image banner above a list of items, both built from JSON that the
 * server returns or, when nothing new comes back or the request fails, from the copies cached in
 * preferences. onCreateView keeps one root view, wires the widgets in initview and then calls
 * activity(), which sends the stored username, token and cached version. The request callback
 * hands each outcome to m_handler as a message: 0 carries data, 2 forces a new login, and negative
 * network statuses fall back to the cache. The handler stores fresh data and calls show(), which
 * rebuilds slidelist and datalist and sets new adapters. A pull to refresh sends the same request
 * again.
 */
package com.dorritia.www.yuntongzhi.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dorritia.www.yuntongzhi.BasewebActivity;
import com.dorritia.www.yuntongzhi.LoginActivity;
import com.dorritia.www.yuntongzhi.R;
import com.dorritia.www.yuntongzhi.adapter.DataAdapter;
import com.dorritia.www.yuntongzhi.adapter.ImagePagerAdapter;
import com.dorritia.www.yuntongzhi.bean.Data;
import com.dorritia.www.yuntongzhi.bean.Slide;
import com.dorritia.www.yuntongzhi.custom.bannerview.CircleFlowIndicator;
import com.dorritia.www.yuntongzhi.custom.bannerview.ViewFlow;
import com.dorritia.www.yuntongzhi.net.Api;
import com.dorritia.www.yuntongzhi.net.HttpClientUtil;
import com.dorritia.www.yuntongzhi.util.PreferenceUtils;
import com.dorritia.www.yuntongzhi.util.StringUtils;
import com.dorritia.www.yuntongzhi.util.UIHelper;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;

import org.json.JSONException;

public class ActivityFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {
    private SwipeRefreshLayout refresh_container;
    private List<Data> datalist;
    private List<Slide> slidelist;
    private DataAdapter dataadapter;
    private ListView listview;
    private Button headimg = null;
    private TextView headtext = null;
    private View mRootView;
    private Activity context;
    private ViewFlow mViewFlow;
    private CircleFlowIndicator mFlowIndicator;
    Dialog dlg;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root view is inflated only once and reused whenever the fragment's view is created
        // again.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.activity, container, false);
        }
        // A reused root can still be attached to its old container, and returning it while it has
        // a parent makes Android throw IllegalStateException when it is added again.
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }
        // initview must run first, because the handler and show() use the views and lists it sets
        // up.
        initview();
        activity();
        return mRootView;
    }

    private void initview() {

        context = getActivity();
        // Runs before any other PreferenceUtils call in this class; the returned instance is not
        // kept.
        PreferenceUtils.getInstance(context);
        headimg = (Button) mRootView.findViewById(R.id.headimg);
        headtext = (TextView) mRootView.findViewById(R.id.headtext);
        mViewFlow = (ViewFlow) mRootView.findViewById(R.id.viewflow);
        mFlowIndicator = (CircleFlowIndicator) mRootView.findViewById(R.id.viewflowindic);
        headimg.setVisibility(View.GONE);
        headtext.setText("资讯中心");

        refresh_container = (SwipeRefreshLayout) mRootView.findViewById(R.id.refresh_container);
        listview = (ListView) mRootView.findViewById(R.id.listview);
        listview.setOnItemClickListener(this);
        refresh_container.setOnRefreshListener(this);
        // Fresh lists on every view creation mean the "slides already shown" check in the handler
        // fails after recreation, so cached slides are drawn again.
        datalist = new ArrayList<Data>();
        slidelist = new ArrayList<Slide>();

    }


    /**
     * Message codes: 0 is a successful reply whose payload is in "res", 2 means login is needed,
     * and -1, -2 and -3 are network statuses passed straight through; any other code is ignored.
     */
    private Handler m_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    String res = msg.getData().getString("res");
                    System.out.println(res);
                    String slide = "";
                    String data = "";

                    if (res.equals("")) {

                        // An empty payload means the server sent nothing newer than activity_ver,
                        // so the cached strings are used instead.
                        slide = PreferenceUtils.getPrefString("activity_slide", "");
                        data = PreferenceUtils.getPrefString("activity_data", "");
                        // No new version and the slides are already shown
                        if (!slidelist.isEmpty()) {
                            // Leaves the switch without calling show(), so the list is not rebuilt
                            // either when slides are already on screen.
                            break;
                        }

                    } else {
                        // The payload is an object holding ver, slide and data; storing ver makes
                        // the next request send it, and storing slide and data gives the fallback
                        // paths something to show.
                        JSONObject obj = JSON.parseObject(res);
                        String ver = obj.getString("ver");
                        slide = obj.getString("slide");
                        data = obj.getString("data");
                        PreferenceUtils.setPrefString("activity_ver", ver);
                        PreferenceUtils.setPrefString("activity_slide", slide);
                        PreferenceUtils.setPrefString("activity_data", data);

                    }
                    show(slide, data);

                }
                break;

                case 2: {

                    UIHelper.ToastMessage(getActivity(), "请重新登录!");
                    UIHelper.showActivity(getActivity(), LoginActivity.class);
                    getActivity().finish();
                }
                break;
                case -1: {
                    String slide = PreferenceUtils.getPrefString("activity_slide", "");
                    String data = PreferenceUtils.getPrefString("activity_data", "");
                    show(slide, data);
                }
                break;
                // This case has no braces, so slide and data declared here stay in scope for case
                // -2, which only assigns them; adding braces here would make case -2 fail to
                // compile.
                case -3:
                    UIHelper.ToastMessage(context, R.string.net_timeout);
                    String slide = PreferenceUtils.getPrefString("activity_slide", "");
                    String data = PreferenceUtils.getPrefString("activity_data", "");
                    show(slide, data);
                    break;

                case -2:
                    UIHelper.ToastMessage(context, R.string.net_failed);
                    slide = PreferenceUtils.getPrefString("activity_slide", "");
                    data = PreferenceUtils.getPrefString("activity_data", "");
                    show(slide, data);
                    break;
            }
        }
    };


    @Override
    public void onRefresh() {
        activity();
        // The spinner stops right after the request is sent, not when the reply is handled.
        refresh_container.setRefreshing(false);
    }

    /**
     * Sends the cached version so the server can reply with an empty payload when nothing has
     * changed; only the username is trimmed.
     */
    private void activity() {

        String usernamet = PreferenceUtils.getPrefString("username", "");
        String ttoken = PreferenceUtils.getPrefString("token", "");
        usernamet = StringUtils.str_trim_utf8(usernamet);
        String verstr = PreferenceUtils.getPrefString("activity_ver", "");

        Api.getInstance().activity(usernamet, ttoken, verstr,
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
                            // A negative return_code only shows return_info as a toast, and the
                            // cache is not shown.
                            if (return_code < 0) {
                                m_handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        System.out.println(return_info);
                                        UIHelper.ToastMessage(getActivity(), return_info);
                                    }
                                });

                            } else {
                                Message msg = new Message();
                                // Positive codes other than 0 and 2 send no message, so nothing on
                                // screen changes.
                                if (return_code == 0) {
                                    msg.what = 0;
                                    Bundle bundle = new Bundle();
                                    bundle.putString("res",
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

    /**
     * Copies img, url and title from one slide object.
     */
    private Slide parseslide(JSONObject obj) throws JSONException {

        Slide sld = new Slide();

        sld.setImg(obj.getString("img"));
        sld.setUrl(obj.getString("url"));
        sld.setTitle(obj.getString("title"));


        return sld;
    }

    /**
     * Copies img, url, title, intro and add_time from one list entry.
     */
    private Data parsedata(JSONObject obj) throws JSONException {

        Data dat = new Data();

        dat.setImg(obj.getString("img"));
        dat.setUrl(obj.getString("url"));
        dat.setTitle(obj.getString("title"));
        dat.setIntro(obj.getString("intro"));
        dat.setAdd_time(obj.getString("add_time"));


        return dat;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Bundle bundle = new Bundle();
        // position indexes datalist directly, so the list rows must match datalist one to one.
        bundle.putString("url", datalist.get(position).getUrl());
        bundle.putString("title", datalist.get(position).getTitle());
        Intent intent = new Intent(context, BasewebActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);


    }

    private void show(String slide, String data) {

        // An empty slide string keeps the slides parsed earlier rather than clearing them.
        if (!slide.isEmpty()) {
            slidelist.clear();
            JSONArray js = JSON.parseArray(slide);
            for (int i = 0; i < js.size(); ++i) {

                try {

                    Slide sld = parseslide(js.getJSONObject(i));
                    slidelist.add(sld);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

        // The banner is rebuilt on every call while any slides exist, including slides kept from
        // earlier calls.
        if (!slidelist.isEmpty()) {

            mViewFlow
                    .setAdapter(new ImagePagerAdapter(getActivity(), slidelist)
                            .setInfiniteLoop(true));
            mViewFlow.setmSideBuffer(slidelist.size()); // 实际图片张数
            mViewFlow.setFlowIndicator(mFlowIndicator);
            mViewFlow.setTimeSpan(4500L);
            // The start position is a multiple of the slide count, so with 3 slides it is 3000.
            mViewFlow.setSelection(slidelist.size() * 1000); // 设置初始位置
            mViewFlow.startAutoFlowTimer(); // 启动自动播放
        }

        // As with slides, an empty data string keeps the previously parsed entries.
        if (!data.isEmpty()) {
            datalist.clear();
            JSONArray js = JSON.parseArray(data);
            for (int i = 0; i < js.size(); ++i) {

                try {

                    Data dat = parsedata(js.getJSONObject(i));
                    datalist.add(dat);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // An empty list only shows a toast and leaves the adapter the list already had.
        if (datalist.isEmpty()) {

            UIHelper.ToastMessage(context, "ddd");
        } else {

            // The adapter is given m_handler, so it can post messages to the same handler that
            // drives this fragment.
            dataadapter = new DataAdapter(context, datalist, m_handler);
            listview.setAdapter(dataadapter);
        }
    }
}
