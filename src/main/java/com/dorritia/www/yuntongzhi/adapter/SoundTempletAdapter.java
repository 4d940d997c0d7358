/*
 * Lists recorded sound templates, where each row's SoundHolder plays its sound through the shared
 * MediaUtils player and shows progress as text and a percentage bar. While a row plays, its own
 * Handler polls the player position every 500 ms until playback nears the end, then sends a finish
 * message that stops the row. The adapter registers itself as every holder's playing listener and
 * remembers the holder that last started. When another row starts, the adapter stops the old one
 * first, so only one row plays at a time. The delete and edit-name buttons go to the listener
 * given to the constructor, with the row position in each button's tag.
 */
package com.dorritia.www.yuntongzhi.adapter;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorritia.www.yuntongzhi.R;
import com.dorritia.www.yuntongzhi.bean.ListItemSound;
import com.dorritia.www.yuntongzhi.util.MediaUtils;
import com.dorritia.www.yuntongzhi.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView adapter类
 *
 */
public class SoundTempletAdapter extends BaseAdapter implements SoundHolderPlayingListener{
	private List<ListItemSound> list;
	private View.OnClickListener listener;
	/**
	 * Holder that most recently began playing, or null when nothing has started or after
	 * stopPlaying.
	 */
	private SoundHolder lastHolder;
	
	public SoundTempletAdapter(List<ListItemSound> list, View.OnClickListener listener){
		this.list = list;
		this.listener = listener;
		// A null list becomes an empty one, so getCount and getItem never see null.
		if(this.list == null) this.list = new ArrayList<ListItemSound>();
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public ListItemSound getItem(int position) {
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SoundHolder holder = null;
		View v = convertView;
		if (!(v != null && v.getTag() != null)) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			v = inflater.inflate(R.layout.listitem_sound, null);
			holder = new SoundHolder(v);
			// Listener wiring happens only when a view is inflated; recycled views keep what they
			// were given here.
			holder.setHolderPlayingListener(this);
			holder.mDelete.setOnClickListener(listener);
			holder.mEditName.setOnClickListener(listener);
			v.setTag(holder);
		} else {
			holder = (SoundHolder) v.getTag();
		}
		ListItemSound item = list.get(position);
		// Tags are rewritten on every bind because a recycled holder moves between positions; the
		// shared listener reads the tag to find the row.
		holder.mDelete.setTag(position);
		holder.mEditName.setTag(position);
		holder.setSound(item);
		return v;
	}

	/**
	 * 为了在播放时只能有一个item在播放录音，特在adapter中
	 * 为SoundHolder设置播放接口
	 * 当SoundHolder播放时，会调用此方法，从而判断是否可以播放
	 */
	@Override
	public void beginPlaying(SoundHolder holder) {
		// A holder restarting itself is ignored here. Only a different holder that is still
		// playing is stopped, and the list is refreshed so its row redraws as stopped.
		if(lastHolder != holder) {
			if(lastHolder != null && lastHolder.getSound().isPlaying()) {
				lastHolder.stopPlaying();
				notifyDataSetChanged();
			}
			lastHolder = holder;
		}
	}
	
	/**
	 * 停止播放
	 */
	public void stopPlaying() {
		if(lastHolder != null) {
			if(lastHolder.getSound().isPlaying()){
				lastHolder.stopPlaying();
				notifyDataSetChanged();
			}
			// Cleared so the next beginPlaying has no previous holder to stop.
			lastHolder = null;
		}
	}

	/**
	 * 录音SoundHolder
	 *
	 */
	public static class SoundHolder implements View.OnClickListener{
		/**
		 * what code for a progress tick; the handler uses 25 as the what code for the finish
		 * message.
		 */
		private final int UpdateProgress = 24;
		
		protected Button mEditName, mDelete;
		private TextView name, state, duration;
		
		private TextView mPlayProgress, mPlayDuration;
		private ImageButton mPlay;
		private ProgressBar mPlayProgressBar;
		private ImageView mStateIndicate;
		
		private View view;
		
		private ListItemSound sound;
		
		private SoundHolderPlayingListener holderPlayingListener;
		
		private Handler handler;
		
		public SoundHolder(View v){
			this.view = v;
			name = (TextView) v.findViewById(R.id.name);
			state = (TextView) v.findViewById(R.id.state);
			duration = (TextView) v.findViewById(R.id.duration);
			mStateIndicate = (ImageView) v.findViewById(R.id.state_indicator);
			
			mPlay = (ImageButton) v.findViewById(R.id.play);
			mPlayProgress = (TextView) v.findViewById(R.id.playprogress);
			mPlayDuration = (TextView) v.findViewById(R.id.playduration);
			mPlayProgressBar = (ProgressBar) v.findViewById(R.id.playprogressbar);
			
			mEditName = (Button) v.findViewById(R.id.editname);
			mDelete = (Button) v.findViewById(R.id.delete);
			mPlay.setOnClickListener(this);
		}

		protected ListItemSound getSound(){
			return sound;
		}
		
		/**
		 * Created lazily and set to null by stopPlaying, so each playback gets a new Handler with
		 * no leftover queued ticks.
		 */
		private Handler getHandler() {
			if(handler == null){
				handler = new Handler() {

					@Override
					public void handleMessage(Message msg) {
						// The percentage is position * 100 / duration, e.g. 3000 of 12000 ms gives
						// 25. Within 250 ms of the end (9750 or later for a 10000 ms sound) the
						// display snaps to full and the finish message follows 500 ms later;
						// otherwise the next tick is queued.
						if(msg.what == 25){
							stopPlaying();
						}else{
							int position = MediaUtils.getInstance().getCurrentPosition();
							sound.setPlayingProgress(position);
							mPlayProgress.setText(Utils.getDuration(sound.getPlayingProgress()));
							mPlayProgressBar.setProgress((int)(position * 100 / sound.getDuration()));
							if(position >= sound.getDuration() - 250){
								mPlayProgress.setText(Utils.getDuration(sound.getDuration()));
								mPlayProgressBar.setProgress(100);
								sendEmptyMessageDelayed(25, 500);
							}else{
								sendEmptyMessageDelayed(UpdateProgress, 500);
							}
						}
					}
					
				};
			}
			return handler;
		}
		
		/**
		 * 设置sound对象，
		 * @param sound
		 */
		public void setSound(ListItemSound sound){
			// A row rebound to another sound while playing stops that playback first.
			if(this.sound != null && this.sound != sound && this.sound.isPlaying())
				stopPlaying();
			this.sound = sound;
			name.setText(sound.getTitle());
			state.setText(sound.getState());
			duration.setText(sound.getDurationString());
			// The play button shows play_start while playing and play_stop while idle.
			if(sound.isPlaying())
				mPlay.setImageResource(R.drawable.play_start);
			else 
				mPlay.setImageResource(R.drawable.play_stop);
			mPlayProgress.setText(Utils.getDuration(sound.getPlayingProgress()));
			mPlayDuration.setText(sound.getDurationString());
			// Same percentage as the tick handler, so a rebound row shows the saved progress right
			// away.
			mPlayProgressBar.setProgress((int)(sound.getPlayingProgress() * 100 / sound.getDuration()));
		}
		
		/**
		 * Hides the rename and delete buttons.
		 */
		public void disableEdit(){
			mEditName.setVisibility(View.GONE);
			mDelete.setVisibility(View.GONE);
		}
		
		/**
		 * 当任何按钮按下时，都会回调此方法
		 */
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.play:
				// The state is toggled first, and the branch then follows the new value.
				sound.setPlaying(!sound.isPlaying());
				if(sound.isPlaying()){
					// The listener runs before the player starts, so the adapter stops the
					// previous row before the shared MediaUtils player switches to this path.
					if(holderPlayingListener != null) holderPlayingListener.beginPlaying(this);
					mPlay.setImageResource(R.drawable.play_start);
					System.out.println(sound.getLocalPath() + "-----------------");
					MediaUtils.getInstance().startPlaying(sound.getLocalPath());
					// Sends the first tick at once; later ticks reschedule themselves.
					getHandler().sendEmptyMessage(UpdateProgress);
				}else{
					stopPlaying();
				}
				break;
			}
		}

		/**
		 * 播放结束时调用
		 */
		public void stopPlaying() {
			// Resets the stored progress as well as the UI, stops the shared player and drops
			// queued tick and finish messages.
			sound.setPlaying(false);
			sound.setPlayingProgress(0l);
			mPlayProgress.setText(Utils.getDuration(0l));
			mPlayProgressBar.setProgress(0);
			mPlay.setImageResource(R.drawable.play_stop);
			MediaUtils.getInstance().stopPlaying();
			getHandler().removeMessages(UpdateProgress);
			getHandler().removeMessages(25);
			handler = null;
		}
		
		/**
		 * Hides the edit board and the state text, and shows the state indicator as a full-height
		 * detail icon 30 px wide.
		 */
		public void hideEditPannel(){
			if(view != null){
				view.findViewById(R.id.edit_board).setVisibility(View.GONE);
				state.setVisibility(View.GONE);
				mStateIndicate.setVisibility(View.VISIBLE);
				RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams) mStateIndicate.getLayoutParams();
				lps.height = RelativeLayout.LayoutParams.MATCH_PARENT;
				lps.width = 30;
				mStateIndicate.setLayoutParams(lps);
				mStateIndicate.setImageResource(R.drawable.icon_detail);
				mStateIndicate.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			}
		}
		
		protected void setHolderPlayingListener(SoundHolderPlayingListener l){
			holderPlayingListener = l;
		}
		
	}
	
}
