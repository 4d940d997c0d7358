/*
 * Holds a banner's picture address, target url and title; ImagePagerAdapter loads img and opens
 * url with title.
 */
package com.dorritia.www.yuntongzhi.bean;

/** A banner picture of the activity page, opening url with title. */
public class Slide {
	private String img;
	private String url;
	private String title;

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

}
