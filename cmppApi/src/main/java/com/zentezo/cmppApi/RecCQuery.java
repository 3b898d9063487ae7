package com.zentezo.cmppApi;

public class RecCQuery {		//短消息查询命令
	public int     nSeqId;		//Sequence Id

	public String sTime; 		//YYYYMMDD
	
	public int ucQueryType;		//查询类别 0：总数查询 1：按业务类型查询

	public String sQueryCode;		//查询码(如果查询类别为0：时,此项无效) 
	
	public String usReserve;
}
