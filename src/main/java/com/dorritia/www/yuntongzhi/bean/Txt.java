/*
 * Holds a reviewable text entry, built directly or copied from a Sound by fromSound. getState
 * turns the is_pass code into a review label.
 */
package com.dorritia.www.yuntongzhi.bean;

public class Txt{
	private int id;
	private String title;
	private String content;
	private String add_time;
	private String admin_name;
	private int is_pass;
	public Txt(int id,String title,String content,String add_time,String admin_name,int is_pass) {
		super();
		this.id=id;
		this.title = title;
		this.content = content;
		this.add_time=add_time;
		this.admin_name=admin_name;
		this.is_pass=is_pass;
	}
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Returns the int code itself rather than a boolean, so callers compare it with 0, 1 or 2.
	 */
	public int isPass() {
		return is_pass;
	}

	public void setisPass(int is_pass) {
		this.is_pass = is_pass;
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
	public String getAdmin_name() {
		return admin_name;
	}

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	/**
	 * 2 gives the approved label, 1 the pending label, and any other value, such as 0, the
	 * not-reviewed label.
	 */
	public String getState() {
		return is_pass==2?"已审核":is_pass==1?"审核中":"未审核";
	}
	/**
	 * Reads sound.id directly while the other values come through getters, so that field must stay
	 * visible to this package.
	 */
	public static Txt fromSound(Sound sound){
		return new Txt(sound.id,sound.getTitle(), sound.getContent(), sound.getAdd_time(), sound.getAdmin_name(), sound.isPass());
	}

	
}
