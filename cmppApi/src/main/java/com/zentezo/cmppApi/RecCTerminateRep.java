package com.zentezo.cmppApi;

public class RecCTerminateRep{		//断开连接应答命令
	public int     nSeqId;		//Sequence Id
}
