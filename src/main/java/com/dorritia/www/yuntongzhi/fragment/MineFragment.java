/*
 * Builds the account screen: a header with the stored username, the balance, and how many SMS
 * messages and call minutes that balance buys, above four menu lists that open other screens,
 * start feedback or start a version check. The balance comes from fee(), which runs when the view
 * is created and on each swipe-to-refresh. Its callback turns the server reply into messages or
 * runnables on m_handler, so widget updates run on the handler's looper. m_handler also runs the
 * delayed feedback action. Logout, or a server reply with code 2, opens LoginActivity and finishes
 * the host activity.
 */
package com.dorritia.www.yuntongzhi.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.alibaba.sdk.android.feedback.util.IUnreadCountCallback;
import com.dorritia.www.yuntongzhi.BuyActivity;
import com.dorritia.www.yuntongzhi.FeeitemActivity;
import com.dorritia.www.yuntongzhi.HelpActivity;
import com.dorritia.www.yuntongzhi.LinkActivity;
import com.dorritia.www.yuntongzhi.LoginActivity;
import com.dorritia.www.yuntongzhi.ModifypwdActivity;
import com.dorritia.www.yuntongzhi.R;
import com.dorritia.www.yuntongzhi.ShareActivity;
import com.dorritia.www.yuntongzhi.SmstplActivity;
import com.dorritia.www.yuntongzhi.VoicetplActivity;
import com.dorritia.www.yuntongzhi.adapter.PersonAdapter;
import com.dorritia.www.yuntongzhi.net.Api;
import com.dorritia.www.yuntongzhi.net.HttpClientUtil;
import com.dorritia.www.yuntongzhi.service.VersionManagerService;
import com.dorritia.www.yuntongzhi.util.ListHeightUtils;
import com.dorritia.www.yuntongzhi.util.PreferenceUtils;
import com.dorritia.www.yuntongzhi.util.StringUtils;
import com.dorritia.www.yuntongzhi.util.UIHelper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import okhttp3.Cookie;

/**
 * One instance handles button clicks, menu item clicks and pull-to-refresh, telling them apart by
 * view id.
 */
public class MineFragment extends Fragment
        implements View.OnClickListener, AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Host activity, captured in initview and used for toasts, starting screens, permission checks
     * and finishing on logout or re-login.
     */
    private Activity context;
    private Button headimg = null;
    private TextView headtext;
    private TextView user_info,user_yue;
    private TextView user_detail;
    private ListView listview;
    /**
     * Each label pairs with the icon at the same index in imgs; onItemClick maps positions 0 to 2,
     * in this order, to BuyActivity, FeeitemActivity and ModifypwdActivity.
     */
    public String[] img_text = {"充  值", "账  单", "修改密码"};
    public int[] imgs = {R.drawable.icon_mess, R.drawable.icon_rech, R.drawable.icon_phone};


    private ListView listview1;
    /**
     * Position 0 opens SmstplActivity and position 1 opens VoicetplActivity, so the order here
     * must match those cases.
     */
    public String[] img_text1 = {"短信模板", "语音模板"};
    public int[] imgs1 = {R.drawable.ic_sms, R.drawable.ic_voice};


    private ListView listview2;
    public String[] img_text2 = {"分享"};
    public int[] imgs2 = {R.drawable.ic_share};


    private ListView listview3;
    /**
     * Positions 0 to 3 map, in order, to HelpActivity, the feedback flow, LinkActivity and the
     * VersionManagerService start.
     */
    public String[] img_text3 = {"常见问题","意见反馈", "联系我们", "检查更新"};
    public int[] imgs3 = {R.drawable.ic_probulom, R.drawable.ic_idea, R.drawable.ic_call, R.drawable.ic_check};

    private SwipeRefreshLayout refresh_container;
    private boolean isGetting = false;
    private boolean isOpen = false;
    /**
     * Request code passed with the combined storage and camera permission request in
     * checkForOpenOrGet.
     */
    private static final int STORAGE_AND_CAMERA_PERMISSIONS = 2;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.more, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The views must exist before fee() runs, because the reply handling writes to
        // refresh_container, user_yue and user_detail.
        initview(view);
        fee();
    }

    private void initview(View view) {
        // The fragment is attached by now, so getActivity() returns the host.
        context=getActivity();
        // Runs before any PreferenceUtils read in this class.
        PreferenceUtils.getInstance(context);
        headimg = (Button) view.findViewById(R.id.headimg);
        headimg.setVisibility(View.GONE);
        headtext = (TextView) view.findViewById(R.id.headtext);
        headtext.setText("个人中心");
        user_info = (TextView) view.findViewById(R.id.user_info);
        user_yue=(TextView)view.findViewById(R.id.user_yue);
        user_detail=(TextView)view.findViewById(R.id.user_detail);



        listview = (ListView)view.findViewById(R.id.listview);
        // Falls back to an empty name when no username is stored.
        user_info.setText("您的账户:" + PreferenceUtils.getPrefString("username",""));
        listview.setAdapter(new PersonAdapter(context, img_text, imgs));
        ListHeightUtils.setListViewHeightBasedOnChildren(listview);
        listview.setOnItemClickListener(this);

        listview1 = (ListView) view.findViewById(R.id.listview1);
        listview1.setAdapter(new PersonAdapter(context, img_text1, imgs1));
        ListHeightUtils.setListViewHeightBasedOnChildren(listview1);
        listview1.setOnItemClickListener(this);

        listview2 = (ListView) view.findViewById(R.id.listview2);
        listview2.setAdapter(new PersonAdapter(context, img_text2, imgs2));
        ListHeightUtils.setListViewHeightBasedOnChildren(listview2);
        listview2.setOnItemClickListener(this);

        listview3 = (ListView) view.findViewById(R.id.listview3);
        listview3.setAdapter(new PersonAdapter(context, img_text3, imgs3));
        ListHeightUtils.setListViewHeightBasedOnChildren(listview3);
        listview3.setOnItemClickListener(this);

        refresh_container= (SwipeRefreshLayout)view.findViewById(R.id.refresh_container);
        refresh_container.setEnabled(true);
        refresh_container.setOnRefreshListener(this);

        headimg.setOnClickListener(this);
        view.findViewById(R.id.logout_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // Blanks the stored username and password before opening LoginActivity, and finishes
            // the host so it leaves the back stack.
            case R.id.logout_button:
                PreferenceUtils.setPrefString("username", "");
                PreferenceUtils.setPrefString("password", "");
                UIHelper.showActivity(v.getContext(), LoginActivity.class);
                context.finish();
                break;
        }
    }


    @Override
    public void onRefresh() {
        // A pull-down repeats the same fee request. The spinner is stopped by m_handler for
        // timeout, failure, code 0 or 2, or by the runnable for negative codes.
        fee();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // The parent's id tells which of the four lists was tapped; position then indexes that
        // list's label array.
        if (parent.getId() == R.id.listview) {
            switch (position) {
                case 0:
                    UIHelper.showActivity(v.getContext(), BuyActivity.class);
                    break;
                case 1:
                    UIHelper.showActivity(v.getContext(), FeeitemActivity.class);
                    break;
                case 2:
                    UIHelper.showActivity(v.getContext(), ModifypwdActivity.class);
                    break;
            }
        } else if (parent.getId() == R.id.listview1) {
            switch (position) {
                case 0:
                    UIHelper.showActivity(v.getContext(), SmstplActivity.class);
                    break;
                case 1:
                    UIHelper.showActivity(v.getContext(), VoicetplActivity.class);
                    break;
            }
        } else if (parent.getId() == R.id.listview2) {
            switch (position) {
                case 0:
                    UIHelper.showActivity(v.getContext(), ShareActivity.class);
                    break;
            }
        } else if (parent.getId() == R.id.listview3) {
            switch (position) {
                case 0:
                    UIHelper.showActivity(v.getContext(), HelpActivity.class);
                    break;
                case 1:
                    // Opens feedback only when the permissions are already granted; otherwise this
                    // tap only asks for them.
                    isOpen = true;
                    checkForOpenOrGet(true);
                    break;
                case 2:
                    UIHelper.showActivity(v.getContext(), LinkActivity.class);
                    break;
                case 3:
                    // The version check runs in VersionManagerService, started with the extra tag
                    // "0".
                    Intent intent = new Intent(v.getContext(), VersionManagerService.class);
                    intent.putExtra("tag", "0");
                    v.getContext().startService(intent);
                    break;
            }
        }
    }

    /**
     * Requests fee data for the stored username and token and routes the reply to m_handler. A
     * negative return_code shows return_info as a toast. Code 0 passes return_info under "res" as
     * message 0. Code 2 sends message 2 to force re-login, and other positive codes send nothing.
     * A transport status other than success is forwarded as the message code.
     */
    private void fee() {
        String usernamet = PreferenceUtils.getPrefString("username", "");
        String ttoken = PreferenceUtils.getPrefString("token", "");
        usernamet = StringUtils.str_trim_utf8(usernamet);

        Api.getInstance().fee(usernamet, ttoken, new HttpClientUtil.NetClientCallback() {
            @Override
            public void execute(int status, String response, List<Cookie> cookies) {
                // -1 means the request succeeded
                if (status == HttpClientUtil.NET_SUCCESS) {
                    System.out.println(response);
                    JSONObject obj = JSON.parseObject(response);
                    // return_code arrives as a string; a missing or non-numeric value throws
                    // NumberFormatException here.
                    final int return_code = Integer.parseInt(obj.getString("return_code"));
                    final String return_info = obj.getString("return_info");
                    if (return_code < 0) {
                        m_handler.post(new Runnable() {
                            @Override
                            public void run() {
                                System.out.println(return_info);
                                UIHelper.ToastMessage(context, return_info);
                                refresh_container.setRefreshing(false);
                            }
                        });
                    } else {
                        Message msg = new Message();
                        if (return_code == 0) {
                            msg.what = 0;
                            Bundle bundle = new Bundle();
                            bundle.putString("res", return_info);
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
     * Built at field initialization, so it binds to the looper of the thread that constructs the
     * fragment. Every message first stops the refresh spinner. Codes -3 and -2 show the timeout
     * and failure strings.
     */
    private Handler m_handler = new Handler() {
        public void handleMessage(Message msg) {
            refresh_container.setRefreshing(false);
            switch (msg.what) {
                case -3:
                    UIHelper.ToastMessage(context, R.string.net_timeout);
                    break;
                case -2:
                    UIHelper.ToastMessage(context, R.string.net_failed);
                    break;
                case 2:
                    UIHelper.ToastMessage(context, "请重新登录!");
                    UIHelper.showActivity(context, LoginActivity.class);
                    context.finish();
                    break;
                case 0:
                    String res = msg.getData().getString("res");
                    System.out.println(res);
                    // An empty result leaves the previous balance and counts on screen.
                    if (!res.equals("")) {
                        JSONObject obj = JSON.parseObject(res);
                        String yue= obj.getString("fee");
                        String unit_price=obj.getString("unit_price");
                        String voice_unit_price=obj.getString("voice_unit_price");

                        user_yue.setText("您的余额:"+yue);
                        // Each count is the balance divided by a unit price, rounded down to a
                        // whole number. For example, balance 10.00 with unit_price 0.05 gives 200
                        // messages, and voice_unit_price 0.12 gives 83.33, floored to 83 minutes.
                        // A zero price throws ArithmeticException.
                        user_detail.setText("短信"+new BigDecimal(yue).divide(new BigDecimal(unit_price), 0, RoundingMode.FLOOR)
                                +"条/电话"+new BigDecimal(yue).divide(new BigDecimal(voice_unit_price), 0, RoundingMode.FLOOR)+"分钟");
                    }
                  break;
            }
        }
    };



    /**
     * Needs read storage, write storage and camera all granted. If any one is missing, all three
     * are requested together and the feedback action does not run in this call.
     */
    private void checkForOpenOrGet(boolean isOpenFeedback) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openOrGet(isOpenFeedback);
        } else {
            ActivityCompat.requestPermissions(context, new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, STORAGE_AND_CAMERA_PERMISSIONS);
        }
    }

    private void openOrGet(final boolean isOpenFeedback) {

        // The action runs 500 ms later on m_handler's thread. With true it opens the feedback
        // activity; with false it fetches the unread count and posts a toast of it back through
        // m_handler.
        m_handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isOpenFeedback) {
                    FeedbackAPI.openFeedbackActivity();
                } else {
                    FeedbackAPI.getFeedbackUnreadCount(new IUnreadCountCallback() {
                        @Override
                        public void onSuccess(final int unreadCount) {
                            m_handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    UIHelper.ToastMessage(context, "未读数：" + unreadCount);
                                    isGetting = false;
                                }
                            });
                        }

                        @Override
                        public void onError(int code, String message) {
                            // 获取未读消息数据错误信息
                        }
                    });
                }
                isGetting = false;
            }
        }, 500);
    }

}
