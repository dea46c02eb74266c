/*
 * Contract for sending API calls with OAuth: GET, form POST and POST with separate file parameters
 * each return a String, and shutdownConnection releases the connection.
 */
package com.bririvia.bohaojingling.TXweibo;

import java.util.List;

import org.apache.http.NameValuePair;

public interface RequestAPI {
	
	public String getResource(String baseURL,
			List<NameValuePair> qparams, OAuth oauth) throws Exception;

	public String postContent(String baseURL,
			List<NameValuePair> qparams, OAuth oauth) throws Exception;
	
	public String postFile(String baseURL,
			List<NameValuePair> qparams, List<NameValuePair> fileParams, OAuth oauth) throws Exception;
	
	public void shutdownConnection();

}
