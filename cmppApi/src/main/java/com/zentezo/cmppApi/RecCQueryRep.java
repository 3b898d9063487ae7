package com.zentezo.cmppApi;

public class RecCQueryRep {		//短消息查询应答命令
	public int     nSeqId;			//Sequence Id

	public String sTime; 			//YYYYMMDD
	
	public int ucQueryType;			//查询类别 0：总数查询 1：按业务类型查询
	
	public String sQueryCode;			//查询码(如果查询类别为0：时,此项无效) 
	
	public int	nMtTlMsg ;			//从SP接收信息总数
	
	public int	nMtTlUsr ;			//从SP接收用户总数
	
	public int	nMtScs;				//成功转发数量
	
	public int	nMtWt;				//待转发数量
	
	public int	nMtFl;				//转发失败数量;***
	
	public int	nMoScs;				//向SP成功送达数量
	
	public int	nMoWt;				//向SP待送达数量
	
	public int	nMoFl;				//向SP送达失败数量;***
}
