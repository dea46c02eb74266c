/*
 * Builds a contact-card message from an intent and sends it through the WeChat SDK object created
 * in the constructor. sendToWX reads name, company, postal address, phone and email fields from
 * the intent's "ENCODE_DATA" bundle and encodes them as vCard or MECARD text, depending on the
 * "USE_VCARD" extra. It then saves the contact photo as a JPEG through saveBitmap, reads a
 * thumbnail back from that file, and builds the title and description text. Finally it sends the
 * request, tagged by buildTransaction. The api field is shared by the constructor and sendToWX,
 * and registerApp is called again before every send.
 */
package com.bririvia.bohaojingling.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;

import com.bririvia.bohaojingling.contactssearch.ContactsDBReader;
import com.bririvia.bohaojingling.dimensionCode.Contents;
import com.bririvia.bohaojingling.dimensionCode.encode.MECARDContactEncoder;
import com.bririvia.bohaojingling.dimensionCode.encode.VCardContactEncoder;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXAppExtendObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

public class WxCenter {
	private static final String WX_APP_ID = "YOUR_WX_APP_ID";
	private IWXAPI api;
	private static final String ALBUM_SDCARD_PATH = Environment
			.getExternalStorageDirectory() + "/Pictures/Bohaojingling/";
	public WxCenter(Context context) {
		api = WXAPIFactory.createWXAPI(context, WX_APP_ID, false);
	}
    
	//微信发送名片
	public void sendToWX(Intent intent, Context context,long photoId) {
		// When the intent has no bundle, results, name, company, address and phones all stay null,
		// so the message carries no extension text and its description is empty.
		Bundle bundle = intent.getBundleExtra("ENCODE_DATA");
		String[] results = null;
		String name=null;//名片上的姓名
		String company=null;//名片上的企业
		String address=null;//名片上的地址
		Collection<String> phones=null;//电话
		if (bundle != null) {
			name=bundle.getString("name");
			company=bundle.getString("company");
			address=bundle.getString("postal");
			// Keeps one slot per PHONE_KEYS entry, including nulls for absent keys; the
			// description loop below skips the empty ones.
			phones = new ArrayList<String>(Contents.PHONE_KEYS.length);
			for (int x = 0; x < Contents.PHONE_KEYS.length; x++) {
				phones.add(bundle.getString(Contents.PHONE_KEYS[x]));
			}
			Collection<String> emails;
			emails = new ArrayList<String>(Contents.EMAIL_KEYS.length);
			for (int x = 0; x < Contents.EMAIL_KEYS.length; x++) {
				emails.add(bundle.getString(Contents.EMAIL_KEYS[x]));
			}
			String url = bundle.getString("URL_KEY");
			String note = bundle.getString("NOTE_KEY");

			boolean useVCard = intent.getBooleanExtra(
					"USE_VCARD", false);
			// Only element 0 of the encoder's result array is used later, as the extension info.
			results = (useVCard ? new VCardContactEncoder()
					: new MECARDContactEncoder()).encode(Collections.singleton(name),
					company, Collections.singleton(address),
					phones, emails, url, note);
		}
		
		api.registerApp(WX_APP_ID);
		// The millisecond timestamp names the photo file, giving a new JPEG for each send.
		String name_card_prefix = System.currentTimeMillis() + "";//用作微信名片图片的文件名

		WXAppExtendObject appdata = new WXAppExtendObject();// 自定义数据类型
		Bitmap bmp = ContactsDBReader.getPhotoByContactId(context,photoId);
		appdata.extInfo = results != null ? results[0] : null;
		WXMediaMessage msg = new WXMediaMessage();// 自定义微信消息对象
		  //添加名片上的照片
        if(bmp!=null){
        	// saveBitmap returns null on a write failure; the message then goes out with no file
        	// path and no thumbnail.
        	String filepath= saveBitmap(bmp, name_card_prefix);
            if (filepath != null) {
            appdata.filePath =filepath; // 自定义数据路径
            }
            // The bitmap is recycled right after saving, so the thumbnail below is decoded again
            // from the saved file rather than taken from bmp.
            bmp.recycle();//释放资源
            //设置微信名片缩略图
            if (filepath != null) {
            msg.setThumbImage(ImageUtil.extractThumbNail(filepath, 150, 150, true)); 
            }
        }
        
        //设置微型信名片的文字
       msg.title=name+" 的名片";
       StringBuffer sb = new StringBuffer();
	   // Example: company "A" and one phone "123" with no address give "公司: A\n电话: 123\n"; only
	   // the address line has no trailing newline.
	   if (!StringUtil.isEmpty(company)) {
			sb.append("公司: " + company);
			sb.append("\n");
		}
		if (phones!=null && phones.size()>0) {
			 Iterator<String> iterator= phones.iterator();
			 while (iterator.hasNext()){
				 String phone= iterator.next();
				 if(!StringUtil.isEmpty(phone)){
					 sb.append("电话: "+phone);
					 sb.append("\n");
				 }
			 }
		}
		if (!StringUtil.isEmpty(address)) {
			sb.append("地址: " + address);
		}
		msg.description =sb.toString(); // 名片上的文字
        
        msg.mediaObject = appdata;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Produces "appdata" followed by the current milliseconds, so each request gets a distinct
		// transaction string.
		req.transaction = buildTransaction("appdata");// 用于识别不同类型的消息
		req.message = msg;
		api.sendReq(req);// 发送消息到微信
	}
	
	 // 保存bitmap生成jpg文件
    private String saveBitmap(Bitmap btmap,String fileName){
    	 // Writes the bitmap as JPEG at quality 80 into the album folder and returns the full
    	 // path, or null if opening or writing the file throws.
    	 File folderFile = new File(ALBUM_SDCARD_PATH);
 		if (!folderFile.exists()) {
 			// mkdir creates only the last folder level, so the parent path under external storage
 			// must already exist.
 			folderFile.mkdir();
 		}
 		String captureFileName = fileName+".jpg";
 		File myCaptureFile = new File(ALBUM_SDCARD_PATH + captureFileName);
 		try {
 			final BufferedOutputStream bos = new BufferedOutputStream(
 					new FileOutputStream(myCaptureFile));
 			btmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
 			bos.flush();
 			bos.close();
 		} catch (FileNotFoundException e) {
 			e.printStackTrace();
 			return null;
 		} catch (IOException e) {
 			e.printStackTrace();
 			return null;
 		}
 		return ALBUM_SDCARD_PATH + captureFileName;
    }

      private String buildTransaction(final String type) {
      	// A null type yields only the timestamp; otherwise the type is prefixed, e.g. "appdata"
      	// plus the millis.
      	return (type == null) ? String.valueOf(System.currentTimeMillis())
          : type +System.currentTimeMillis();
      }
}
