/*
 * Pairs a phone number with a template id for one send. The id is fixed at construction, while the
 * number can be replaced through its setter.
 */
package com.dorritia.www.yuntongzhi.bean;

public class ListItemSendSound {

	private String phoneNumber;
	
	private int templetId;
	
	
	
	public ListItemSendSound(int templetId,String phoneNumber){
		this.templetId=templetId;
		this.phoneNumber=phoneNumber;
	}
	
	public int getTempletId() {
		return templetId;
	}

	
	public String getPhoneNumber() {
		return phoneNumber;
	}
	
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

}
