/*
 * Holds one recipient's resend result as a mobile number, a Boolean state and an integer status
 * code. Two getters turn the code into display labels, one worded for messages and one for calls.
 */
package com.dorritia.www.yuntongzhi.bean;

import java.io.Serializable;

public class Resend implements Serializable {

	private static final long serialVersionUID = -7060210544600464481L;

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

	/**
	 * Codes 1 to 3 each give a label, and any other code, including the default 0, gives an empty
	 * string.
	 */
	public String getRes() {
		String tmp = "";
		switch (status) {
		case 1:
			tmp = "成功";
			break;
		case 2:
			tmp = "失败";
			break;
		case 3:
			tmp = "未返回";
			break;
		default:
			break;
		}
		return tmp;
	}
	
	public String getResvoice() {
		String tmp = "";
		switch (status) {
		case 1:
			tmp = "已接通";
			break;
		case 2:
			tmp = "未接通";
			break;
		case 3:
			tmp = "拨打中";
			break;
		default:
			break;
		}
		return tmp;
	}

}
