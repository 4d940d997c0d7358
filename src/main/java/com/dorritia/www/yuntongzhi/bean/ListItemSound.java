/*
 * Extends Sound with playback state for one list row: a playing flag and a progress value, which
 * stay false and 0 until set.
 */
package com.dorritia.www.yuntongzhi.bean;

public class ListItemSound extends Sound {


	protected boolean playing;
	protected long playingProgress;

	public ListItemSound() {
		super();
	}
	/**
	 * Passes every argument straight to the matching Sound constructor, and the playback fields
	 * keep their defaults.
	 */
	public ListItemSound(int id,int stype,String title,String contents,String add_time,String admin_name,String localPath,long duration,int state) {
		super(id, stype, title, contents,add_time, admin_name, localPath, duration, state);
	}
	
	public boolean isPlaying() {
		return playing;
	}

	public void setPlaying(boolean playing) {
		this.playing = playing;
	}

	public long getPlayingProgress() {
		return playingProgress;
	}

	public void setPlayingProgress(long playingProgress) {
		this.playingProgress = playingProgress;
	}

}
