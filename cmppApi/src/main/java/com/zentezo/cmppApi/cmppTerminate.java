/*
 * Builds the 12-byte terminate header once, in the constructor, and writes it to a shared socket
 * connection. Bytes 0 to 3 hold the total length 12, bytes 4 to 7 the command ID and bytes 8 to 11
 * the sequence ID, which starts at 0.
 */
package com.zentezo.cmppApi;

import java.io.IOException;

/**
 * l	功能说明：终止连接
 * l	消息类型：cmppTerminate
 */

public class cmppTerminate{

	private int TotalLength=12;
	private int CommandID=cmppPacket.CMPP_Terminate;
	private int SequenceId;

	public byte[] headbytes;
    cmppSocket conn;

	public cmppTerminate(cmppSocket conn){
        this.conn=conn;
        SequenceId=0;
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

    /**
     * 发送缓冲区中的CMPP消息
     * @return int
     */
    public int sendTerminate(){
        // Returns 0 on success and -5 when the write or flush throws IOException or
        // NullPointerException.
        int rtn=0;
        // Locking the shared connection keeps this write and flush from interleaving with other
        // writers that lock the same conn.
        synchronized (this.conn) {
            try {
                this.conn.bout.write(headbytes);
                this.conn.bout.flush();
            }
            catch (IOException e) {
                System.out.println(e.toString());
                rtn = -5;
            }catch(NullPointerException npe){
            	rtn = -5;
            }
        }
            return rtn;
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
		// Rewrites bytes 8 to 11 so the sent header matches the field; call this before
		// sendTerminate, or the header carries 0.
		cmppCommon.BytesCopy(cmppCommon.IntToBytes4(SequenceId), headbytes, 0,3,8);
	}

}
