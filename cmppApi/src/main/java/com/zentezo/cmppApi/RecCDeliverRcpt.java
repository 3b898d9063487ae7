package com.zentezo.cmppApi;

public class RecCDeliverRcpt {		//短消息状态报告
	public int     nSeqId;			//Sequence Id

	public byte usMsgId[]; 			//SMSC回送的原短消息标识
	
	public String sStat;				//消息状态中的Faseid:DELIVRD表示成功
	
	public String sSubmitTime; 		//YYMMDDHHMM(YY年的最后两位00-99
	
	public String sDoneTime; 		//YYMMDDHHMM(YY年的最后两位00-99
	
	public String sDstAddr; 			//目的地址,为SP的接入号码,即SP_Id
	
	public int nSmscSeqId;			//Sequence Id for SMSC
}
