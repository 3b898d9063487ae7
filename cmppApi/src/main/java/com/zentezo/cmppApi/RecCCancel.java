package com.zentezo.cmppApi;

public class RecCCancel {		//短信取消命令
	public int     nSeqId;		//Sequence Id

	public byte usMsgId[]; 		//SMSC产生的消息标识
}
