/*
 * Holds one contact for the phone-list screens. name and mobile are shown in the rows, while
 * pinyin and sortLetters drive PinyinComparator and the section headers. state is the checkbox
 * selection that SortAdapter reads and writes. The class implements Serializable, so it can be put
 * into an Intent or Bundle as an extra.
 */
package com.dorritia.www.yuntongzhi.custom.phonelist;

import java.io.Serializable;

/** A contact with one mobile number, its pinyin and sort letter ("A".."Z" or "#"). */
public class SortModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private String mobile;
	private String pinyin;
	private String sortLetters;
	/**
	 * Whether the contact is checked in the list; it starts out false.
	 */
	private boolean state;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public boolean getState() {
		return state;
	}

	public void setState(boolean state) {
		this.state = state;
	}
}
