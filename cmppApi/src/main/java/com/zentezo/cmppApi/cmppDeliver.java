/*
 * Wraps a copy of an incoming deliver body and decodes fields from fixed offsets, caching each
 * result in a field as it is read. The plain getters read the message layout. The receipt getters
 * re-read the registered-delivery flag at offset 75 on every call and parse the status-report
 * layout inside the content area only when it equals 1; otherwise they return the constructor
 * defaults. The length byte at offset 76 decides where the content ends and where the link ID
 * starts.
 */
package com.zentezo.cmppApi;

/*
deliver message,当RegisteredDelivery(是否为状态报告标志)==1时为状态报告
*/
public class cmppDeliver{
	// Total Length of message body
	int bodylens;
	byte bodybytes[];
	/*
	1. Message Body
	Msg_Id 		DestnationId 		ServiceId 		TP_pid 
	TP_udhi 	Msg_fmt 			Src_terminal_Id Src_terminal_type 
	Registered_Delivery		Msg_Length		Msg_Content 		LinkID			*/
	byte MsgId[]; 
	String DestnationId;
	String ServiceId;
	int TPpid;
	int TPudhi;
	int MsgFmt;
	String SrcTerminalId;
	int SrcTerminalType;
	int RegisteredDelivery;
	int MsgLength;
	byte MsgContent[] ;
	String LinkID;

	/*
	2.当Registered_Delivery==1时主要包括：
	Msg_Id 	Stat 	Submit_time 	Done_time 	Dest_terminal_Id 			SMSCSequence 
	*/
	String Stat;
	String SubmitTime;
	String DoneTime;
	String DestTerminalId;
	int SMSCSequence;
	
	/**
	 * Defaults stand for fields not yet decoded: empty strings and -1 for numbers, so a
	 * non-receipt message returns these from the receipt getters.
	 */
	public cmppDeliver(byte bodys[],int bodylens){
		int i=0;
		this.bodylens=bodylens;
		this.bodybytes=new byte[bodylens];
		this.DestnationId="";
		this.ServiceId="";
		this.TPpid=-1;
		this.TPudhi=-1;
		this.MsgFmt=-1;
		this.SrcTerminalId="";
		this.RegisteredDelivery=-1;
		this.MsgLength=0;
		this.MsgContent=new byte[160];
		this.LinkID="";
		this.Stat="";
		this.SubmitTime="";
		this.DoneTime="";
		this.DestTerminalId="";
		this.SMSCSequence=-1;
			
		for (i=0;i<bodylens;i++)
			this.bodybytes[i]=bodys[i];
	}
	
	//get MsgId
	public byte[] getMsgId(){
		byte[] tempbytes=new byte[8];
		cmppCommon.BytesCopy(bodybytes,tempbytes,0,7,0);
		this.MsgId=tempbytes;
		return this.MsgId;
	}
	//get DestnationId (String)
	public String getDestnationId(){
		byte[] tempbytes=new byte[21];
		// Bytes 8 to 28 form the 21-byte destination field; strings built here keep any trailing
		// zero padding and use the platform default charset.
		cmppCommon.BytesCopy(bodybytes,tempbytes,8,28,0);
		this.DestnationId=new String(tempbytes);
		return this.DestnationId;
	}
	//get Service Id(String)
	public String getServiceId(){
		byte[] tempbytes=new byte[10];
		cmppCommon.BytesCopy(bodybytes,tempbytes,29,38,0);
		this.ServiceId=new String(tempbytes);
		return this.ServiceId;
	}
	//get TPpid (byte)
	public int getTPpid(){
		this.TPpid=bodybytes[39];
		return this.TPpid;	
	}
	//get TPudhi(byte)
	public int getTPudhi(){
		this.TPudhi=bodybytes[40];
		return this.TPudhi;	
	}
	//get MsgFmt (byte)
	public int getMsgFmt(){
		this.MsgFmt=bodybytes[41];
		return this.MsgFmt;	
	}
	//get  Src_Terminal_Id( String)
	public String getSrcTerminalId(){
		byte[] tempbytes=new byte[32];
		cmppCommon.BytesCopy(bodybytes,tempbytes,42,73,0);
		this.SrcTerminalId=new String(tempbytes);
		return this.SrcTerminalId;
	}
	//get Src_Terminal_Type(byte)
	public int getSrcTerminalType(){
		this.SrcTerminalType=bodybytes[74];
		return this.SrcTerminalType;	
	}
	//get Registered_Delivery(byte)
	public int getRegisteredDelivery(){
		this.RegisteredDelivery=bodybytes[75];
		this.getMsgLength();
		return this.RegisteredDelivery;	
	}
	//get Msg_Length (byte)
	public int getMsgLength(){
		this.MsgLength=bodybytes[76];
		// The length byte is unsigned on the wire, so a stored -96 becomes 160.
		if(this.MsgLength<0)  MsgLength=MsgLength+256;
		return this.MsgLength;	
	}
	//get Msg_Content according to MsgLength
	public byte[] getMsgContent(){
		int lengths=getMsgLength();
		// Content starts at 77; if the body is shorter than the declared length, the copy is
		// clipped, e.g. length 160 with a 200-byte body yields 123 bytes.
		int available=bodybytes.length-77;
		if(available<0) available=0;
		if(lengths>available) lengths=available;
		this.MsgContent=new byte[lengths];
		if(lengths>0)
			cmppCommon.BytesCopy(bodybytes,MsgContent,77,76+lengths,0);
		return this.MsgContent;	
	}
	//get ReceiptMsgId 
	public byte[] getReceiptMsgId(){
		int isRegisteredDelivery=this.getRegisteredDelivery();
		byte[] tempbytes=new byte[8];
		// When the message is not a receipt, the returned ID is eight zero bytes.
		if(isRegisteredDelivery==1){
			cmppCommon.BytesCopy(bodybytes,tempbytes,77,84,0);
		}
		this.MsgId=tempbytes;
		return this.MsgId;
	}
	//get Stat String
	public String getReceiptStat(){
		int isRegisteredDelivery=this.getRegisteredDelivery();
		if(isRegisteredDelivery==1){
			byte[] tempbytes=new byte[7];
			// In a receipt the content area holds the report: ID at 77-84, status 85-91, submit
			// time 92-101, done time 102-111, terminal 112-143 and SMSC sequence 144-147, so these
			// getters need a body of at least 148 bytes.
			cmppCommon.BytesCopy(bodybytes,tempbytes,85,91,0);
			this.Stat=new String(tempbytes);
		}
		return this.Stat;
	}
	//get Submit_time 
	public String getReceiptSubmitTime(){
		int isRegisteredDelivery=this.getRegisteredDelivery();
		if(isRegisteredDelivery==1){
			byte[] tempbytes=new byte[10];
			cmppCommon.BytesCopy(bodybytes,tempbytes,92,101,0);
			this.SubmitTime=new String(tempbytes);
		}
		return this.SubmitTime;
	}
	//get Done_time 
	public String getReceiptDoneTime(){
		int isRegisteredDelivery=this.getRegisteredDelivery();
		if(isRegisteredDelivery==1){
			byte[] tempbytes=new byte[10];
			cmppCommon.BytesCopy(bodybytes,tempbytes,102,111,0);
			this.DoneTime=new String(tempbytes);
		}
		return this.DoneTime;
	}
	//get getReceiptDestTerminalId 
	public String getReceiptDestTerminalId(){
		int isRegisteredDelivery=this.getRegisteredDelivery();
		if(isRegisteredDelivery==1){
			byte[] tempbytes=new byte[32];
			cmppCommon.BytesCopy(bodybytes,tempbytes,112,143,0);
			this.DestTerminalId=new String(tempbytes);
		}
		return this.DestTerminalId;
	}
	
	//get getReceiptSMSCSequence 
	public int getReceiptSMSCSequence(){
		int isRegisteredDelivery=this.getRegisteredDelivery();
		if(isRegisteredDelivery==1){
			byte[] tempbytes=new byte[4];
			cmppCommon.BytesCopy(bodybytes,tempbytes,144,147,0);
			this.SMSCSequence=cmppCommon.Bytes4ToInt(tempbytes);
		}
		return this.SMSCSequence;
	}

	//get LinkId 
	public String getLinkId(){
		int lengths=getMsgLength();
		this.getRegisteredDelivery();
		
		byte[] tempbytes=new byte[20];
		int start=77+lengths;
		// The 20-byte link ID follows the content; its end is clipped to the last body byte, and
		// unfilled bytes stay zero. For example, content length 10 in a 100-byte body reads bytes
		// 87 to 99 and leaves 7 zero bytes.
		int end=Math.min(start+19,bodybytes.length-1);
		if(start<=end)
			cmppCommon.BytesCopy(bodybytes,tempbytes,start,end,0);
		cmppCommon.printBytes2(tempbytes,20);
		this.LinkID=new String(tempbytes);
		return this.LinkID;
	}
}
