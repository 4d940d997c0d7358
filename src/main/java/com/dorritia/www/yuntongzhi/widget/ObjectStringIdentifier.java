/*
 * Declares a single method that returns an object's unique string id.
 */
package com.dorritia.www.yuntongzhi.widget;

public interface ObjectStringIdentifier {

	/**
	 * @return 唯一标识Id
	 */
	public String getId();

}
