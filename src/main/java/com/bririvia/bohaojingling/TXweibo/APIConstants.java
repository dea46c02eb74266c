package com.bririvia.bohaojingling.TXweibo;

/**
 * Holds constants only; the private constructor prevents instances.
 */
public class APIConstants {

	public static final String API_V1_BASE_URL = "http://open.t.qq.com/api";
	
	private APIConstants() {
		// This is intended to be uninitialized statically 
	}

}
