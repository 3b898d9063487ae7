package com.zentezo.cmppApi;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * Shared connection. Its monitor serialises packet writes and the sequence counter across the
 * packet classes; readLock serialises packet reads.
 */
public final class cmppSocket {
	public String host;     // Host Address of CMPP server
	public int seq;         // MSM Sequence 
	public int port;
    public Socket sock;         // Socket
    public OutputStream bout;   // Output stream.
    public InputStream din;  // Input stream.
    public final Object readLock = new Object();
    public static final int outsize = 51200;
    public static final int insize = 51200;
    
    public cmppSocket(String host,int port){
    	this.host = host;
    	this.port = port;
    	this.sock = null;
    	this.bout = null;
    	this.din = null;
    	this.seq = 1;
    }
    /**
     * Wraps an existing socket. Host and port stay unset, and seq stays 0 until InitialSock runs.
     */
    public cmppSocket(Socket sock){
    	this.sock = sock;
    }
    /**
     * Returns 0 on success, -2 for an unknown host, -3 for any other I/O error.
     */
    public int InitialSock(){
        try{
        	// Only dials when no socket was supplied, so a wrapped socket is used as is.
        	if(this.sock == null)
        		this.sock = new Socket(this.host,this.port);
        	// Reads block for at most 100 ms. The SocketTimeoutException that follows is an
        	// InterruptedIOException, which readPacket reports as -9 while no packet has begun.
        	this.sock.setSoTimeout(100);
            this.bout = this.sock.getOutputStream();
            this.din = new DataInputStream(sock.getInputStream());
            
            seq = 1;
        }catch(UnknownHostException e){
        	System.out.println(this.host + " is not legal host address...");
        	System.out.println(e.toString());
        	return -2;
        }catch(IOException e){
        	System.out.println(this.port + " is not available ...");
        	System.out.println(e.toString());
        	return -3;
        }
        return 0;
    }
    /**
     * Also returns 0 when there is no socket. The streams stay set, so later writes fail and the
     * send methods return -5.
     */
    public int closeSock(){
        try{
        	if(this.sock != null)
        		this.sock.close();
        }catch(IOException e){
        	return -1;
        }
        return 0;
    }
    public void setSequenceId(int seq) {
		this.seq = seq;
	}
	public int getSequenceId() {
		return seq;
	}
}
