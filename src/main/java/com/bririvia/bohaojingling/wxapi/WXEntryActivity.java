/*
 * Receives callbacks from the WeChat SDK. onCreate and onNewIntent hand each intent to the IWXAPI,
 * which calls back onReq or onResp. A show-message request carries a contact card's text in the
 * extension object's extInfo. getResult parses that text, in either MECARD or BEGIN-prefixed vCard
 * form, into an AddressBookParsedResult. That result, with the message thumbnail, goes to
 * AddressBookResultHandler, and then the activity finishes. Responses to requests this app sent
 * simply finish the activity.
 */
package com.bririvia.bohaojingling.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.zxing.client.result.AddressBookParsedResult;
import com.bririvia.bohaojingling.R;
import com.bririvia.bohaojingling.dimensionCode.result.AddressBookResultHandler;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.ShowMessageFromWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXAppExtendObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;

/**
 * 
 * @describe 微信回调
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	/**
	 * Set in onCreate; onNewIntent depends on that having run first.
	 */
	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wx_recive);
		// The third argument is the SDK's signature-check flag, passed as false.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Storing the new intent makes later getIntent calls return it, not the one that first
		// started the activity.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	// 请求回调
	@Override
	public void onReq(BaseReq req) {
		// Any other request type is ignored and leaves the activity open.
		switch (req.getType()) {
		case 4: // 微信发来的展示消息请求
			goToShowMsg((ShowMessageFromWX.Req) req);
			break;
		default:
			break;
		}
	}

	private void goToShowMsg(ShowMessageFromWX.Req showReq) {
		WXMediaMessage wxMsg = showReq.message;
		// The cast expects an app-extension object; any other media type throws a
		// ClassCastException.
		WXAppExtendObject appdata = (WXAppExtendObject) wxMsg.mediaObject;

		// 通讯录内容
		String title = wxMsg.title;
		String description = wxMsg.description;
		String filePath = appdata.filePath;
		String qrcode_content = appdata.extInfo;
		byte[] thumbData = wxMsg.thumbData;

		AddressBookParsedResult result = getResult(qrcode_content);
		// The handler is created and not stored, and the activity finishes immediately afterwards.
		new AddressBookResultHandler(this, null, result, thumbData, null, false);
		finish();
	}
	
	/**
	 * Each multi-valued field holds at most 10 entries, and extra entries are dropped. Unused
	 * slots stay null. Text that starts with neither prefix gives a result whose arrays are all
	 * null. contents must not be null, because startsWith is called on it directly.
	 */
	private AddressBookParsedResult getResult(String contents){
		String[] name = new String[10];
		String org = null;
		String[] tel = new String[10];
		String url = null;
		String[] email = new String[10];
		String[] adr = new String[10];
		String note = null;
		String[] phonetype = new String[10];
		String[] emailType = new String[10];
		String[] addressType = new String[10];
		int name_index = 0;
		int tel_index = 0;
		int email_index = 0;
		int adr_index = 0;
		int phone_type_index = 0;
		int email_type_index = 0;
		int address_type_index = 0;
		
		// After the 7-character prefix is removed, fields split on ';'. For example,
		// "MECARD:N:Li;TEL:123;;" yields name "Li" and phone "123". This branch fills no type
		// arrays.
		if(contents.startsWith("MECARD:")){
        	//MECARD
			String[] tokens = contents.substring(7).split(";");
        	for (int i = 0; i < tokens.length; i++) {
        		System.out.println(" "+tokens[i]);
        		 //名字
                if (tokens[i].startsWith("N:")) {
                	if (name_index < name.length) {
                		name[name_index] = tokens[i].substring(2);
                		name_index++;
                	}
                }
                //地址
                else if (tokens[i].startsWith("ADR:")) {
                	if (adr_index < adr.length) {
                		adr[adr_index] = tokens[i].substring(4);
                		adr_index++;
                	}
                }
                //单位详情
                else if (tokens[i].startsWith("ORG:")) {
                	org = tokens[i].substring(4);
                }
                //电话
                else if (tokens[i].startsWith("TEL:")) {
                	if (tel_index < tel.length) {
                		tel[tel_index] = tokens[i].substring(4);
                		tel_index++;
                	}
                }
                //链接
                else if (tokens[i].startsWith("URL:")) {
                	url = tokens[i].substring(4);
                }
                //邮件
                else if (tokens[i].startsWith("EMAIL:")) {
                	if (email_index < email.length) {
                		email[email_index] = tokens[i].substring(6);
                		email_index++;
                	}
                }
                //注释
                else if (tokens[i].startsWith("NOTE:")) {
                	note = tokens[i].substring(5);
                }
                
			}
		}else if(contents.startsWith("BEGIN:")){
			
			// Each line is one field matched by prefix. Lines such as BEGIN, VERSION or END match
			// nothing and are skipped.
			String[] tokens = contents.split("\n");
        	for (int i = 0; i < tokens.length; i++) {
        		System.out.println(" "+tokens[i]);
        		 //名字
                if (tokens[i].startsWith("N:")) {
                	if (name_index < name.length) {
                		name[name_index] = tokens[i].substring(2);
                		name_index++;
                	}
                }
                //单位详情
                else if (tokens[i].startsWith("ORG:")) {
                	org = tokens[i].substring(4);
                }
                //电话
                else if (tokens[i].startsWith("TEL")) {
                	// TEL is matched without a colon so that typed lines are parsed.
                	// "TEL;CELL;VOICE:123" gives type "CELL" and number "123"; a plain "TEL:123"
                	// gives number "123" with no type.
                	int colon = tokens[i].indexOf(':');
                	// Math.max keeps substring valid when there is no colon; the condition below
                	// then skips the line.
                	String[] array = tokens[i].substring(0, Math.max(colon, 0)).split(";");
                    
                	// Types and numbers are stored together, so they stay in step.
                	if (colon >= 0 && tel_index < tel.length && phone_type_index < phonetype.length) {
                		phonetype[phone_type_index] = array.length > 1 ? array[1] : null;
                		phone_type_index++;
                		tel[tel_index] = tokens[i].substring(colon + 1);
                		tel_index++;
                	}
                }
                //链接
                else if (tokens[i].startsWith("URL:")) {
                	url = tokens[i].substring(4);
                }
                //邮件
                else if (tokens[i].startsWith("EMAIL")) {
                	// "EMAIL;PREF;INTERNET:a@b" gives type "PREF" and address "a@b".
                	// A plain "EMAIL:a@b" gives address "a@b" with no type.
                	int colon = tokens[i].indexOf(':');
                	String[] array = tokens[i].substring(0, Math.max(colon, 0)).split(";");
                    
                	if (colon >= 0 && email_index < email.length && email_type_index < emailType.length) {
                		emailType[email_type_index] = array.length > 1 ? array[1] : null;
                		email_type_index++;
                		email[email_index] = tokens[i].substring(colon + 1);
                        email_index++;
                	}
                	
                }else if(tokens[i].startsWith("ADR")){
                	//ADR;HOME:;;北京市海淀区;北京市;100000;中国
                	String[] array = tokens[i].split(":");
                	// A type slot is filled even when the line has no colon, but the address slot
                	// below is filled only when a value follows the colon.
                	if (address_type_index < addressType.length) {
                		addressType[address_type_index] = array[0].length() > 4 ? array[0].substring(4) : null;
                		address_type_index++;
                	}
                	if (array.length > 1 && adr_index < adr.length) {
                		adr[adr_index] = array[1];
                		adr_index++;
                	}
                }
                //注释
                else if (tokens[i].startsWith("NOTE:")) {
                	note = tokens[i].substring(5);
                }
                
			}
		}
		
		
		// A null url is still wrapped in a one-element array. The constructor slots that are not
		// parsed here are passed as null.
		AddressBookParsedResult result = new AddressBookParsedResult(
				name, null, null, tel, 
				phonetype, email, emailType, 
				null, note, adr, addressType, org, 
				null, null, new String[]{url}, null);
		
		return result;
	}

	// 发送到微信请求的响应结果
	@Override
	public void onResp(BaseResp resp) {
		// Every error code falls through to the same finish call, so the code itself does not
		// change the outcome.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			break;
		case BaseResp.ErrCode.ERR_UNSUPPORT:
			break;
		default:
			break;
		}
		finish();
	}
}
