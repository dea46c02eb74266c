/*
 * Map from error code strings to messages, holding two fixed entries once constructed.
 */
package com.bririvia.bohaojingling.TXweibo;

import java.util.HashMap;

/**
 * 返回错误代码 hash list
 *
 */
class MyErrorCodeHashMap extends HashMap<String, String> {

	private static final long serialVersionUID = 2427025312680000207L;

	public MyErrorCodeHashMap(){
		put("1","connect out of time");
		put("1001","qHttpClient not specified");
	}

}
