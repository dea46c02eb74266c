package com.bririvia.bohaojingling;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bririvia.bohaojingling.skin.UnZip;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SkinList extends Activity {
	LinearLayout container;
	/**
	 * max holds the Content-Length of the current download and progress the bytes written so far;
	 * the Handler sets both back to 0 after success or failure, so the next download counts from
	 * zero.
	 */
	int max;int progress;
	ExecutorService es;
	ProgressDialog pd;
	File des;
	String name;
	/**
	 * The open connection of the running download is kept in a field so that the dialog's cancel
	 * handlers on the UI thread can disconnect it.
	 */
	HttpURLConnection conn;
	WebView wv;
	Context context;
	final int DOWNLOAD_BEGIN=0;//开始下载
	final int DOWNLOAD_OK=1;//下载完成
	final int DOWNLOAD_PROGRESS=2;//更新下载进度
	final int DOWNLOAD_FAILED=3;//下载失败
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_PROGRESS);//获得窗口的进度条
		setContentView(R.layout.skin_list);
		this.setTitle("皮肤超市");
		context=this;
		container=(LinearLayout)findViewById(R.id.skincontainer);
		es=Executors.newSingleThreadExecutor();//创建单线程的线程池，这个线程池只有0个或1个线程在工作，如果提交第二个任务会在队列中等待
		wv=(WebView)findViewById(R.id.skin_list_wv);//获得webview的句柄

		WebSettings ws=wv.getSettings();//获得ws
		ws.setJavaScriptEnabled(true);//支持JAVASCRIPT
		ws.setAllowFileAccess(false);
		ws.setBuiltInZoomControls(true);
		ws.setSavePassword(false);
		wv.setWebViewClient(new WebViewClient(){//覆写方法
			public boolean shouldOverrideUrlLoading(final WebView view,final String url) {
				//覆写shouldOverrideUrlLoading方法使得打开网页时不调用系统浏览器， 而是在本WebView中显示
				//开始下载
				if(url.contains("/themes/download")){
					pd=new ProgressDialog(context,0);
					pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					//点击取消按钮后，call dimess和cancel这个pd
					pd.setButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							pd.cancel();//取消PD
							pd.dismiss();
							if(conn!=null)conn.disconnect();//断开链接
						}
					});
					pd.setOnCancelListener(new DialogInterface.OnCancelListener(){
						public void onCancel(DialogInterface dialog) {
							//取消下载
							if(conn!=null)conn.disconnect();
						}
					});
					if(!pd.isShowing()){
						pd.show();//显示PD
					}
					// The storage root is resolved in three steps: mounted external storage gives
					// its canonical path, a device whose board is "MIONE" gets a fixed path, and
					// anything else shows a toast and stops.
					String path="";
					if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
						//判断有无SD卡
						try {
							path=Environment.getExternalStorageDirectory().getCanonicalPath();//获取可用存储路径
						} catch (IOException e) {
							e.printStackTrace();
							Toast.makeText(getApplicationContext(), "SD卡错误",
									Toast.LENGTH_LONG).show();
							if(pd.isShowing()){
								pd.dismiss();//PD取消
							}
							// Returning true still consumes the click, so the WebView stays on the
							// current page instead of following the link.
							return true;
						}
					}else if("MIONE".equals(Build.BOARD)){
						path="/data/sdcard";
					}else{
						Toast.makeText(getApplicationContext(), "NO SDCard",
								Toast.LENGTH_LONG).show();
						if(pd.isShowing()){
							pd.dismiss();
						}
						return true;
					}
					final String mpath=path;
					es.execute(new Runnable(){
						@Override
						public void run(){
							try {
								// The folder is created only once; setExecutable and setReadable
								// with ownerOnly false open it to all users, not only the app.
								File parent=new File(mpath+"/bohaojinglingSkin");
								if(!parent.exists()){
									parent.mkdir();
									parent.setExecutable(true, false);
									parent.setReadable(true, false);
								}
								// Every "os=android" in the URL is replaced by "os=ios" before the
								// request is made.
								String downLoad=url.replace("os=android", "os=ios");
								URL apkurl=new URL(downLoad);//生成url
								conn=(HttpURLConnection)apkurl.openConnection();//打开连接
								conn.connect();//连接
								if(conn.getResponseCode()==HttpURLConnection.HTTP_OK){//响应成功
									// The file name is the text after the last '=' in the header,
									// URL-decoded as UTF-8; getName then keeps only the last path
									// segment, so "filename=a%2Fb.zip" becomes "a/b.zip" and then
									// "b.zip", which stays inside parent.
									String dis=conn.getHeaderField("Content-Disposition");
									//attachment; filename= =%E7%B4%AB%E8%89%B2%E5%BF%83%E5%8F%B7.zip
									if(dis!=null){
										name=dis.substring(dis.lastIndexOf("=")+1);
										name=URLDecoder.decode(name, "utf-8");
										name=new File(name).getName();//只保留文件名
									}else{
										name="error";
									}
									des=new File(parent.getCanonicalPath()+"/"+name);//存入SD卡
									// An existing file of the same name is not recreated; the
									// FileOutputStream below truncates and overwrites it.
									if(!des.exists()){
										des.createNewFile();//新建文件
										des.setExecutable(true, false);
										des.setReadable(true, false);
									}
									// max must be set before DOWNLOAD_BEGIN is posted, because the
									// Handler copies it into the dialog as its maximum.
									max=conn.getContentLength();//文件尺寸
									handler.sendEmptyMessage(DOWNLOAD_BEGIN);
									OutputStream os=new FileOutputStream(des);//
									InputStream is=null;
									try {
										is=conn.getInputStream();
										byte[] b=new byte[1024];
										int len=0;
										// Reads up to 1024 bytes at a time until read returns -1,
										// posting one progress message per chunk; a 10240-byte
										// body read in full chunks posts 10 messages.
										while((len=is.read(b))>0){
											os.write(b, 0, len);
											progress+=len;
											handler.sendEmptyMessage(DOWNLOAD_PROGRESS);
										}
										os.flush();
									} finally {
										if(is!=null)is.close();
										os.close();
									}
									Message msg=new Message();
									msg.what=DOWNLOAD_OK;
									// Only the file name travels in the message; the Handler
									// rebuilds the full path from the storage root.
									msg.obj=des.getName();
									handler.sendMessage(msg);
								}else{
									// Any status other than 200 is treated as a failed download.
									downloadFailed();
								}
							} catch (UnsupportedEncodingException e) {
								downloadFailed();
							} catch (MalformedURLException e) {
								downloadFailed();
							} catch (FileNotFoundException e) {
								downloadFailed();
							} catch (IOException e) {
								downloadFailed();
							}
						}
					});
					//结束下载
				}else if(url.contains("tj://")){//跳转
					String httpurl=url.replace("tj://","http://");
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(httpurl));
					startActivity(intent);
				}else{
					view.loadUrl(url);
				}
				return true;
			}
		});
		wv.setWebChromeClient(new WebChromeClient(){//webview的客户端
			//处理JavaScript的对话框，交给默认实现
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
			//WebChromeClient类可以帮助WebView响应 JavaScript 的对话框，favicons，
			//title，颜色调色板等等。
			//onProgressChanged用于动态显示页面打开过程（progress）。
			public void onProgressChanged(WebView view, int newProgress){
				// WebView reports 0 to 100, while the window progress bar runs from 0 to 10000, so
				// the value is scaled by 100.
				setProgress(newProgress*100);//更新窗口进度条
			}
		});
		wv.loadUrl("http://tj.skinshop.example/themes/");
	}
	/**
	 * Called from the worker on every failure path; it closes the dialog and posts DOWNLOAD_FAILED
	 * so the Handler resets the counters and shows the toast.
	 */
	public void downloadFailed(){
		if(pd!=null&&pd.isShowing()){
			pd.dismiss();
		}
		handler.sendEmptyMessage(DOWNLOAD_FAILED);
	}
	/**
	 * The Handler is created as the activity is constructed, so its messages are handled on the
	 * main thread, where pd and the toasts are updated.
	 */
	Handler handler=new Handler(){//处理线程间消息的句柄
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_BEGIN:
				pd.setTitle(name+"正在下载");
				pd.setMax(max);//进度条最大尺寸
				pd.setProgress(0);//进度清零
				if(!pd.isShowing()){
					pd.show();
				}
				// Once a download has begun, the back key no longer closes the dialog; only its
				// Cancel button does.
				pd.setCancelable(false);//禁止取消进度条
				break;
			case DOWNLOAD_PROGRESS:
				if(pd!=null&&pd.isShowing()){//更新进度条
					// Reads the shared progress field, which may already be ahead of the chunk
					// that posted this message.
					pd.setProgress(progress);
				}
				break;
			case DOWNLOAD_OK:
				Toast.makeText(getApplicationContext(), "download complete",
						Toast.LENGTH_LONG).show();
				UnZip un=new UnZip(SkinList.this);
				File dirFiles=getApplicationContext().getFilesDir();
				String path;
				// The storage root is resolved the same way as in the worker, so that the path
				// points at the folder where the file was saved.
				if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
					try {
						path=Environment.getExternalStorageDirectory().getCanonicalPath();
					} catch (IOException e) {
						e.printStackTrace();
						Toast.makeText(getApplicationContext(), "SD卡错误",
								Toast.LENGTH_LONG).show();
						if(pd.isShowing()){
							pd.dismiss();
						}
						break;
					}
				}else if("MIONE".equals(Build.BOARD)){
					path="/data/sdcard";
				}else{
					Toast.makeText(getApplicationContext(), "NO SDCard",
							Toast.LENGTH_LONG).show();
					if(pd.isShowing()){
						pd.dismiss();
					}
					break;
				}
				try {
					// The zip is read from root + "/bohaojinglingSkin/" + name and extracted into
					// the files directory under "skin"; any exception only shows a toast.
					String temp=path+"/bohaojinglingSkin/"+(String)msg.obj;
					un.UnZipFolder(temp, dirFiles.getAbsolutePath()+"/skin");
				} catch (Exception e) {
					Toast.makeText(SkinList.this, "皮肤安装失败!", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				if(pd!=null&&pd.isShowing()){
					pd.dismiss();
				}
				max=0;
				progress=0;
				break;
			case DOWNLOAD_FAILED:
				if(pd!=null&&pd.isShowing()){
					pd.dismiss();
				}
				progress=0;
				max=0;
				Toast.makeText(context, "download failed",
						Toast.LENGTH_LONG).show();
				break;
			default:break;
			}
		}
	};
	//点击返回后播放退出动画
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			finish();
			// The slide animation is set after finish so it plays on exit; the key event is still
			// passed to super afterwards.
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onResume() {
    	super.onResume();
    	MobclickAgent.onResume(this);
	}


	@Override
	protected void onPause() {
	  super.onPause();
	  MobclickAgent.onPause(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ending the whole process once the activity is destroyed also stops any download still
		// queued on the executor.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
