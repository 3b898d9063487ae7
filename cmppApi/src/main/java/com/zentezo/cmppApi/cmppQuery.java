/*
 * Builds and sends a query request as a fixed 39-byte packet: a 12-byte header holding length,
 * command and sequence id, then a 27-byte body. The constructor fills the header, setcmppQuerys
 * lays out the body, setSequenceId rewrites the id, and sendcmppQuery writes both arrays while
 * holding the connection's monitor.
 */
package com.zentezo.cmppApi;

import java.io.IOException;

public class cmppQuery {
	String curTime = "";        //查询时间
	int QueryType = 0;     //查询类别,0表示总数查询，1表示按业务类型查询
	String QueryCode = "";      //查询码，预留，目前以业务标识替代
	String Reserve = "Reserve";     //保留
	cmppSocket conn;
	int TotalLength;
	private int CommandID,SequenceId;
    public byte[] headbytes,bodybytes;
    public cmppQuery (cmppSocket conn){
    	this.conn = conn;
    	SequenceId = 0;
    	CommandID = cmppPacket.CMPP_Query;
    	// The 27-byte body is an 8-byte time, one type byte, a 10-byte code and 8 reserved bytes.
    	// Any byte a caller leaves unset stays zero.
    	TotalLength = 27 + 12;
    	bodybytes = new byte[27];
    	headbytes = new byte[12];
    	cmppCommon.BytesCopy(cmppCommon.IntToBytes4(TotalLength),headbytes,0,3,0);
    	cmppCommon.BytesCopy(cmppCommon.IntToBytes4(CommandID),headbytes,0,3,4);
    	cmppCommon.BytesCopy(cmppCommon.IntToBytes4(SequenceId),headbytes,0,3,8);
    }
    public void setcmppQuerys(String curTime,int QueryType,String QueryCode,String Reserve){
    	int cur_pos = 0;
    	//赋业务相关的各项参数
    	byte[] bcurTime = curTime.getBytes();
    	cmppCommon.BytesCopy(bcurTime,bodybytes,0,(bcurTime.length-1),cur_pos);
    	cur_pos += 8;
    	bodybytes[cur_pos] = (byte) QueryType;
    	cur_pos ++;
    	byte[] bQueryCode = QueryCode.getBytes();
    	cmppCommon.BytesCopy(bQueryCode,bodybytes,0,(bQueryCode.length-1),cur_pos);
    	cur_pos += 10;
    	byte[] bReserve = Reserve.getBytes();
    	cmppCommon.BytesCopy(bReserve,bodybytes,0,(bReserve.length-1),cur_pos);    	
    }
    /**
     * Returns 0 once both arrays are written and flushed. Returns -5 on a write error, or when the
     * output stream is still null because InitialSock has not set it up.
     */
    public int sendcmppQuery(){
    	synchronized(conn){
    	try{
    		conn.bout.write(headbytes);
    		conn.bout.write(bodybytes);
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
    public int getTotalLength(){
    	return TotalLength;
    }
	public void setSequenceId(int SequenceId) {
		this.SequenceId = SequenceId;
    	cmppCommon.BytesCopy(cmppCommon.IntToBytes4(this.SequenceId),headbytes,0,3,8);
	}
}
