/*
 * Home screen that turns taps into activity launches. Three fixed tiles (SMS, voice, share) and
 * their image views share onClick, which maps view ids to activities, with several ids falling
 * through to the same target. A MyGridView filled by MyGridAdapter sends taps to onItemClick,
 * which picks the activity by item position alone. initview also hides the header button and sets
 * the title before any listener is registered.
 */
package com.dorritia.www.yuntongzhi.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorritia.www.yuntongzhi.BuyActivity;
import com.dorritia.www.yuntongzhi.DetailActivity;
import com.dorritia.www.yuntongzhi.DraftActivity;
import com.dorritia.www.yuntongzhi.MsgActivity;
import com.dorritia.www.yuntongzhi.R;
import com.dorritia.www.yuntongzhi.ReplyActivity;
import com.dorritia.www.yuntongzhi.SendlistActivity;
import com.dorritia.www.yuntongzhi.SendvoicelistActivity;
import com.dorritia.www.yuntongzhi.ShareActivity;
import com.dorritia.www.yuntongzhi.SmsActivity;
import com.dorritia.www.yuntongzhi.VoiceActivity;
import com.dorritia.www.yuntongzhi.VoicedetailActivity;
import com.dorritia.www.yuntongzhi.adapter.MyGridAdapter;
import com.dorritia.www.yuntongzhi.custom.MyGridView;
import com.dorritia.www.yuntongzhi.util.UIHelper;

public class HomeFragment extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener {

    private LinearLayout grid_sms;										//短信布局
    private LinearLayout grid_share;										//分享布局
    private LinearLayout grid_voice;										//语音组件
    private MyGridView gridview;
    private Button headimg;
    private TextView  headtext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; onViewCreated then wires the returned view.
        return inflater.inflate(R.layout.home,null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initview(view);
    }

    private void initview(View view) {
        headimg = (Button)view.findViewById(R.id.headimg);
        headtext= (TextView) view.findViewById(R.id.headtext);
        // The header button is not used on this screen, so it is removed from layout rather than
        // just made invisible.
        headimg.setVisibility(View.GONE);
        headtext.setText("云通知");

        grid_sms = (LinearLayout)view.findViewById(R.id.grid_sms);
        grid_sms.setOnClickListener(this);

        grid_share = (LinearLayout)view.findViewById(R.id.grid_share);
        grid_share.setOnClickListener(this);

        grid_voice = (LinearLayout)view.findViewById(R.id.grid_voice);
        grid_voice.setOnClickListener(this);

        // Cell contents and their order come from MyGridAdapter; onItemClick relies on that order,
        // so reordering the adapter's items changes which activity each cell opens.
        gridview = (MyGridView)view.findViewById(R.id.gridview);
        gridview.setAdapter(new MyGridAdapter(getActivity()));
        gridview.setOnItemClickListener(this);

        // The tile images get their own listeners so a tap on an image opens the same activity as
        // a tap on its tile.
        view.findViewById(R.id.grid_sms_img).setOnClickListener(this);

        view.findViewById(R.id.grid_share_img).setOnClickListener(this);

        view.findViewById(R.id.grid_voice_img).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Several ids per tile fall through to one launch, so the container, its image and its
        // text all lead to the same activity.
        final int id = v.getId();
        switch (id) {
            case R.id.grid_sms:
            case R.id.grid_sms_img:
            case R.id.grid_sms_text:
                // Uses the tapped view's context rather than getActivity().
                UIHelper.showActivity(v.getContext(), SmsActivity.class);
                break;

            case R.id.grid_voice:
            case R.id.grid_voice_img:
            case R.id.grid_voice_text:
                UIHelper.showActivity(v.getContext(), VoiceActivity.class);
                break;

            case R.id.grid_share:
            case R.id.grid_share_img:
                UIHelper.showActivity(v.getContext(), ShareActivity.class);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Positions 0 to 7 each open one activity; any other position does nothing.
        switch (position){
            case 0:
                UIHelper.showActivity(v.getContext(),SendlistActivity.class);        //短信发送记录
                break;
            case 1:
                UIHelper.showActivity(v.getContext(),BuyActivity.class);            //充值
                break;
            case 2:
                UIHelper.showActivity(v.getContext(),SendvoicelistActivity.class);  //语音列表
                break;
            case 3:
                UIHelper.showActivity(v.getContext(),DetailActivity.class);         //消费明细
                break;
            case 4:
                UIHelper.showActivity(v.getContext(),ReplyActivity.class);          //短信回复
                break;
            case 5:
                UIHelper.showActivity(v.getContext(),VoicedetailActivity.class);    //语音明细
                break;
            case 6:
                UIHelper.showActivity(v.getContext(),DraftActivity.class);          //草稿箱
                break;
            case 7:
                UIHelper.showActivity(v.getContext(),MsgActivity.class);            //信息
                break;
        }
    }
}
