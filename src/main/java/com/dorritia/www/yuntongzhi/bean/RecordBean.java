/*
 * Carries one call record's number, name, duration, type, recording address and add time as
 * strings, plus a play flag.
 */
package com.dorritia.www.yuntongzhi.bean;

/** A call record: number, duration in seconds, recording url and whether it is playing. */
public class RecordBean {
	private String mobile;
	private String name;
	/**
	 * Held as text, e.g. "65" for 65 seconds; nothing here converts it.
	 */
	private String callduration;
	private String stype;
	private String url;
	private String add_time;
	/**
	 * A primitive, so it starts false and never reads as null, unlike the boxed state fields of
	 * the other beans.
	 */
	private boolean isplay;

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getName() {
		return name;
	}

	public String getCallduration() {
		return callduration;
	}

	public void setCallduration(String callduration) {
		this.callduration = callduration;
	}

	public void setStype(String stype) {
		this.stype = stype;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public boolean isplay() {
		return isplay;
	}

	public void setIsplay(boolean isplay) {
		this.isplay = isplay;
	}

}
