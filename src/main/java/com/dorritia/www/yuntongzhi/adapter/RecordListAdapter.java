/*
 * Lists call records with the number, date and a formatted duration. Records that have a recording
 * URL also get a play button, which plays the recording through the MediaManager singleton. The
 * adapter is the play listener of every row holder and keeps lastHolder as the row that last
 * started playback. Starting a different row therefore stops the previous one, so at most one
 * recording plays at a time. Playing state is kept on each RecordBean, so a recycled row shows the
 * right play icon. The adapter's stopPlaying lets its owner halt whatever is playing.
 */
package com.dorritia.www.yuntongzhi.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorritia.www.yuntongzhi.CallRecordActivity;
import com.dorritia.www.yuntongzhi.R;
import com.dorritia.www.yuntongzhi.bean.RecordBean;
import com.dorritia.www.yuntongzhi.sqlite.Sqlitedata;
import com.dorritia.www.yuntongzhi.util.DateUtils;
import com.dorritia.www.yuntongzhi.util.MediaManager;
import com.dorritia.www.yuntongzhi.util.MediaRecordUtils;

import java.util.List;

public class RecordListAdapter extends BaseAdapter implements SoundHolderPlayListener {

    /**
     * The row that most recently began playback. It is null before any play and after the
     * adapter's stopPlaying.
     */
    private SoundHolder lastHolder;
    private Context context;
    private List<RecordBean> list;
    private MediaManager manager;

    public RecordListAdapter(CallRecordActivity callRecordActivity, List<RecordBean> list) {
        this.context = callRecordActivity;
        this.list = list;
    }

    @Override
    public int getCount() {
        // list must be non-null, because its size is read directly.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        SoundHolder holder;
        if (v == null || v.getTag() == null) {
            v = LayoutInflater.from(context).inflate(R.layout.record_list_item, null);
            holder = new SoundHolder(v);
            // Registering the adapter before any click lets onClick report the start of playback
            // to it.
            holder.setHolderPlayListener(this);
            v.setTag(holder);
        } else {
            holder = (SoundHolder) v.getTag();
        }
        RecordBean sound = list.get(position);
        holder.setSound(sound);
        return v;
    }

    @Override
    public void beginPlaying(SoundHolder holder) {
        // Acts only when a different holder starts. If the previous one is still playing, it is
        // stopped and the list is redrawn so its icon resets. A repeated start from the same
        // holder leaves lastHolder as it is.
        if (lastHolder != holder) {
            if (lastHolder != null&&lastHolder.getSound().isplay()) {
                lastHolder.stopPlaying();
                notifyDataSetChanged();
            }
            lastHolder = holder;
        }
    }

    /**
     * Stops the recorded row if it is playing, then forgets it, so the next beginPlaying from any
     * row starts fresh.
     */
    public void stopPlaying() {
        if (lastHolder != null) {
            if (lastHolder.getSound().isplay()) {
                lastHolder.stopPlaying();
                notifyDataSetChanged();
            }
            lastHolder = null;
        }
    }

    public class SoundHolder implements View.OnClickListener {

        private TextView tv_record_name, tv_record_num, tv_record_time, tv_record_date;
        private ImageButton mPlay;
        /**
         * UpdateProgress (0x18 = 24) is posted once when playback starts and removed on stop. The
         * handler treats any code other than 25 this way.
         */
        private final int UpdateProgress = 0x18;
        private final LinearLayout ll_has_sond;

        private View view;
        private Handler handler;
        private SoundHolderPlayListener holderPlayingListener;
        private RecordBean sound;

        public SoundHolder(View v) {

            view = v;
            tv_record_name = ((TextView) v.findViewById(R.id.tv_record_name));
            tv_record_time = ((TextView) v.findViewById(R.id.tv_record_time));
            tv_record_num = ((TextView) v.findViewById(R.id.tv_record_num));
            tv_record_date = (TextView) v.findViewById(R.id.tv_record_date);
            mPlay = (ImageButton) v.findViewById(R.id.iv_record_play);
            ll_has_sond = ((LinearLayout) v.findViewById(R.id.ll_has_sond));
            mPlay.setOnClickListener(this);
        }

        protected RecordBean getSound() {
            return sound;
        }

        /**
         * Creates the handler lazily, bound to the looper of the thread that first calls this,
         * which is the UI thread for clicks.
         */
        private Handler getHandler() {
            if (handler == null) {
                handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        switch (msg.what) {
                            // Message 25 stops this row's playback. Every other code, including
                            // UpdateProgress, queries MediaRecordUtils for its current position.
                            case 25:

                                stopPlaying();
                                break;
                            default:
                                MediaRecordUtils.getInstance().getCurrentPosition();
                                break;
                        }
                    }
                };
            }
            return handler;
        }

        public void setSound(final RecordBean sound) {
            // A row rebound to another record while playing stops that playback first.
            if (this.sound != null && this.sound != sound && this.sound.isplay()) {
                stopPlaying();
            }
            this.sound = sound;
            Sqlitedata db = new Sqlitedata(context);
            db.open();
            db.close();
            // A duration of "0" is shown in red and anything else in grey. The value must be an
            // integer string, because parseInt below throws NumberFormatException otherwise.
            if (sound.getCallduration().equals("0")) {
                tv_record_time.setTextColor(Color.parseColor("#FF0033"));
            }else {
                tv_record_time.setTextColor(Color.parseColor("#6F6F6F"));
            }
            tv_record_time.setText(DateUtils.secToTime(Integer.parseInt(sound.getCallduration()))+"秒");
            tv_record_num.setText(sound.getMobile());
            tv_record_date.setText(sound.getAdd_time());
            // An empty or null URL hides the play area, so only records with a recording can be
            // played.
            if (TextUtils.isEmpty(sound.getUrl())) {
                ll_has_sond.setVisibility(View.GONE);
            } else {
                ll_has_sond.setVisibility(View.VISIBLE);
                // play_start is shown while the record plays and play_stop while it is idle.
                if (sound.isplay()) {
                    mPlay.setImageResource(R.drawable.play_start);
                } else {
                    mPlay.setImageResource(R.drawable.play_stop);
                }
            }
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.iv_record_play) {
                // The flag is flipped first so the branch reads the new state: an idle record
                // starts and a playing one stops.
                sound.setIsplay(!sound.isplay());
                if (sound.isplay()) {
                    if (holderPlayingListener != null) {
                        // Notifying the adapter before player() lets it stop the previous row
                        // first, so the shared MediaManager receives stopPlaying before the new
                        // URL.
                        holderPlayingListener.beginPlaying(SoundHolder.this);
                    }
                    mPlay.setImageResource(R.drawable.play_start);
                    MediaManager.getInstance().player(sound.getUrl());
                    getHandler().sendEmptyMessage(UpdateProgress);
                } else {
                    //不用发消息去更新progressbar,
                    stopPlaying();
                }
            }
        }

        /**
         * Resets the flag and icon, stops the shared MediaManager and cancels pending progress
         * messages. It then drops the handler so the next playback creates a fresh one.
         */
        public void stopPlaying() {
            sound.setIsplay(false);
            mPlay.setImageResource(R.drawable.play_stop);
            MediaManager.getInstance().stopPlaying();
            getHandler().removeMessages(UpdateProgress);
            handler = null;
        }

        protected void setHolderPlayListener(SoundHolderPlayListener l) {
            holderPlayingListener = l;
        }
    }


}
