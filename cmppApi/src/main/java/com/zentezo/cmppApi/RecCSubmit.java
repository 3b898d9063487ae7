package com.zentezo.cmppApi;

public class RecCSubmit {		//短消息提交命令
	public int     nSeqId;			//Sequence Id

	public byte usMsgId[]; 			//SMSC回送的原短消息标识
	
	public int	ucPkTotal;			//相同ID信息总条数***
	
	public int	ucPkNumber;			//相同ID信息序号
	
	public int	ucRegister;         //是否状态报告
	
	public int ucMsgLevel; 		//信息级别***
	
	public String sServiceId;			//业务标识符
	
	public int	ucFeeUserType;		//计费用户类型字段***
	
	public String sFeeTermId; 			//被计费用户的号码(如本字段为空,则认为本字段与DestTermId相同) 
	
	public int	ucFeeTermType;		//被计费用户类型
	
	public int	ucTpPid;				//协议标识;***
	
	public int	ucTpUdhi;				//是否採用长信消息头
	
	public int	ucMsgFmt;   			//信息内容编码方式*** //enum year_enum{Notincl=0,Ascii=3,Binary=4,UCS2=8,GB=15};year_enum 
	
	public String sMsgSrc; 			//信息内容来源(SP_Id)***
	
	public String sFeeType; 			//资费类别***
	
	public String sFeeCode; 			//资费代码***
	
	public String sValidTime;			//短消息存活有效期
	
	public String sAtTime; 			//短消息定时发送时间
	
	public String sSrcTermId; 			//源号码
	
	public int	ucDestUsrTl;       	//接收信息的用户数量***(一般为1)***
	
	public String sDstTermId; 			//接收短消息的MSISDN号码
	
	public int	ucDstTermType;		//0:真实号码;1:伪码
	
	public int	ucMsgLen; 				//短消息长度
	
	public byte usMsgContent[] ;			//短消息的内容
	
	public String sLinkId;				//点播业务使用的LinkID,非点播类业务的MT流程
}
