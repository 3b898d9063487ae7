package com.zentezo.cmppApi;

public class RecCSubmitRep {		//短信提交应答命令
	public int     nSeqId;		//Sequence Id

	public byte usMsgId[]; 		//等于所对应的短消息提交命令中的MsgID
	
	public int	ucResult;			//SucessID 0 or 1
}
