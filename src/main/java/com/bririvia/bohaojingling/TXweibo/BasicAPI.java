/*
 * Base for the API wrappers: a constructor picks the request object and base URL by OAuth version,
 * optionally around a supplied QHttpClient, and shutdownConnection forwards to that request
 * object.
 */
package com.bririvia.bohaojingling.TXweibo;

public abstract class BasicAPI {
	protected String apiBaseUrl = null;
	protected RequestAPI requestAPI;
	
	public BasicAPI(String OAuthVersion){
		// Only a version passing this "1.0" check sets both fields; for any other value they stay
		// null.
		if (OAuthVersion=="1.0"){
			requestAPI = new OAuthV1Request();
			apiBaseUrl = APIConstants.API_V1_BASE_URL;
		}
	}
	
	public BasicAPI(String OAuthVersion,QHttpClient qHttpClient){
		if (OAuthVersion=="1.0"){
			//外部注入自定义的QHttpClient提供网络请求服务
			requestAPI = new OAuthV1Request(qHttpClient);
			apiBaseUrl = APIConstants.API_V1_BASE_URL;
		}
	}

	abstract public void setAPIBaseUrl(String baseUrl);
	
	/**
	 * @return API base url for current OAuth Version 
	 */
	public String getAPIBaseUrl(){
		return this.apiBaseUrl;
	}
	/**
	 * 
	 * 关闭connection释放资源
	 */
	public void shutdownConnection(){
		requestAPI.shutdownConnection();
	}
}
