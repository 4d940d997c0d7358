/*
 * Models a voice template that Gson fills from JSON and that code can also build field by field,
 * and turns it into a ListItemSound for lists. The no-argument constructor serves Gson and the
 * full constructor serves code. getState and getDurationString derive display text from is_pass
 * and duration.
 */
package com.dorritia.www.yuntongzhi.bean;

import com.dorritia.www.yuntongzhi.util.Utils;
import com.google.gson.annotations.SerializedName;

/**
 * A voice template as the backend sends it. Stored locally with Gson, so the field names are the
 * JSON names; the duration (ms) comes as total_num.
 */
public class Sound {

	public static final int STYPE_TXT = 1;
	public static final int STYPE_SOUND = 2;

	/**
	 * Package-private, so other classes of the bean package can read it directly.
	 */
	int id;
	private int stype;
	private String title;
	private String content;
	private String add_time;
	private String admin_name;
	private int is_pass;
	@SerializedName("total_num")
	private long duration;
	private String localPath;

	public Sound() {
	}

	public Sound(int id, int stype, String title, String content, String add_time, String admin_name,
			String localPath, long duration, int is_pass) {
		this.id = id;
		this.stype = stype;
		this.title = title;
		this.content = content;
		this.add_time = add_time;
		this.admin_name = admin_name;
		this.localPath = localPath;
		this.duration = duration;
		this.is_pass = is_pass;
	}

	/**
	 * Copies every field, localPath and duration included, into the ListItemSound constructor in
	 * the same order as Sound's own constructor.
	 */
	public static ListItemSound convertToListItem(Sound sound) {
		return new ListItemSound(sound.id, sound.stype, sound.title, sound.content, sound.add_time,
				sound.admin_name, sound.localPath, sound.duration, sound.is_pass);
	}

	public int getId() {
		return id;
	}

	public int getStype() {
		return stype;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public String getAdd_time() {
		return add_time;
	}

	public String getAdmin_name() {
		return admin_name;
	}

	/** 0 not reviewed, 1 under review, 2 passed, 3 rejected. */
	public int isPass() {
		return is_pass;
	}

	public String getState() {
		// Only 2 and 1 get their own labels; 0, 3 and any other value give the not-reviewed text.
		return is_pass == 2 ? "已审核" : is_pass == 1 ? "审核中" : "未审核";
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public String getDurationString() {
		// duration is in milliseconds; Utils.getDuration builds the text.
		return Utils.getDuration(duration);
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

}
