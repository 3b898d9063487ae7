package com.zentezo.cmppApi;

public class RecCCancelRep {		//短信取消应答命令
	public int     nSeqId;		//Sequence Id

	public int  ucSuccId;		//SucessID 0 or 1
}
