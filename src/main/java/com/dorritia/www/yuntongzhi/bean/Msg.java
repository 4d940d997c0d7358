/*
 * Holds one inbox message's id, content and add time, plus a boxed check state that is null until
 * setState is called.
 */
package com.dorritia.www.yuntongzhi.bean;

/** A message of the local inbox; state is its checkbox. */
public class Msg {
	private String id;
	private String content;
	private String add_time;
	private Boolean state;

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public Boolean getState() {
		return state;
	}

	public void setState(Boolean state) {
		this.state = state;
	}

}
