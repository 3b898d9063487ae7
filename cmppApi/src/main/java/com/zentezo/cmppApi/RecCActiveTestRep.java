package com.zentezo.cmppApi;

public class RecCActiveTestRep {
	public int     nSeqId;		//Sequence Id

	//对于激活链路请求无相应的消息体
	public int     ucSuccId;	//SucessID 0 or 1
}
