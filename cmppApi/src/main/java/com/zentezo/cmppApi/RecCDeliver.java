package com.zentezo.cmppApi;

public class RecCDeliver {		//短消息上送
	public int     nSeqId;			//Sequence Id 

	public byte usMsgId[]; 			//SMSC产生的消息标识
	
	public String sDstAddr; 			//目的地址,为SP的接入号码,即SP_Id
	
	public String sServiceId;			//业务标识符
	
	public int	ucTpPid;				//协议标识;***
	
	public int	ucTpUdhi;				//是否採用长信消息头
	
	public int	ucMsgFmt;   			//信息内容编码方式*** //enum year_enum{Notincl=0,Ascii=3,Binary=4,UCS2=8,GB=15};year_enum 
	
	public String sSrcTermId;			//源终端MSISDN号码(状态报告时,为SP发送短消息时的目的终端号码) 
	
	public int	ucSrcTermType;			//0:真实号码;1:伪码
	
	public int	ucRegister;         	//是否状态报告 
	
	public int	ucMsgLen; 				//短消息长度
	
	public byte usMsgContent[] ;			//短消息的内容(如果为状态报告,根据定义填写) 
	
	public String sLinkId;				//点播业务使用的LinkID,非点播类业务的MT流程
}
