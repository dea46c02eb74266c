package com.bririvia.bohaojingling.chat;

/**
 * Receives the raw text of each server reply that arrives on the socket.
 */
public interface ISocketResponse {

	/**
	 * socket 接收到服务端返回消息时的执行函数
	 * @param message 服务端返回的消息
	 */
	public void onSocketResponse(String message);

}
