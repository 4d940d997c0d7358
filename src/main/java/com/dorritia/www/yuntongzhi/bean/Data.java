/*
 * Holds one news entry's picture address, link, title, short introduction and add time as plain
 * strings filled through setters; nothing is validated or converted.
 */
package com.dorritia.www.yuntongzhi.bean;

/** A news entry of the activity page. */
public class Data {
	private String img;
	private String url;
	private String title;
	private String intro;
	private String add_time;

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

}
