package com.bririvia.bohaojingling.chat;

import java.io.Serializable;

/**
 * 登录后的会话信息（sid 与手机号），保存在 key.obj 中。
 */
public class SerializeData implements Serializable {
	public String mSid;
	public String number;
}
