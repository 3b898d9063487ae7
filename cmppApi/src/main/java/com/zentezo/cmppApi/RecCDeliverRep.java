package com.zentezo.cmppApi;

public class RecCDeliverRep {		//短消息上送应答
	public int     nSeqId;			//Sequence Id

	public byte usMsgId[]; 			//等于所对应的短消息上送命令中的MsgID
	
	public int	ucResult;			//结果
}
