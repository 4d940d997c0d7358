package com.dorritia.www.yuntongzhi.adapter;

/**
 * 监听SoundHolder播放事件接口
 *
 */
public interface SoundHolderPlayingListener {
	/**
	 * 当holder播放时，调用此方法，提醒正在播放
	 */
	public void beginPlaying(SoundTempletAdapter.SoundHolder holder);
}
