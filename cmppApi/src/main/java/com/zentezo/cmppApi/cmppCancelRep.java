package com.zentezo.cmppApi;

public class cmppCancelRep{ //CANCELREP 
	public byte bodybytes[];
	//Message Body Fields
	int SuccessId;
	
		
	//Set cmppCancelRep From Received stream
	public cmppCancelRep(byte bodys[],int bodylens){
		int i=0;
		this.bodybytes=new byte[bodylens];
		for (i=0;i<bodylens;i++)
			this.bodybytes[i]=bodys[i];
	}
	// Get Server's SuccessId
	public int getSuccessId(){
		return cmppCommon.Bytes4ToInt(bodybytes);
	}
	
}
