package com.zentezo.cmppApi;

//To Receive CMPP Packet
public class RecCCMPPPacket {	
	public int     nCmdId;				//CMPP PDU Command type

	public RecCConnect recConnect;		//Connect 
	public RecCConnectRep recConnectRep;//Connect Respond
	
	public RecCTerminate recTerminate;	//Logout
	public RecCTerminateRep recTerminateRep;// Logout Respond

	public RecCDeliver recDeliver;		//Deliver Message 
	public RecCDeliverRep recDeliverRep;//Deliver Report
	public RecCDeliverRcpt recReceipt;	//Receipt

	public RecCSubmit recSubmit;		//Submit Message
	public RecCSubmitRep recSubmitRep;	//Submit Report

	public RecCQuery recQuery;			//Query information
	public RecCQueryRep recQueryRep;	//Respond of Query

	public RecCCancel recCancel;		//Cancel
	public RecCCancelRep recCancelRep;	//Respond of Cancel

	public RecCActiveTest  recActiveTest;	//Active Test
	public RecCActiveTestRep  recActiveTestRep;	// Respond of Active Test
	
	public byte ucaBuff[];

}
