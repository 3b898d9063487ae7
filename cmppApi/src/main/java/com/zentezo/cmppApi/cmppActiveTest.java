package com.zentezo.cmppApi;

import java.io.IOException;

//Active test request: header only, no message body
public class cmppActiveTest{
	cmppSocket conn;
	private int CommandID;//Command Identifier 0x00000008 for request
	private int SequenceId;		//Sequence Id
	// Total Length of the PDU
	private int TotalLength;
	public byte headbytes[];
	public cmppActiveTest(cmppSocket conn){
		this.TotalLength=12;
		this.conn = conn;
		this.CommandID=cmppPacket.CMPP_Active_Test;
		this.SequenceId = 0;
		this.headbytes=new byte[12];
		//Transform all fields of header part to outputstream
		cmppCommon.BytesCopy(cmppCommon.IntToBytes4(TotalLength),headbytes,0,3,0);
		cmppCommon.BytesCopy(cmppCommon.IntToBytes4(CommandID),headbytes,0,3,4);
		cmppCommon.BytesCopy(cmppCommon.IntToBytes4(SequenceId),headbytes,0,3,8); 
	}
	//Set Sequence Id
	public void setSequenceId(int SequenceId){
		this.SequenceId=SequenceId;
		cmppCommon.BytesCopy(cmppCommon.IntToBytes4(SequenceId),headbytes,0,3,8);
	}
	
	//Get Sequence Id
	public int getSequenceId(){
		return SequenceId;
	}
	
	//Returns 0 on success, -5 on write error
	public int sendActiveTest(){
		synchronized(conn){
			try{
				conn.bout.write(headbytes);
				conn.bout.flush();
			}catch (IOException e){
				System.out.println(e.toString());
				return	-5;
			}
		}
		return 0;
	}
	
	public int getTotalLength()
	{
		return this.TotalLength;
	}
	
}
