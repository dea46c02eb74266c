package com.bririvia.bohaojingling;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bririvia.bohaojingling.chat.AsynHttpClient;
import com.bririvia.bohaojingling.chat.CcMsgStructure;
import com.bririvia.bohaojingling.util.AllDialogUtil;
import android.util.Base64;
import com.bririvia.bohaojingling.util.PreferenceUtil;
import com.bririvia.bohaojingling.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects a name, an ID card number and a card photo, then submits them. RESULT_OK is set only
 * when the server reports success.
 */
public class AuthenticationActivity extends Activity implements
		View.OnClickListener {

	private static final int ACTIVITY_PICKCAMERA = 10;
	private static final int ACTIVITY_PICKLOCAL = 20;

	private EditText mETName;
	private EditText mETCardId;
	private ImageView mCamera;
	private TextView mTvCameraStatus;
	private RelativeLayout mShadowLine;
	private File mCardPic = null;
	private Bitmap btp;
	private Button mBtnOk;
	private Button mBtnBack;
	private BitmapWorkerTask task;
	// 最大值200K
	private static final double MAX_SIZE = 200;
	private static final int MSG_SUB = 100;
	private static String TAG = "AuthenticationActivity";

	private Dialog mProgress;
	private AllDialogUtil mViewUtil;

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SUB:
				if (mProgress != null && mProgress.isShowing()) {
					mProgress.dismiss();
				}
				// arg1 1 comes from onReceive. Any other value is a failure, and for arg1 0 no
				// toast is shown.
				if (msg.arg1 == 1) {
					// 提交成功
					setResult(Activity.RESULT_OK);
					PreferenceUtil.getInstance(
							AuthenticationActivity.this).save("authentication", 1);
					finish();
				} else {
					// 手动取消不需要提示
					setResult(Activity.RESULT_CANCELED);
					if (msg.arg1 != 0) {
						Toast.makeText(AuthenticationActivity.this,
								(String) msg.obj, Toast.LENGTH_SHORT).show();
					}
					finish();
				}
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.activity_authentication);
		mViewUtil = AllDialogUtil.getInstance(this);
		mETName = (EditText) findViewById(R.id.name);
		mETCardId = (EditText) findViewById(R.id.card_id);
		mCamera = (ImageView) findViewById(R.id.camera);
		mTvCameraStatus = (TextView) findViewById(R.id.camera_status);
		mShadowLine = (RelativeLayout) findViewById(R.id.shadow_line);
		mBtnOk = (Button) findViewById(R.id.btn_confirm);
		mBtnBack = (Button) findViewById(R.id.btn_back);
		mBtnBack.setOnClickListener(this);
		mBtnOk.setOnClickListener(this);
		mCamera.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (btp != null && !btp.isRecycled()) {
			btp.recycle();
		}
		System.gc();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case ACTIVITY_PICKCAMERA:
			if (resultCode == Activity.RESULT_OK) {
				// The camera writes to mCardPic through EXTRA_OUTPUT, so the photo is read back
				// from that path and data is not used.
				mCamera.setImageBitmap(getBitmap(mCardPic.getAbsolutePath()));
			}
			break;
		case ACTIVITY_PICKLOCAL:
			if (resultCode == RESULT_OK) {
				// 处理图片地址路径
				Cursor cursor = getContentResolver().query(data.getData(),
						null, null, null, null);
				try {
					if (cursor != null) {
						cursor.moveToFirst();
					}
					// Stays empty when the cursor is null or has no rows. Opening "" then fails,
					// and getBitmap returns the earlier btp unchanged.
					String photopathString = "";
					if (cursor != null && cursor.getCount() > 0) {
						photopathString = cursor.getString(cursor
								.getColumnIndex(MediaStore.MediaColumns.DATA));
					}

					mCamera.setImageBitmap(getBitmap(photopathString));
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}
		default:
			break;
		}
	}

	/**
	 * Decodes at half width and height in RGB_565 and replaces btp. A 3000x4000 photo becomes
	 * 1500x2000, about 6,000,000 bytes at 2 bytes per pixel. If the file cannot be opened, the
	 * previous btp is returned.
	 */
	private Bitmap getBitmap(String path) {
		try {
			FileInputStream inputStream = new FileInputStream(path);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// 创建一个临时的文件系统读写的最佳方式，100k
			opts.inTempStorage = new byte[100 * 1024];
			// 采样的颜色，RGB_565会比RGB_8888切换为原来的2分之1
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			opts.inJustDecodeBounds = false;
			// 如果这个 bitmap 的内存能够被回收,即是否清除
			opts.inPurgeable = true;
			opts.inInputShareable = true;
			try {
				if (btp != null && !btp.isRecycled()) {
					btp.recycle();
				}
				// 如果不设置，加载图片时OOM
				opts.inSampleSize = 2;
				btp = BitmapFactory.decodeStream(inputStream, null, opts);
				btp = imageZoom(btp);
			} catch (OutOfMemoryError e) {
				// 内存装载不下
				finish();
			} finally {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		return btp;
	}

	/**
	 * 图片压缩200K
	 */
	private Bitmap imageZoom(Bitmap bitmap) {
		// 图片允许最大的空间单位为KB
		double maxSize = MAX_SIZE;
		// 将bitmap放至数组中，意在获得bitmap的大小（与实际的读取相关）
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The size is measured at quality 100, while the upload in onClick compresses at quality
		// 20.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		byte[] b = baos.toByteArray();
		// 图片大小，单位KB
		double mid = b.length / 1024;
		if (mid > maxSize) {
			// i is an area ratio, so each side shrinks by sqrt(i). For example, 400 KB against 200
			// gives i = 2, and each side is multiplied by about 0.707.
			double i = mid / maxSize;
			// 缩放图片的尺寸
			bitmap = zoomImage(bitmap, bitmap.getWidth() / Math.sqrt(i),
					bitmap.getHeight() / Math.sqrt(i));
		}
		return bitmap;
	}

	/**
	 * Scales by separate x and y factors to reach newWidth by newHeight; filtering is on. For
	 * example, 1500x2000 with i = 2 becomes about 1060x1414.
	 */
	public static Bitmap zoomImage(Bitmap bgimage, double newWidth,
			double newHeight) {
		float width = bgimage.getWidth();
		float height = bgimage.getHeight();
		// 缩放矩阵
		Matrix matrix = new Matrix();
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap bitmap = Bitmap.createBitmap(bgimage, 0, 0, (int) width,
				(int) height, matrix, true);
		return bitmap;
	}

	/**
	 * 匹配身份证号码
	 * 
	 * @param idNum
	 * @return
	 */
	private boolean isIdentityCard(String idNum) {
		// Whole-string match of two forms. The 18-character form has six digits not starting with
		// 0, a four-digit year starting 1 to 9, month, day, three digits and a final digit or
		// letter. The 15-character form has a two-digit year and two digits before the final one.
		Pattern pattern = Pattern
				.compile("(^[1-9]\\d{5}[1-9]\\d{3}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}[0-9a-zA-Z]$)"
						+ "|(^[1-9]\\d{7}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{2}[0-9a-zA-Z]$)");
		Matcher matcher = pattern.matcher(idNum);
		return matcher.matches();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			setResult(Activity.RESULT_CANCELED);
			finish();
			break;
		case R.id.camera:
			selectWayToPick();
			break;
		case R.id.btn_confirm:
			mProgress = mViewUtil.styleProgress("正在上传请稍后..");
			String name = mETName.getText().toString();
			String cardId = mETCardId.getText().toString();
			// btp is null until a photo has been picked and decoded.
			if (StringUtil.isEmpty(name) || StringUtil.isEmpty(cardId)
					|| btp == null) {
				Toast.makeText(this, "请完善信息后再提交!", Toast.LENGTH_SHORT).show();
			} else {
				if (!isIdentityCard(cardId)) {
					mETCardId.setFocusable(true);
					mETCardId.setFocusableInTouchMode(true);
					mETCardId.requestFocus();
					mETCardId.selectAll();
					Toast.makeText(this, "请输入正确的身份证号码!", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// Base64 text of the quality-20 JPEG goes in the id_card_img field.
				btp.compress(Bitmap.CompressFormat.JPEG, 20, baos);
				String img = Base64.encodeToString(baos.toByteArray(), 0);
				// 发送申请
				sendAuthMsg(name, cardId, img);
				// Shown after the request is queued and dismissed by the MSG_SUB handler.
				mProgress.show();
			}

			break;
		}
	}

	private void selectWayToPick() {
		final Dialog dialog = mViewUtil.whiteDialog(new String[] { "拍摄选取",
				"图库选取" });
		dialog.show();
		mViewUtil
				.setOnDialogListListener(new AllDialogUtil.DialogListOnClickListner() {
					@Override
					public void onListItemClick(Dialog lDialog, int position) {
						switch (position) {
						case 0:
							try {
								// The camera output goes to a new timestamped file under the
								// external Pictures folder. The capture intent starts only if that
								// file exists.
								String path = Environment
										.getExternalStorageDirectory()
										.getCanonicalPath() + "/Pictures/";
								File dirFile = new File(path);
								// 如果文件夹不存在,则生成文件夹
								if (!dirFile.exists()) {
									dirFile.mkdir();
								}
								String prefix = System.currentTimeMillis()
										+ ".jpg";
								mCardPic = new File(path, prefix);

								try {
									mCardPic.createNewFile();
								} catch (Exception e) {
									Log.e(TAG, "value: " + e.toString());
								}
								if (mCardPic.exists()) {
									Intent intent = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);
									intent.putExtra(MediaStore.EXTRA_OUTPUT,
											Uri.fromFile(mCardPic));
									intent.putExtra(
											"android.intent.extra.screenOrientation", 0);
									startActivityForResult(intent,
											ACTIVITY_PICKCAMERA);
								}
								lDialog.dismiss();
							} catch (IOException e) {
								e.printStackTrace();
								Toast.makeText(AuthenticationActivity.this,
										"无法读取sd卡", Toast.LENGTH_SHORT).show();
							}
							break;
						case 1:
							Intent i = new Intent();
							i.setType("image/*");
							i.setAction(Intent.ACTION_GET_CONTENT);
							startActivityForResult(i, ACTIVITY_PICKLOCAL);
							lDialog.dismiss();
							break;
						default:
							lDialog.dismiss();
							break;
						}
					}
				});
	}

	/**
	 * 发送申请请求
	 * 
	 * @param name
	 * @param cardid
	 * @param pic
	 */
	private void sendAuthMsg(String name, String cardid, String pic) {
		// The handler message is filled in and sent by SubmitCardInfo when the request completes.
		SubmitCardInfo msg = new SubmitCardInfo(mHandler.obtainMessage(MSG_SUB));
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("name", name));
		params.add(new BasicNameValuePair("id_card_no", cardid));
		params.add(new BasicNameValuePair("id_card_img", pic));
		msg.mParams = params;
		msg.mApi = "/api/submit_realname_info";
		AsynHttpClient.getInstance(this).exeDxHttp(msg);
	}

	/**
	 * Turns the server reply into a single MSG_SUB message. On success, arg1 is 1 and obj holds
	 * the JSON. On error, arg1 is the code and obj holds the "msg" text when the body parses.
	 */
	static class SubmitCardInfo extends CcMsgStructure {
		private Message mmCallBack;

		@Override
		public void onReceive(JSONObject obj) {
			if (mmCallBack != null) {
				mmCallBack.arg1 = 1;
				mmCallBack.obj = obj;
				mmCallBack.sendToTarget();
			}
		}

		@Override
		public void onError(int errorCode, Object obj) {
			String error = "";
			if (obj != null) {
				try {
					JSONObject o = new JSONObject(obj.toString());
					// A missing "msg" key throws, so the catch sends the code with no text.
					error = o.getString("msg");
					if (mmCallBack != null) {
						mmCallBack.arg1 = errorCode;
						mmCallBack.obj = error;
						mmCallBack.sendToTarget();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (mmCallBack != null) {
						mmCallBack.arg1 = errorCode;
						mmCallBack.sendToTarget();
					}
				}
			} else {
				if (mmCallBack != null) {
					mmCallBack.arg1 = errorCode;
					mmCallBack.sendToTarget();
				}
			}
		}

		public SubmitCardInfo(Message callback) {
			this.mmCallBack = callback;
		}
	}

	/**
	 * Decodes the image off the UI thread, then shows it and closes the progress dialog.
	 */
	class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
		// Bitmap decode image in background.
		@Override
		protected Bitmap doInBackground(String... params) {
			return getBitmap(params[0]);
		}

		// Once complete, set bitmap.
		@Override
		protected void onPostExecute(Bitmap bitmap) {

			mCamera.setImageBitmap(bitmap);
			if (mProgress != null && mProgress.isShowing()) {
				mProgress.dismiss();
			}
		}

	}
}
