/*
 * Builds and sends the login request. The constructor fills a 12-byte header (total length 39,
 * command, sequence 0) and a zeroed 27-byte body, setcmppConnects fills the body, and
 * sendcmppConnect writes header then body under the lock on the shared socket. Both arrays are
 * written as they stand, so setSequenceId and setcmppConnects must run before sending.
 */
package com.zentezo.cmppApi;

import java.io.IOException;

public class cmppConnect { //cmpp_Connect request connecting
	public byte headbytes[]; 
	public byte bodybytes[];
	String SourceAddr ="";
	String AuthenticatorSP = "";
	int Version = 0x03;
	String timestamp = "";
	private int SequenceId;		//Sequence Id
	private int CommandID;//Command Identifier with 0x00000001 for connected 
	// Total Length of the PDU
	int TotalLength;
	cmppSocket conn;
	public cmppConnect(cmppSocket conn){
		this.conn = conn;
		//Set Sequence Id
		this.SequenceId=0;
		this.CommandID=cmppPacket.CMPP_Connect;
		// 39 is the 12-byte header plus a 27-byte body: 6 source bytes, a 16-byte digest, 1
		// version byte and 4 timestamp bytes.
		this.TotalLength=39;
		this.bodybytes=new byte[27];
		this.headbytes=new byte[12];
		//Transform all fields of header part to outputstream
		cmppCommon.BytesCopy(cmppCommon.IntToBytes4(TotalLength),headbytes,0,3,0);
		cmppCommon.BytesCopy(cmppCommon.IntToBytes4(CommandID),headbytes,0,3,4);
		cmppCommon.BytesCopy(cmppCommon.IntToBytes4(SequenceId),headbytes,0,3,8); 
		
	}
	//Set cmppConnect before send it
	public void setcmppConnects(String SourceAddr, String SPpassword, int Version,String timestamp){
		int cur_pos=0;
		//sourceAddr
		byte bSourceAddr[];
		// Source addresses longer than 6 characters are cut to their first 6 bytes; shorter ones
		// leave the rest of the 6-byte field zero.
		if(SourceAddr.length()>6)bSourceAddr=new byte[6];
		else bSourceAddr=new byte[SourceAddr.length()];
		cmppCommon.BytesCopy(SourceAddr.getBytes(),bSourceAddr,0,bSourceAddr.length-1,0);
		
		cmppCommon.BytesCopy(bSourceAddr,bodybytes,0,bSourceAddr.length-1,cur_pos);
		cur_pos+=6;
		byte bzero[]=new byte[9];
		byte bSPpassword[]=SPpassword.getBytes();
		byte btimestamp[]=timestamp.getBytes();
		// Digest input is source bytes, nine zero bytes, password bytes, then timestamp bytes;
		// e.g. 6 + 9 + 8-byte password + 10-digit timestamp gives 33 bytes.
		byte bmd5[]=new byte[bSourceAddr.length+9+bSPpassword.length+btimestamp.length];
		
		//MD5 input: SourceAddr + 9 zero bytes + password + timestamp
		int cur=0;
		cmppCommon.BytesCopy(bSourceAddr,bmd5,0,bSourceAddr.length-1,cur);
		cur+=bSourceAddr.length;
		cmppCommon.BytesCopy(bzero,bmd5,0,bzero.length-1,cur);
		cur+=bzero.length;
		cmppCommon.BytesCopy(bSPpassword,bmd5,0,bSPpassword.length-1,cur);
		cur+=bSPpassword.length;
		cmppCommon.BytesCopy(btimestamp,bmd5,0,btimestamp.length-1,cur);
		
		MD5 md5=new MD5();
		md5.Init();
		md5.Update(bmd5);
		bmd5=md5.Final();
		
		//设置AuthenticatorSP
		cmppCommon.BytesCopy(bmd5,bodybytes,0,bmd5.length-1,cur_pos);
		cur_pos+=bmd5.length;  
		//设置版本号
		bodybytes[cur_pos] =  (byte)Version;
		
		cur_pos++;
		// The digest uses the timestamp text while the body carries its integer value, so
		// "0101120000" is sent as 101120000; non-numeric text throws NumberFormatException after
		// the digest is already in the body.
		int timest=Integer.parseInt(timestamp);
		//设置时间戳
		cmppCommon.BytesCopy(cmppCommon.IntToBytes4(timest),bodybytes,0,3,cur_pos); 
	}
	
	//Send CmppConnect request; returns 0 on success, -5 on error
	public int sendcmppConnect(){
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
	
	public int getTotalLength()
	{
		return this.TotalLength;
	}
	
	public void setSequenceId(int SequenceId){
		this.SequenceId=SequenceId;
		cmppCommon.BytesCopy(cmppCommon.IntToBytes4(SequenceId),headbytes,0,3,8);
	}
}
