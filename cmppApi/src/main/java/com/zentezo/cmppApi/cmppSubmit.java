/*
 * Builds and sends a submit request for one message. The constructor lays out a 343-byte body with
 * every field at a fixed offset and a default value, and sets the header length to cover the whole
 * body. Each setter then overwrites its own slice of the body in place. setRequiredItems sets the
 * recipient and content, recomputes the total length from the content length, and places the
 * LinkID right after the content. sendCmppSubmit writes the header and only the first
 * TotalLength-12 body bytes while holding the connection's monitor. The fixed offsets assume a
 * single recipient.
 */
package com.zentezo.cmppApi;

import java.io.IOException;

public class cmppSubmit {
    byte[] MsgId;          //信息标识，生成算法如下: 采用64位（8字节）的整数： 
                           //时间（格式为MMDDHHMMSS，即月日时分秒）：bit64～bit39
    							//其中 bit64～bit61：月份的二进制表示；bit60～bit56：日的二进制表示；bit55～bit51：小时的二进制表示；bit50～bit45：分的二进制表示；bit44～bit39：秒的二进制表示；短信网关代码：bit38～bit17，把短信网关的代码转换为整数填写到该字段中； 
                           //序列号：bit16～bit1，顺序增加，步长为1，循环使用。各部分如不能填满，左补零，右对齐。
    int PkTotal = 0;        //相同Msg_Id的信息总条数，从1开始
    int PkNumber = 0;       //相同Msg_Id的信息序号，从1开始 
    int RegisteredDelivery = 1;  //是否要求返回状态确认报告：1：需要状态确认报告；0：不需要状态确认报告
    
    int MsgLevel = 1;//信息级别
    String ServiceId = "";//业务标识，是数字、字母和符号的组合
    int FeeUserType = 1;//计费用户类型字段：0：对SP计费;1：对服务计费;2：对指定的计费用户计费
    String feeterminalid = "";//被计费用户的号码（如本字节填空，则表示本短消息只计给SP）当本字段为空时，SP_ID有效 
    int FeeTerminalType = 0;//被计费用户的号码类型。0：真实号码；1：伪码
    int tppid = 0 ;//GSM协议类型
    int tpudhi = 0;//GSM协议类型。详细含义请参见GSM03．40的9．2．3．23
    int MsgFmt = 8;//信息格式：0：ASCII串；3：短信写卡操作；4：二进制信息；8：UCS2编码；15：含GB汉字；
    String MsgSrc = "";//信息内容来源(SP_Id)
    String FeeType = "";//资费类别01：对“计费用户号码”免费02：对“计费用户号码”按条计信息费03：对“计费用户号码”按包月收取信息费04：对“计费用户号码”的信息费封顶05：对“计费用户号码”的收费是由SP实现
    String FeeCode = "";//资费代码（以分为单位）
    String ValidTime = "";//存活有效期，格式遵循SMPP3.3协议
    String AtTime = "";//定时发送时间，格式遵循SMPP3.3协议
    String SrcTerminalId = "";//源号码SP的服务代码或前缀为服务代码的长号码，网关将该号码完整的填到SMPP协议Submit_SM消息相应的source_addr字段，该号码最终在用户手机上显示为短消息的主叫号码
    int DestUsrTl = 1;//接收信息的用户数量（小于100个用户） 
    String DestTerminalId = "";//接收短信的MSISDN号码
    int DestTerminalType = 0;//接收短信的用户的号码类型，0：真实号码；1：伪码
    int MsgLength = 160;//信息长度(Msg_Fmt值为0时：<160个字节；其它<=140个字节)
    byte[] MsgContent = new byte[160];//信息内容
    String LinkID;//点播业务使用的LinkID，非点播类业务的MT流程不使用该字段,该值由网关统一分配，cmpp协议递交短信时自动加入到正文，用于端口短信的数据传送。
    
    private int TotalLength,CommandID,SequenceId;
    public byte[] bodybytes,headbytes;
    cmppSocket conn;
    /**
     * Offset where the LinkID starts. The value 323 fits the default 160-byte content, and
     * setRequiredItems moves it to just after the real content.
     */
    int pos = 323;
    /**
     * Body length without the message content: 163 field bytes before the content, plus 20 for the
     * LinkID. The constructor recomputes it.
     */
    int bodyBaseLen = 183;
    public cmppSubmit (cmppSocket conn){
    	this.bodybytes = new byte[343];
    	this.headbytes = new byte[12];
    	this.pos = 323;
    	this.CommandID = cmppPacket.CMPP_Submit;
    	// 355 is the 12-byte header plus the full 343-byte body: 163 field bytes, 160 content
    	// bytes and 20 LinkID bytes.
    	this.TotalLength = 323 + 32;
    	this.conn = conn;
    	SequenceId = 0;
    	PkTotal  = 0;//信息总条数，从1开始
    	PkNumber = 0;//相同Msg_Id的信息序号，从1开始 
    	RegisteredDelivery = 1;
    	MsgLevel = 1;//信息级别
    	ServiceId = "";//业务标识，是数字、字母和符号的组合
    	FeeUserType = 1;//计费用户类型字段
    	feeterminalid = "";//被计费用户的号码（如本字节填空，则表示本短消息只计给SP）
    	FeeTerminalType = 0;//被计费用户的号码类型
    	tppid = 0 ;//GSM协议类型
    	tpudhi = 0;//GSM协议类型
    	MsgFmt = 8;//信息格式：0：ASCII串；3：短信写卡操作；4：二进制信息；8：UCS2编码；15：含GB汉字；
    	MsgSrc = "";//信息内容来源
    	FeeType = "";//资费类别01：对“计费用户号码”免费02：...
    	FeeCode = "";//资费代码（以分为单位）
    	ValidTime = "";//存活有效期
    	AtTime = "";//定时发送时间
    	SrcTerminalId = "";//源号码
    	DestUsrTl = 1;//接收信息的用户数量（小于100个用户） 
    	DestTerminalId = "";//接收短信的MSISDN号码
    	DestTerminalType = 0;//接收短信的用户的号码类型
    	MsgLength = 160;//信息长度(Msg_Fmt值为0时：<160个字节；其它<=140个字节)
    	MsgContent = new byte[160];//信息内容
    	LinkID = "";
    	int cur_pos = 0;
    	cmppCommon.BytesCopy(cmppCommon.IntToBytes4(TotalLength),headbytes,0,3,0);
    	cmppCommon.BytesCopy(cmppCommon.IntToBytes4(CommandID),headbytes,0,3,4);
    	cmppCommon.BytesCopy(cmppCommon.IntToBytes4(SequenceId),headbytes,0,3,8);
    	//赋业务相关的各项参数
    	MsgId = new byte[8];
    	// MsgId starts as eight zero bytes until setMsgId replaces it.
    	cmppCommon.BytesCopy(MsgId,bodybytes,0,7,cur_pos);
    	cur_pos += 8;
    	bodybytes[cur_pos] = (byte)PkTotal;
    	cur_pos ++;
    	bodybytes[cur_pos] = (byte)PkNumber;
    	cur_pos ++;
    	bodybytes[cur_pos] = (byte)RegisteredDelivery;
    	cur_pos ++;
    	bodybytes[cur_pos] = (byte)MsgLevel;
    	cur_pos ++;
    	byte[] tempbytes = new byte[10];
    	// This getBytes form keeps the low 8 bits of each char. A string longer than the 10-byte
    	// buffer makes it throw, and a shorter one is padded with zeros on the right.
    	ServiceId.getBytes(0,ServiceId.length(),tempbytes,0);
    	cmppCommon.BytesCopy(tempbytes,bodybytes,0,9,cur_pos);
    	cur_pos += 10;
    	bodybytes[cur_pos] = (byte)FeeUserType;
    	cur_pos ++;
    	tempbytes = new byte[32];
    	feeterminalid.getBytes(0,feeterminalid.length(),tempbytes,0);
    	cmppCommon.BytesCopy(tempbytes,bodybytes,0,31,cur_pos);
    	cur_pos += 32;
    	bodybytes[cur_pos] = (byte)FeeTerminalType;
    	cur_pos ++;
    	bodybytes[cur_pos] = (byte)tppid;
    	cur_pos ++;
    	bodybytes[cur_pos] = (byte)tpudhi;
    	cur_pos ++;
    	bodybytes[cur_pos] = (byte)(MsgFmt);
    	cur_pos ++;
    	tempbytes = new byte[6];
    	MsgSrc.getBytes(0,MsgSrc.length(),tempbytes,0);
    	cmppCommon.BytesCopy(tempbytes,bodybytes,0,5,cur_pos);
    	cur_pos += 6;
    	tempbytes = new byte[2];
    	FeeType.getBytes(0,FeeType.length(),tempbytes,0);
    	cmppCommon.BytesCopy(tempbytes,bodybytes,0,1,cur_pos);
    	cur_pos += 2;
    	tempbytes = new byte[6];
    	FeeCode.getBytes(0,FeeCode.length(),tempbytes,0);
    	cmppCommon.BytesCopy(tempbytes,bodybytes,0,5,cur_pos);
    	cur_pos += 6;
    	tempbytes = new byte[17];
    	ValidTime.getBytes(0,ValidTime.length(),tempbytes,0);
    	cmppCommon.BytesCopy(tempbytes,bodybytes,0,16,cur_pos);
    	cur_pos += 17;
    	tempbytes = new byte[17];
    	AtTime.getBytes(0,AtTime.length(),tempbytes,0);
    	cmppCommon.BytesCopy(tempbytes,bodybytes,0,16,cur_pos);
    	cur_pos += 17;
    	tempbytes = new byte[21];
    	SrcTerminalId.getBytes(0,SrcTerminalId.length(),tempbytes,0);
    	cmppCommon.BytesCopy(tempbytes,bodybytes,0,20,cur_pos);
    	cur_pos += 21;
    	bodybytes[cur_pos] = (byte)DestUsrTl;
    	cur_pos ++;
    	// Only DestUsrTl slots of 32 bytes are reserved, and here that is 1. Every setter offset
    	// from 129 on assumes this single slot.
    	int len = 32 * DestUsrTl;
    	tempbytes = new byte[len];
    	DestTerminalId.getBytes(0,DestTerminalId.length(),tempbytes,0);
    	cmppCommon.BytesCopy(tempbytes,bodybytes,0,len-1,cur_pos);
    	cur_pos += len;
    	bodybytes[cur_pos] = (byte)DestTerminalType;
    	cur_pos ++;
    	bodybytes[cur_pos] = (byte)MsgLength;
    	cur_pos ++;
    	// 163 + 20 = 183: the content's start offset plus room for the 20-byte LinkID.
    	bodyBaseLen = cur_pos + 20;
    	// With the default length of 160, the content fills offsets 163 to 322. That leaves 323 to
    	// 342 for the LinkID.
    	cmppCommon.BytesCopy(MsgContent,bodybytes,0,(MsgLength-1),cur_pos);
    	cur_pos += MsgLength;
    	
    }
    /**
     * Returns 0 after writing and flushing. Returns -5 on a write error, or while the connection's
     * output stream is still null.
     */
    public int sendCmppSubmit(){
    	synchronized(conn){	
    	try{
    		conn.bout.write(headbytes);
    		// Only the body bytes counted in TotalLength are sent. Bytes left in the array from
    		// earlier, longer content never reach the socket.
    		byte[] tmp = new byte[TotalLength-12];
    		cmppCommon.BytesCopy(bodybytes,tmp,0,TotalLength-13,0);
    		conn.bout.write(tmp);
    		conn.bout.flush();
    	}catch(IOException e){
    		System.out.println(e.toString());
    		return -5; //写socket出错
    	}catch(NullPointerException npe){
    		return -5;
    	}
    	}
    	
    	return 0;
    }
    //设置各项参数
	public void setSequenceId(int SequenceId) {
		// Rewrites header bytes 8-11. The header carries sequence id 0 until this is called.
		this.SequenceId = SequenceId;
    	cmppCommon.BytesCopy(cmppCommon.IntToBytes4(this.SequenceId),headbytes,0,3,8);
	}
	/**
	 * Copies the first 8 bytes of MsgId into body offsets 0-7.
	 */
	public void setMsgId(byte[] MsgId) {
		this.MsgId = MsgId;
    	cmppCommon.BytesCopy(this.MsgId,bodybytes,0,7,0);
	}
	public void setPkTotal(int PkTotal) {
		this.PkTotal = PkTotal;
    	bodybytes[8] = (byte)this.PkTotal;
	}
	public void setPkNumber(int PkNumber) {
		this.PkNumber = PkNumber;
    	 bodybytes[9] = (byte)this.PkNumber;
	}
	public void setRegisteredDelivery(int RegisteredDelivery) {
		this.RegisteredDelivery = RegisteredDelivery;
    	 bodybytes[10] = (byte)this.RegisteredDelivery;
	}
	public void setMsgLevel(int MsgLevel) {
		this.MsgLevel = MsgLevel;
	    bodybytes[11] = (byte)this.MsgLevel;
	}
	/**
	 * Offset 12 follows MsgId and the four single-byte fields. A ServiceId longer than 10
	 * characters makes getBytes throw.
	 */
	public void setServiceId(String ServiceId) {
		this.ServiceId = ServiceId;
    	byte[] tempbytes = new byte[10];
    	ServiceId.getBytes(0,ServiceId.length(),tempbytes,0);
    	cmppCommon.BytesCopy(tempbytes,bodybytes,0,9,12);
	}
	public void setFeeUserType(int FeeUserType) {
		this.FeeUserType = FeeUserType;
    	 bodybytes[22] = (byte)this.FeeUserType;
	}
	public void setFeeterminalid(String feeterminalid) {
		this.feeterminalid = feeterminalid;
    	byte[] tempbytes = new byte[32];
    	feeterminalid.getBytes(0,feeterminalid.length(),tempbytes,0);
    	cmppCommon.BytesCopy(tempbytes,bodybytes,0,31,23);
	}
	/**
	 * Offsets 55 to 58 hold the four single bytes that follow the 32-byte fee terminal id at
	 * 23-54.
	 */
	public void setFeeTerminalType(int ftType){
		this.FeeTerminalType = ftType;
		bodybytes[55] = (byte)this.FeeTerminalType;
	}
	public void setTppid(int tppid){
		this.tppid = tppid;
		bodybytes[56] = (byte)this.tppid;
	}
	public void setTpudhi(int tpudhi){
		this.tpudhi = tpudhi;
    	bodybytes[57] = (byte)this.tpudhi;
	}
	public void setMsgFmt(int MsgFmt) {
		this.MsgFmt = MsgFmt;
    	bodybytes[58] = (byte)this.MsgFmt;
	}
	public void setMsgSrc(String MsgSrc) {
		this.MsgSrc = MsgSrc;
    	byte[] tempbytes = new byte[6];
    	MsgSrc.getBytes(0,MsgSrc.length(),tempbytes,0);
    	cmppCommon.BytesCopy(tempbytes,bodybytes,0,5,59);
	}
	public void setFeeType(String FeeType) {
		this.FeeType = FeeType;
    	byte[] tempbytes = new byte[2];
    	FeeType.getBytes(0,FeeType.length(),tempbytes,0);
    	cmppCommon.BytesCopy(tempbytes,bodybytes,0,1,65);
	}
	/**
	 * FeeCode takes 67-72, after MsgSrc at 59-64 and FeeType at 65-66.
	 */
	public void setFeeCode(String FeeCode) {
		this.FeeCode = FeeCode;
    	byte[] tempbytes = new byte[6];
    	FeeCode.getBytes(0,FeeCode.length(),tempbytes,0);
    	cmppCommon.BytesCopy(tempbytes,bodybytes,0,5,67);
	}
	/**
	 * ValidTime and AtTime take 17 bytes each, at 73-89 and 90-106.
	 */
	public void setValidTime(String ValidTime) {
		this.ValidTime = ValidTime;
    	byte[] tempbytes = new byte[17];
    	ValidTime.getBytes(0,ValidTime.length(),tempbytes,0);
    	cmppCommon.BytesCopy(tempbytes,bodybytes,0,16,73);
	}
	public void setAtTime(String AtTime) {
		this.AtTime = AtTime;
    	byte[] tempbytes = new byte[17];
    	AtTime.getBytes(0,AtTime.length(),tempbytes,0);
    	cmppCommon.BytesCopy(tempbytes,bodybytes,0,16,90);
	}
	public void setSrcTerminalId(String SrcTerminalId) {
		this.SrcTerminalId = SrcTerminalId;
    	byte[] tempbytes = new byte[21];
    	SrcTerminalId.getBytes(0,SrcTerminalId.length(),tempbytes,0);
    	cmppCommon.BytesCopy(tempbytes,bodybytes,0,20,107);
	}
	/**
	 * Offset 161 comes right after the single 32-byte recipient slot at 129-160.
	 */
	public void setDestTerminalType(int dtType){
		this.DestTerminalType = dtType;
		bodybytes[161] = (byte)this.DestTerminalType;
	}
	/**
	 * The wire uses the MsgLength argument for the length byte, the copy and TotalLength, while
	 * this.MsgLength keeps MsgContent.length. Example: MsgLength 10 gives TotalLength 183 + 10 +
	 * 12 = 205, with content at 163-172 and the LinkID at 173-192, so 193 body bytes are sent.
	 * Content longer than 160 bytes does not fit before the end of the 343-byte body.
	 */
	public void setRequiredItems(String DestTerminalId,int MsgLength,byte[] MsgContent) {
		byte[] tempbytes = null;
		this.MsgContent = MsgContent;
		this.MsgLength = MsgContent.length;
		this.DestTerminalId = DestTerminalId;
		TotalLength = bodyBaseLen + MsgLength + 12;
    	cmppCommon.BytesCopy(cmppCommon.IntToBytes4(TotalLength),headbytes,0,3,0);
    	tempbytes = new byte[32];
    	DestTerminalId.getBytes(0,DestTerminalId.length(),tempbytes,0);
    	cmppCommon.BytesCopy(tempbytes,bodybytes,0,31,129);
		// The length byte keeps only the low 8 bits of MsgLength.
		bodybytes[162] = (byte)MsgLength;
		int cur_pos = 163;
    	cmppCommon.BytesCopy(MsgContent,bodybytes,0,(MsgLength-1),cur_pos);
    	cur_pos += MsgLength;
		tempbytes = new byte[20];
		// Rewrites the LinkID held so far, so a LinkID set earlier moves along with the content.
		// pos then records its offset for setLinkID.
		LinkID.getBytes(0,LinkID.length(),tempbytes,0);
    	cmppCommon.BytesCopy(tempbytes,bodybytes,0,19,cur_pos);
    	pos = cur_pos;
	}
	/**
	 * Writes at pos, so the LinkID lands right after the content only once setRequiredItems has
	 * run. Before that it writes at 323, and setRequiredItems later writes it again at the new
	 * offset.
	 */
	public void setLinkID(String linkid){
		LinkID = linkid;
    	int cur_pos = pos;
		byte[] tempbytes = new byte[20];
		LinkID.getBytes(0,LinkID.length(),tempbytes,0);
    	cmppCommon.BytesCopy(tempbytes,bodybytes,0,19,cur_pos);
	}
    /**
     * Returns the header length as last computed: 355 from the constructor, or bodyBaseLen +
     * MsgLength + 12 after setRequiredItems.
     */
    public int getTotalLength(){
    	return TotalLength;
    }

}
