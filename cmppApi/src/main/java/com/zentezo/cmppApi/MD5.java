package com.zentezo.cmppApi;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

//MD5 digest as cmppConnect uses it: Init, Update, then Final gives the 16 bytes
public class MD5 {
	private MessageDigest md;

	public void Init(){
		try{
			md=MessageDigest.getInstance("MD5");
		}catch(NoSuchAlgorithmException e){
			throw new IllegalStateException(e);
		}
	}

	public void Update(byte[] input){
		md.update(input);
	}

	public byte[] Final(){
		return md.digest();
	}
}
