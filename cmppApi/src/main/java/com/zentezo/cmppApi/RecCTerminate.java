package com.zentezo.cmppApi;

public class RecCTerminate{		//断开连接命令
	public int     nSeqId;		//Sequence Id
}
