/*
 * Pairs a number with its integer call status and a boxed check state; getRes turns the status
 * into a label.
 */
package com.dorritia.www.yuntongzhi.bean;

/** A number of a voice batch with its call result; state is its checkbox. */
public class VoiceResend {

	/**
	 * Starts at 0, which getRes maps to the empty string until setStatus runs.
	 */
	private int status;

	private String mobile;

	private Boolean state;

	public Boolean getState() {
		return state;
	}

	public void setState(Boolean state) {
		this.state = state;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/** 1 connected, 2 not connected, 3 dialing; others give an empty string. */
	public String getRes() {
		switch (status) {
		case 1:
			return "已接通";
		case 2:
			return "未接通";
		case 3:
			return "拨打中";
		default:
			return "";
		}
	}

}
