package com.zentezo.cmppApi;

//Byte helpers shared by the packet classes; numbers go on the wire high byte first
public class cmppCommon {
	//Copies source[sourcebegin..sourceend] (end inclusive) to dest from destbegin
	public static void BytesCopy(byte[] source,byte[] dest,int sourcebegin,int sourceend,int destbegin){
		int j=0;
		for(int i=sourcebegin;i<=sourceend;i++)
		{
			dest[destbegin+j]=source[i];
			j++;
		}
	}

	public static byte[] IntToBytes4(int i){
		byte[] b=new byte[4];
		for(int k=0;k<4;k++)
			b[k]=(byte)(i>>>(24-8*k));
		return b;
	}

	//Reads the first 4 bytes
	public static int Bytes4ToInt(byte[] b){
		int i=0;
		for(int k=0;k<4;k++)
			i=(i<<8)|(b[k]&0xff);
		return i;
	}

	public static byte[] LongToBytes8(long l){
		byte[] b=new byte[8];
		for(int k=0;k<8;k++)
			b[k]=(byte)(l>>>(56-8*k));
		return b;
	}

	//True when cutting content at end (exclusive) splits no double-byte GB character;
	//begin is a character boundary, and a byte with its high bit set starts a two-byte character
	public static boolean notHalfChar(byte[] content,int begin,int end){
		int i=begin;
		while(i<end){
			if((content[i]&0x80)!=0) i+=2;
			else i++;
		}
		return i==end;
	}

	//Prints the first len bytes in hex on one line
	public static void printBytes2(byte[] bytes,int len){
		StringBuffer sb=new StringBuffer();
		for(int i=0;i<len && i<bytes.length;i++){
			sb.append(Integer.toHexString((bytes[i]&0xff)|0x100).substring(1));
			sb.append(' ');
		}
		System.out.println(sb.toString());
	}
}
