package com.zentezo.cmppApi;

import java.io.IOException;

public class cmppCancel{
	cmppSocket conn;
	public byte headbytes[];
	public byte bodybytes[];
	private int SequenceId;		//Sequence Id
	private int CommandID;//Command Identifier with 0x00000007 for cancel 
	// Total Length of the PDU
	int TotalLength;
	byte MsgId[];
	
	public cmppCancel(cmppSocket conn){
		this.conn = conn;
		//Set Sequence Id
		this.SequenceId=0;
		this.CommandID=cmppPacket.CMPP_Cancel;
		this.TotalLength=20;
		this.bodybytes=new byte[8];
		this.headbytes=new byte[12];
		//Transform all fields of header part to outputstream
		cmppCommon.BytesCopy(cmppCommon.IntToBytes4(TotalLength),headbytes,0,3,0);
		cmppCommon.BytesCopy(cmppCommon.IntToBytes4(CommandID),headbytes,0,3,4);
		cmppCommon.BytesCopy(cmppCommon.IntToBytes4(SequenceId),headbytes,0,3,8); 
		
	}
	public void setMsgId(byte MsgId[]){
		cmppCommon.BytesCopy(MsgId,bodybytes,0,7,0);
	}
	//Returns 0 on success, -5 on error
	public int sendcmppCancel(){
		synchronized(conn){
			try{
				conn.bout.write(headbytes);
				conn.bout.write(bodybytes);
				conn.bout.flush();
			}catch (IOException e){
				System.out.println(e.toString());
				return -5;
			}catch (NullPointerException npe)
			{
				return -5;
			}
			return 0;
		}
	}
	
	public int getTotalLength()
	{
		return this.TotalLength;
	}
	

	public void setSequenceId(int SequenceId){
		this.SequenceId=SequenceId;
		cmppCommon.BytesCopy(cmppCommon.IntToBytes4(SequenceId),headbytes,0,3,8);
	}
}
