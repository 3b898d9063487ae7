/*
 * Keeps its own copy of a submit-response body and decodes fields from it on request: bytes 0 to 7
 * as the message ID and bytes 8 to 11 as the result.
 */
package com.zentezo.cmppApi;

/**
 * <p>Title: SMSEngine</p>
 *
 * <p>Description:短信引擎</p>
 */

public class cmppSubmitRep {
    byte[] bodybytes;

    byte[] MsgId;
  //   Result      unsigned long(4)    提交信息的结果
    int Result;
    /**
     * 短消息提交应答
     * @param bodys 消息体字节流
     * @param bodylens 消息体长度
     */
    public cmppSubmitRep(byte[] bodys,int bodylens) {
    	bodybytes=new byte[bodylens];
    	int i=0;
    	for(i=0;i<bodylens;i++){
    		bodybytes[i]=bodys[i];
    	}
    	// Result stays -1 until getResult decodes it from the body.
    	Result=-1;
    }
public byte[] getMsgId() {
	// Returns a new 8-byte copy on each call; a body shorter than 8 bytes makes this loop throw
	// ArrayIndexOutOfBoundsException.
	byte[] MsgId=new byte[8];
	int i=0;
	for(i=0;i<8;i++){
		MsgId[i]=bodybytes[i];
	}
    return MsgId;
}
public int getResult(){
	byte[] tempbytes=new byte[4];
	 cmppCommon.BytesCopy(bodybytes,tempbytes, 8, 11, 0);
	Result= cmppCommon.Bytes4ToInt(tempbytes);
	return Result;
}
}
