/*
 * Keeps a copy of a login response body and decodes it on demand: status from bytes 0-3,
 * authenticator from bytes 4-19, version from byte 20.
 */
package com.zentezo.cmppApi;

public class cmppConnectRep{
	/*
	Message Body
	Status 			Authenticator ISMG 		Version
	*/
	int bodylens;
	byte bodybytes[];
	int status;
	String AuthenticatorISMG;
	int version;
	
		
	//rawData from server
	public cmppConnectRep(byte bodys[],int bodylens){
		int i=0;
		this.bodylens=bodylens;
		this.bodybytes=new byte[bodylens];
		this.status=-1;
		this.version=-1;
		this.AuthenticatorISMG="";
		for (i=0;i<bodylens;i++)
			this.bodybytes[i]=bodys[i];
	}
	//Get Server's Status Info
	public int getStatus(){
		byte[] tempbytes=new byte[4];
		cmppCommon.BytesCopy(bodybytes,tempbytes,0,3,0);
		status=cmppCommon.Bytes4ToInt(tempbytes);
		return status;
	}
	//Get Server's AuthenticatorISMG
	public String getAuthenticatorISMG(){
	
		System.out.println("bodybytes length = " + bodybytes.length);  
		StringBuffer sb = new StringBuffer() ;
		char chr;
		for(int i=4;i<4+16;i++)
		{
			// Each signed byte is widened to a char, so bytes above 0x7F become U+FF80 to U+FFFF,
			// e.g. 0x9A gives U+FF9A.
			chr = (char)bodybytes[i] ;
			sb.append(chr);
		} 
		AuthenticatorISMG=sb.toString();
		return AuthenticatorISMG;
	}
	//Get Server Version 
	public int getVersion(){
		// Read as a signed byte; a body under 21 bytes throws ArrayIndexOutOfBoundsException.
		version=bodybytes[20];
		return version;
	}
	
}
