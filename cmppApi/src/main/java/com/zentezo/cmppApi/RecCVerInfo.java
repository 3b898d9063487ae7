/*
 * Holds an API version number alongside a free-text version description.
 */
package com.zentezo.cmppApi;

public class RecCVerInfo {
	public int ApiVerInfo;	//API版本信息
	
	public String  sVerDesc;
}
