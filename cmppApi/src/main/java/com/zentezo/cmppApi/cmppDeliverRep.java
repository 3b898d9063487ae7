package com.zentezo.cmppApi;

import java.io.IOException;

public class cmppDeliverRep{
	// Total Length of the PDU
	private int TotalLength=24;
	public byte headbytes[];
	//Message Body: MsgId (8 bytes) + Result (4 bytes)
	public byte bodybytes[];
	byte MsgId[]; 
	int Result;
	//Message header
	cmppSocket conn; 
	private int SequenceId;		//Sequence Id
	private int CommandID;//Command Identifier with 0x80000005 
	
	

	public cmppDeliverRep(cmppSocket conn){
		this.conn = conn;
		this.SequenceId=0;
		this.CommandID=cmppPacket.CMPP_Deliver_REP;
		this.bodybytes=new byte[12];
		this.headbytes=new byte[12];
		//Transform all fields of header part to outputstream
		cmppCommon.BytesCopy(cmppCommon.IntToBytes4(TotalLength),headbytes,0,3,0);
		cmppCommon.BytesCopy(cmppCommon.IntToBytes4(CommandID),headbytes,0,3,4);
		cmppCommon.BytesCopy(cmppCommon.IntToBytes4(SequenceId),headbytes,0,3,8); 
	}	
	
	public static void BytesCopy(byte[] source,byte[] dest,int sourcebegin,int sourceend,int destbegin){
		int j=0;
		for(int i=sourcebegin;i<=sourceend;i++)
		{
			dest[destbegin+j]=source[i];
			j++;
		}
	}
	
	//set CmppDeliverRep
	public void setcmppDeliverRep(byte MsgId[],int Result){
		cmppCommon.BytesCopy(MsgId,this.bodybytes,0,7,0);
		cmppCommon.BytesCopy(cmppCommon.IntToBytes4(Result),this.bodybytes,0,3,8);
	}
	//Send; returns 0 on success, -5 on error
	public int sendcmppDeliverRep(){
		synchronized(conn){
			try{
				conn.bout.write(headbytes);
				conn.bout.write(bodybytes);
				conn.bout.flush();
			}catch (IOException e){
				System.out.println(e.toString());
				return	-5;
			}catch (NullPointerException npe)
			{
				return -5;
			}
			return 0;//SEND OK
		}
	}

	public void setSequenceId(int SequenceId){
		this.SequenceId=SequenceId;
		cmppCommon.BytesCopy(cmppCommon.IntToBytes4(SequenceId),headbytes,0,3,8);
	}
	public int getTotalLength()
	{
		return this.TotalLength;
	}

}
