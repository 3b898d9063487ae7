package com.zentezo.cmppApi;

public class RecCActiveTest {
	public int     nSeqId;	//Sequence Id
}
