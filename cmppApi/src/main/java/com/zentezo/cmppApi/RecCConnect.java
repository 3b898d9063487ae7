package com.zentezo.cmppApi;

public class RecCConnect{ 		//CMPP_Connect请求连接命令
	public int     nSeqId;			//Sequence Id
	
	public String sSrcAddr; 		//源地址，此处为SP_Id, 长度用来标识源地址类型
	
	public String usAuthSp;				//用于鉴别源地址
	
	public	int ucVersion;				//双方协商的版本号
	
	public int nTimeStamp;				//时间戳的明文
}
