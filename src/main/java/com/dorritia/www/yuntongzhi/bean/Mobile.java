/*
 * Pairs a local id with one phone number and its check state.
 */
package com.dorritia.www.yuntongzhi.bean;

/** A recipient number of the local send list; state is its checkbox. */
public class Mobile {
	private int id;
	private String mobile;
	/**
	 * Null until setState, like the other boxed state fields.
	 */
	private Boolean state;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public Boolean getState() {
		return state;
	}

	public void setState(Boolean state) {
		this.state = state;
	}

}
