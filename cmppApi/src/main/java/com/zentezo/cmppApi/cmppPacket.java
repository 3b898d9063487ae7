package com.zentezo.cmppApi;

import java.io.IOException;
import java.io.InterruptedIOException;

/**
 * Reads one inbound packet: a 12-byte header holding length, command id and sequence id (four
 * bytes each), then TotalLength - 12 body bytes.
 */
public class cmppPacket {
	public static final int CMPP_Connect = 1;
	public static final int CMPP_Connect_REP  = 0x80000001;
	public static final int CMPP_Terminate = 2;
	public static final int CMPP_Terminate_REP  = 0x80000002;
	public static final int CMPP_Submit = 4;
	public static final int CMPP_Submit_REP  = 0x80000004;
	public static final int CMPP_Deliver = 5;
	public static final int CMPP_Deliver_REP = 0x80000005;
	public static final int CMPP_Query = 6;
	public static final int CMPP_Query_REP = 0x80000006;
	public static final int CMPP_Cancel = 7;
	public static final int CMPP_Cancel_REP = 0x80000007;
	public static final int CMPP_Active_Test = 8;
	public static final int CMPP_Active_Test_REP  = 0x80000008;

	private int TotalLength = 0;
	private int CommandID = 0;
	private int SequenceId = 0; 
	private byte[] bodybytes;
	private byte[] headbytes;
	public cmppSocket conn;
    public cmppPacket(cmppSocket conn){
    	this.conn = conn;
    }
    public int getCommandID(){
    	return CommandID;
    }
    public int getTotalLength(){
    	return TotalLength;
    }
    public int getSequenceId(){
    	return SequenceId;
    }
    /**
     * Returns the sequence id on success. Returns -9 when a read times out before any byte of a
     * packet has arrived, and -6 on end of stream, a missing input stream or a bad length.
     */
    public int readPacket(){
    	int ret_num = -6;//接收数据失败
    	try{
    		int len = 0,num = 0;
    		headbytes = new byte[12];
    		// Holding the connection's read lock keeps the header and body of one packet together.
    		// Senders lock the connection itself, so they need not wait for a packet to arrive.
    		synchronized(conn.readLock){
                while(num < 12)
                {
                	try{
                		// A read may return fewer bytes than asked for, so loop until all 12 have
                		// arrived.
                		len  = conn.din.read(headbytes,num,12 - num);
                	}catch(InterruptedIOException iioe){
                		// Once part of a packet is consumed, the read goes on so that no byte of it
                		// is lost.
                		if(num == 0){
                			ret_num = -9;
                			return ret_num;
                		}
                		continue;
                	}catch(NullPointerException npe){
                		return ret_num;
                	}
                	if(len == -1){
        				return ret_num;
                	}
                	num += len;	
                }
                byte tmpTotalLength[] = new byte[4];
                cmppCommon.BytesCopy(headbytes,tmpTotalLength,0,3,0);
                TotalLength = cmppCommon.Bytes4ToInt(tmpTotalLength);
    			//获取消息体内容
    			int body_len = TotalLength - 12;
    			// Lengths below 12 or above cmppSocket.insize (51200) are rejected before
    			// allocating. For example, TotalLength 39 gives a 27-byte body.
    			if(body_len < 0 || TotalLength > cmppSocket.insize){
    				return ret_num;
    			}
    			num = 0;
    			bodybytes = new byte[body_len]; 
    			while(num < body_len)
    			{
    				try{
                		len = conn.din.read(bodybytes,num,body_len - num);
                	}catch(InterruptedIOException iioe){
                		continue;
                	}
    				if(len < 0){
	    				return ret_num;
    				}
    				num += len; 
    			}
    		}
    			// The header is already complete here, so command id and sequence id are decoded
    			// outside the lock.
    			byte tmpCommandID[] = new byte[4];
    			cmppCommon.BytesCopy(headbytes,tmpCommandID,4,7,0);
    			CommandID = cmppCommon.Bytes4ToInt(tmpCommandID);
    			byte tmpSequenceId[] = new byte[4];
    			cmppCommon.BytesCopy(headbytes,tmpSequenceId,8,11,0);
    			SequenceId = cmppCommon.Bytes4ToInt(tmpSequenceId);
    			ret_num = SequenceId;
    	}catch(InterruptedIOException e){
    		ret_num = -6;
    	    System.out.println("Read packet timeout...");
    	    System.out.println(e.toString());
    		return -6;
    	}catch(IOException e){
        	ret_num = -6;
    		System.out.println("Read packet failed...");
        	System.out.println(e.toString());
    	}
    	return ret_num;
    }
    public byte[] getPacketBody(){
    	return bodybytes;
    }
}
