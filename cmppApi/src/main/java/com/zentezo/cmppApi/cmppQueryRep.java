/*
 * Decodes the body of a query response. The constructor copies the first bodylens bytes. Each
 * getter reads its own fixed slice on every call and stores the result in the matching field. The
 * slices are an 8-character time at 0-7, the type byte at 8, a 10-character code at 9-18, then
 * eight 4-byte integers from 19 to 50. A full body is therefore 51 bytes.
 */
package com.zentezo.cmppApi;

public class cmppQueryRep {
    int bodylens;
	byte[] bodybytes;
    String gTime;
    int QueryType;
    String QueryCode;
    int MTTLMsg;
    int MTTlusr;
    int MTScs   ;
    int MTWT    ;
    int MTFL    ;
    int MOScs   ;
    int MOWT    ;
    int MOFL    ;
    
    public cmppQueryRep(byte[] bodys,int bodylens){
    	this.bodylens = bodylens;
    	bodybytes = new byte[bodylens];
    	gTime = "";
        QueryType = 0;
        QueryCode = ""; 
        MTTLMsg = 0;
        MTTlusr = 0;
        MTScs   = 0;
        MTWT    = 0;
        MTFL    = 0;
        MOScs   = 0;
        MOWT    = 0;
        MOFL    = 0;
        int i = 0;
        // bodys must hold at least bodylens bytes, or this loop throws
        // ArrayIndexOutOfBoundsException. Bytes past bodylens are ignored.
        for(i = 0; i < bodylens; i++){        	
        	bodybytes[i] = bodys[i];
        }
    }
    public String getTime(){
    	StringBuffer sb = new StringBuffer();
    	int i = 0;
    	for(i = 0; i < 8; i++){
        	char chr = (char)bodybytes[i];
        	sb.append(chr);
    	}
    	gTime = sb.toString();
    	return gTime;
    }
    public int getQueryType(){
    	// The type is read as a signed byte, so a stored value of 128 or more comes back negative.
    	QueryType = bodybytes[8];
    	return QueryType;
    }
    public String getQueryCode(){
        StringBuffer sb = new StringBuffer();
        int i = 9;
    	for(i = 9; i < 19; i++){
        	char chr = (char)bodybytes[i];
        	sb.append(chr);
    	}
    	QueryCode = sb.toString();
    	return QueryCode;    	
    }    
    public int getMTTLMsg(){
        byte tmp[] = new byte[4];    	
    	// The counters sit back to back in 4-byte steps: 19-22, 23-26 and so on, up to 47-50 for
    	// the last one.
    	cmppCommon.BytesCopy(bodybytes,tmp,19,22,0);
    	MTTLMsg = cmppCommon.Bytes4ToInt(tmp);
    	return MTTLMsg; 
    }
    public int getMTTlusr(){
        byte tmp[] = new byte[4];    	
    	cmppCommon.BytesCopy(bodybytes,tmp,23,26,0);
    	MTTlusr = cmppCommon.Bytes4ToInt(tmp);
    	return MTTlusr;     	
    }
    public int getMTScs(){
        byte tmp[] = new byte[4];    	
    	cmppCommon.BytesCopy(bodybytes,tmp,27,30,0);
    	MTScs = cmppCommon.Bytes4ToInt(tmp);
    	return MTScs;     	
    }
    public int getMTWT(){
        byte tmp[] = new byte[4];    	
    	cmppCommon.BytesCopy(bodybytes,tmp,31,34,0);
    	MTWT = cmppCommon.Bytes4ToInt(tmp);
    	return MTWT;     	 
    }
    public int getMTFL(){
        byte tmp[] = new byte[4];    	
    	cmppCommon.BytesCopy(bodybytes,tmp,35,38,0);
    	MTFL = cmppCommon.Bytes4ToInt(tmp);
    	return MTFL;     	
    }
    public int getMOScs(){
        byte tmp[] = new byte[4];    	
    	cmppCommon.BytesCopy(bodybytes,tmp,39,42,0);
    	MOScs = cmppCommon.Bytes4ToInt(tmp);
    	return MOScs;      	
    }
    public int getMOWT(){
        byte tmp[] = new byte[4];    	
    	cmppCommon.BytesCopy(bodybytes,tmp,43,46,0);
    	MOWT = cmppCommon.Bytes4ToInt(tmp);
    	return MOWT;         	    	
    }
    public int getMOFL(){
        byte tmp[] = new byte[4];    	
    	cmppCommon.BytesCopy(bodybytes,tmp,47,50,0);
    	MOFL = cmppCommon.Bytes4ToInt(tmp);
    	return MOFL;         	    	
    }
}
