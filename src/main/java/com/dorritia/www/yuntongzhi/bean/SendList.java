/*
 * Holds one send batch's fields as raw strings from the setters; only the add time is changed on
 * the way out, passed through StringUtils.formattime by its getter.
 */
package com.dorritia.www.yuntongzhi.bean;

import com.dorritia.www.yuntongzhi.util.StringUtils;

/** A send batch of the SMS or voice send lists. stype is kept as the raw code ("2" = voice sound). */
public class SendList {
	private String id;
	private String title;
	private String add_time;
	private String send_count;
	private String fee_count;
	private String stype;
	private String status;
	private String content;
	/**
	 * is_clock and clock_time stay strings; nothing here parses them.
	 */
	private String is_clock;
	private String clock_time;

	public String getAdd_time() {
		// The stored value stays raw and each call formats it again, so reading the result and
		// setting it back stores the formatted text.
		return StringUtils.formattime(add_time);
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	/**
	 * Setter and getter names such as setsend_count, setstype and getcontent keep their lowercase
	 * spelling; callers must use these exact names.
	 */
	public void setsend_count(String send_count) {
		this.send_count = send_count;
	}

	public void setfee_count(String fee_count) {
		this.fee_count = fee_count;
	}

	public String getstype() {
		return stype;
	}

	public void setstype(String stype) {
		this.stype = stype;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getcontent() {
		return content;
	}

	public void setcontent(String content) {
		this.content = content;
	}

	public String getIs_clock() {
		return is_clock;
	}

	public void setIs_clock(String is_clock) {
		this.is_clock = is_clock;
	}

	public String getClock_time() {
		return clock_time;
	}

	public void setClock_time(String clock_time) {
		this.clock_time = clock_time;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
