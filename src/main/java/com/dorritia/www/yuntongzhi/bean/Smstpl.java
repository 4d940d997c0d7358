/*
 * Holds one SMS template's fields as strings, including its review state, rejection reason and
 * signature, with no conversion.
 */
package com.dorritia.www.yuntongzhi.bean;

/** An SMS template; is_pass "2" passed, "1" under review. */
public class Smstpl {
	private String id;
	private String content;
	private String add_time;
	private String last_time;
	/**
	 * A string, so checks compare text such as "2", not the number 2.
	 */
	private String is_pass;
	private String total_num;
	/**
	 * reason and signature are kept exactly as set; nothing here trims or checks them.
	 */
	private String reason;
	private String signature;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getLast_time() {
		return last_time;
	}

	public void setLast_time(String last_time) {
		this.last_time = last_time;
	}

	public String getIs_pass() {
		return is_pass;
	}

	public void setIs_pass(String is_pass) {
		this.is_pass = is_pass;
	}

	public void setTotal_num(String total_num) {
		this.total_num = total_num;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

}
