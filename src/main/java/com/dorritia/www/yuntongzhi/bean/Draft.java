/*
 * Holds one saved draft's id, type, recipient numbers, content, template id and add time as
 * strings, with no parsing or checks.
 */
package com.dorritia.www.yuntongzhi.bean;

/** A saved SMS draft; state tells whether its numbers are shown. */
public class Draft {
	private String id;
	private String type;
	private String mobiles;
	private String content;
	private String tpl_id;
	private String add_time;
	/**
	 * A boxed Boolean that stays null until setState runs, so code that unboxes getState must set
	 * it first.
	 */
	private Boolean state;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMobiles() {
		return mobiles;
	}

	public void setMobiles(String mobiles) {
		this.mobiles = mobiles;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setTpl_id(String tpl_id) {
		this.tpl_id = tpl_id;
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
