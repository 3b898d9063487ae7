/*
 * Builds the 12-byte terminate-reply header in the constructor and writes it to a shared socket
 * connection. The layout matches the terminate message, differing only in the command ID at bytes
 * 4 to 7.
 */
package com.zentezo.cmppApi;

import java.io.IOException;

/**
 * l	功能说明：连接终止确认
 * l	消息类型：cmppTerminateRep
 */

public class cmppTerminateRep {
    private int TotalLength = 12;
    private int CommandID = cmppPacket.CMPP_Terminate_REP;
	private int SequenceId;

    public byte[] headbytes;
    cmppSocket conn;

	public cmppTerminateRep(cmppSocket conn){
        this.conn=conn;
        SequenceId = 0;
		headbytes=new byte[12];
		cmppCommon.BytesCopy(cmppCommon.IntToBytes4(this.TotalLength), headbytes, 0,3,0);
		cmppCommon.BytesCopy(cmppCommon.IntToBytes4(this.CommandID), headbytes, 0,3,4);
		cmppCommon.BytesCopy(cmppCommon.IntToBytes4(this.SequenceId), headbytes, 0,3,8);
	}

	/**
	 * 获得CMPP消息的序列号
	 * @return int
	 */
	public int getSequenceId() {
		return SequenceId;
	}

	// 获得CMPP消息的总长度
	public int getTotalLength() {
		return TotalLength;
	}

	/**
	 * 设置CMPP消息的序列号
	 * @param SequenceId int
	 */
	public void setSequenceId(int SequenceId) {
		this.SequenceId = SequenceId;
		// Keeps bytes 8 to 11 in step with the field; the header sends sequence ID 0 unless this
		// runs before sendTerminateRep.
		cmppCommon.BytesCopy(cmppCommon.IntToBytes4(SequenceId), headbytes, 0,3,8);
	}
	 /**
     * 发送缓冲区中的CMPP消息
     * @return int
     */
    public int sendTerminateRep(){
        int rtn=0;
        synchronized (this.conn) {
            try {
                this.conn.bout.write(headbytes);
                this.conn.bout.flush();
            }
            catch (IOException e) {
                System.out.println(e.toString());
                // Returns -1 only on IOException; unlike sendTerminate, a NullPointerException
                // from a null bout reaches the caller.
                rtn = -1;
            }
        }
            return rtn;
    }

}
