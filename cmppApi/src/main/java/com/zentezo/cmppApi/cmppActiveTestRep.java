package com.zentezo.cmppApi;

import java.io.IOException;

public class cmppActiveTestRep{
	cmppSocket conn;
	private int CommandID;//Command Identifier 0x80000008 for respond
	private int SequenceId;		//Sequence Id
	// Total Length of the PDU
	private int TotalLength;
	public byte headbytes[];
	int bodylens;
	public byte bodybytes[]; //One byte body: SuccessId
	long MsgId; 
	int Result;
	int SuccessId;
	
	public cmppActiveTestRep(cmppSocket conn){
		this.TotalLength=13;
		this.conn = conn;
		this.CommandID=cmppPacket.CMPP_Active_Test_REP;
		this.SequenceId = 0;
		this.bodybytes=new byte[1];
		this.headbytes=new byte[12];
		//Transform all fields of header part to outputstream
		cmppCommon.BytesCopy(cmppCommon.IntToBytes4(TotalLength),headbytes,0,3,0);
		cmppCommon.BytesCopy(cmppCommon.IntToBytes4(CommandID),headbytes,0,3,4);
		cmppCommon.BytesCopy(cmppCommon.IntToBytes4(SequenceId),headbytes,0,3,8); 
		
	}
	//set cmppactivetestRep from stream received
	public cmppActiveTestRep (byte bodys[],int bodylens){
		int i=0;
		this.bodylens=bodylens;
		this.bodybytes=new byte[bodylens];
		for (i=0;i<bodylens;i++)
			this.bodybytes[i]=bodys[i];
	}
	
		
	//Get Server's SuccessId
	public int getSuccessId(){
		SuccessId=bodybytes[0];
		return SuccessId;
	}
	//Set the SuccessId
		public void setSuccessId(int SuccessId){
			bodybytes[0]=(byte)SuccessId;
		}
	//Send activetestrep respond; returns 0 on success, -5 on error
	public int sendcmppActivetestRep(){
		synchronized(conn){
			try{
				conn.bout.write(headbytes);
				conn.bout.write(bodybytes);
				conn.bout.flush();
			}catch (IOException e){
				System.out.println(e.toString());
				return -5;
			}catch (NullPointerException npe)	//socket maybe close while write
			{
				return -5;
			}
			return 0;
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
