/*
 * Downloads an application update package in the background while showing progress in one
 * notification, then turns that notification into an install prompt or a failure notice.
 * onStartCommand works out the target file from the titleId extra, posts the first notification
 * and starts an updateRunnable thread. That thread creates the directory and file, calls
 * downloadUpdateFile, which streams the body to disk and refreshes the notification about every
 * ten percent, and then checks the package's signing certificates with hasSameSignature. The
 * outcome goes back as one Message to updateHandler, which updates the notification and stops the
 * service. The notification, its manager and the pending intent are fields shared by the start
 * call, the worker thread and the handler, so onStartCommand sets them before the thread starts.
 */
package com.bririvia.bohaojingling;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.bririvia.bohaojingling.chat.MsgCenter;
import com.bririvia.bohaojingling.util.NotificationUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class UpdateService extends Service {
	/**
	 * Path relative to the external storage root; it is public and static, so a change made
	 * elsewhere affects only later starts.
	 */
	public static String downloadDir = "app/download/";
	/**
	 * String resource id from the start intent; its text becomes the .apk file name.
	 */
	private int titleId = 0;
	private File updateDir = null;
	private File updateFile = null;

	private final static int DOWNLOAD_COMPLETE = 0;
	private final static int DOWNLOAD_FAIL = 1;

	private NotificationManager updateNotificationManager = null;
	private Notification updateNotification = null;
	private Intent updateIntent = null;
	private PendingIntent updatePendingIntent = null;


	/**
	 * Created on the thread that constructs the service, normally the main thread, so the worker's
	 * result message is handled there and the final notification and stopSelf run off the download
	 * thread.
	 */
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_COMPLETE:
				// 点击安装PendingIntent
				Uri uri = Uri.fromFile(updateFile);
				Intent installIntent = new Intent(Intent.ACTION_VIEW);
				installIntent.setDataAndType(uri,
						"application/vnd.android.package-archive");

				// Tapping the finished notification opens the downloaded file with the
				// package-archive MIME type, which hands it to the system installer.
				updatePendingIntent = PendingIntent.getActivity(UpdateService.this, 0, installIntent,
						0);

				// Assigning FLAG_AUTO_CANCEL replaces the ongoing flag set at start, so the notice
				// can be dismissed; id 0 makes this notify replace the progress notification.
				updateNotification.flags = Notification.FLAG_AUTO_CANCEL;
				updateNotification.defaults = Notification.DEFAULT_SOUND;;// 铃声提醒
				updateNotification = NotificationUtil.setLatestEventInfo(UpdateService.this, updateNotification,
						"拨号精灵", "下载完成,点击安装。", updatePendingIntent);
				updateNotificationManager.notify(0, updateNotification);

				// 停止服务
				stopSelf();
				break;
			case DOWNLOAD_FAIL:
				// 下载失败
				Intent intent = new Intent();
				// An empty intent, so tapping the failure notice only dismisses it.
				updatePendingIntent = PendingIntent.getActivity(UpdateService.this, 0, intent, 0);
				updateNotification.flags = Notification.FLAG_AUTO_CANCEL;
				updateNotification.defaults = Notification.DEFAULT_SOUND;// 铃声提醒
				updateNotification = NotificationUtil.setLatestEventInfo(UpdateService.this, updateNotification,
						"拨号精灵", "下载失败，请稍候再试。", updatePendingIntent);
				updateNotificationManager.notify(0, updateNotification);

				MsgCenter mMsgCenter = MsgCenter.getInstance(UpdateService.this);
				// If a message-center entry of type (0, 10004) exists (typeMsgExist returns -1
				// otherwise), it is marked unread again and given the message-type icon.
				long flag = mMsgCenter.typeMsgExist(0, 10004);
				if(flag != -1) {
					MsgCenter.MsgDataItem item = mMsgCenter.getMsgItem(flag);
					item.isReaded = 0;
					item.msgTypeDrawableId = R.drawable.ic_msg_type;
					mMsgCenter.updateMsg(item);
				}
				stopSelf();
				break;
			default:
				stopSelf();
				break;
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_NOT_STICKY stops the system from redelivering an intent, but a null intent is
		// still handled by stopping at once.
		if(intent == null) {
			stopSelf();
		}else{
			titleId = intent.getIntExtra("titleId", 0);
			// If external storage isn't mounted, updateDir and updateFile keep their earlier
			// values (null on a first start); the worker's first use of them then throws, which is
			// reported as DOWNLOAD_FAIL.
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())) {
				updateDir = new File(Environment.getExternalStorageDirectory(),
						downloadDir);
				updateFile = new File(updateDir.getPath(), getResources()
						.getString(titleId) + ".apk");
			}
			updateNotificationManager = (NotificationManager) this
					.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
			updateNotification = new Notification();

			updateIntent = new Intent();
			updatePendingIntent = PendingIntent.getActivity(this, 0,
					updateIntent, 0);
			updateNotification.icon = R.drawable.logonotification;
			updateNotification.tickerText = "开始下载";
			updateNotification = NotificationUtil.setLatestEventInfo(this, updateNotification, "拨号精灵升级", "0%",
					updatePendingIntent);
			// The ongoing flag keeps the progress notification from being swiped away until the
			// handler replaces it.
			updateNotification.flags |= Notification.FLAG_ONGOING_EVENT;
			updateNotificationManager.notify(0, updateNotification);
			new Thread(new updateRunnable()).start();// 这个是下载的重点，是下载的过程
		}
		return START_NOT_STICKY;
	}

	/**
	 * Obtains its Message from updateHandler when constructed and sends it once, with what set to
	 * DOWNLOAD_COMPLETE or, from the catch, DOWNLOAD_FAIL.
	 */
	class updateRunnable implements Runnable {
		Message message = updateHandler.obtainMessage();
		@Override
		public void run() {
			message.what = DOWNLOAD_COMPLETE;
			try {
				if (!updateDir.exists()) {
					updateDir.mkdirs();
				}
				if (!updateFile.exists()) {
					updateFile.createNewFile();
				}
				String url = "http://www.update-host.example/software/update.apk";
				// An empty body counts as failure, and a package whose signing certificates differ
				// from the running app's is rejected before any install prompt; both cases throw
				// so the catch reports DOWNLOAD_FAIL.
				long downloadSize = downloadUpdateFile(url, updateFile);
				if (downloadSize > 0) {
					if (!hasSameSignature(updateFile)) {
						throw new Exception("fail!");
					}
					// 下载成功
					updateHandler.sendMessage(message);
				} else {
					throw new Exception("fail!");
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				message.what = DOWNLOAD_FAIL;
				UpdateService.this.updateHandler.sendMessage(message);
			}
		}
	}

	/**
	 * Returns true only when the archive parses, carries at least one signature, and its signature
	 * array equals the installed app's element by element in the same order; an unreadable archive
	 * or a missing own package gives false.
	 */
	private boolean hasSameSignature(File apk) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return Arrays.equals(archive.signatures, own.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 下载更新文件
	 * 
	 * @return 返回0表示下载失败
	 * @throws Exception
	 */
	public long downloadUpdateFile(String downloadUrl, File saveFile)
			throws Exception {
		// Last percentage step that triggered a notification; starting at 0 makes the first chunk
		// notify whenever the length is known.
		int downloadCount = 0;
		int currentSize = 0;
		long totalSize = 0;
		int updateTotalSize = 0;

		HttpURLConnection httpConnection = null;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			URL url = new URL(downloadUrl);
			httpConnection = (HttpURLConnection) url.openConnection();
			httpConnection.setRequestProperty("User-Agent",
					"PacificHttpClient");
			if (currentSize > 0) {
				httpConnection.setRequestProperty("RANGE", "bytes="
						+ currentSize + "-");
			}
			httpConnection.setConnectTimeout(10000);
			httpConnection.setReadTimeout(20000);
			// getContentLength gives -1 when the server sends no length; then no progress updates
			// are posted, though the download still proceeds.
			updateTotalSize = httpConnection.getContentLength();
			// Only 404 is checked here; other error codes make getInputStream throw an
			// IOException, which also reaches the caller.
			if (httpConnection.getResponseCode() == 404) {
				throw new Exception("fail!");
			}
			is = httpConnection.getInputStream();
			// Opening with append false overwrites any earlier file contents.
			fos = new FileOutputStream(saveFile, false);
			byte buffer[] = new byte[4096];
			int readsize = 0;
			while ((readsize = is.read(buffer)) > 0) {
				fos.write(buffer, 0, readsize);
				totalSize += readsize;
				// 百分比增加10才通知一次
				if (updateTotalSize > 0 && ((downloadCount == 0)
						|| (int) (totalSize * 100 / updateTotalSize) - 10 > downloadCount)) {
					// After the first notification a new one fires only when the percentage
					// exceeds downloadCount + 10, and downloadCount then rises by 10: the first
					// chunk sets 10, the next update fires at 21% and sets 20, the next above 30%.
					// totalSize is a long, so totalSize * 100 cannot overflow int.
					downloadCount += 10;
					updateNotification = NotificationUtil.setLatestEventInfo(this, updateNotification, "正在下载",
							(int) (totalSize * 100 / updateTotalSize) + "%",
							updatePendingIntent);
					updateNotificationManager.notify(0, updateNotification);
				}
			}
		} finally {
			// Runs on success and failure alike, releasing the connection and both streams; an
			// exception from the download still propagates.
			if (httpConnection != null) {
				httpConnection.disconnect();
			}
			if (is != null) {
				is.close();
			}
			if (fos != null) {
				fos.close();
			}
		}
		// The number of bytes written, 0 for an empty body.
		return totalSize;
	}

}
