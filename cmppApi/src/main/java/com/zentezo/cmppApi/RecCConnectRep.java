package com.zentezo.cmppApi;

public class RecCConnectRep {		//CMPP_Connect请求连接应答命令
	public int     nSeqId;		//Sequence Id

	public	String ucStatus;		//状态 0：正确 1：由于消息结构错 2：非法源地3：认证错 4：版本太高 5-？：其他错误
	
	public String	usAuthIsmg;	//用于鉴别ISMG

	public	int		ucVersion;	//服务器支持的最高版本号
}
