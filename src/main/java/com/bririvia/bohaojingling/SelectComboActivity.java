/*
 * Lists purchasable combos and carries the one the user taps through ordering, signing and
 * payment. onCreate reads the category, pay channel, number type and number from the Intent and
 * requests the goods list, and each server reply comes back as a Message to mHandler. Tapping a
 * row creates an order. The order id and the chosen combo then become a quoted key="value" order
 * string in mSelectInfo, which is sent off for signing. The returned signature is appended before
 * AliPay runs on a worker thread. Each network step shows a new mProgress dialog, and the handler
 * case for that step dismisses it.
 */
package com.bririvia.bohaojingling;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.android.app.sdk.AliPay;
import com.bririvia.bohaojingling.DataBin.ComboInfo;
import com.bririvia.bohaojingling.util.AllDialogUtil;
import com.bririvia.bohaojingling.util.DXCallModel;
import com.bririvia.bohaojingling.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectComboActivity extends Activity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

	private static String TAG = "SelectComboActivity";
	public LayoutInflater mInflater;
	private ListView mListCombo;
	private ComboListAdapter mAdapter;
	/**
	 * mCategory picks both the request message and the parser: "1" uses the DX parser and "2" uses
	 * the SC parser.
	 */
	public String mPay_channel, mCategory;
	/**
	 * mSelectInfo holds the unsigned order string, built when the order id arrives and read again
	 * by pay().
	 */
	private String mSelectInfo, mNumber, mNumType;
	private Button mBtnBack;
	private TextView mTvInfo;
	/**
	 * Set on each row tap; the order-id step refuses to build an order string while this is null.
	 */
	private ComboInfo mSelectCombo;

	/**
	 * Only the most recently created dialog is kept, because every step overwrites this field.
	 */
	private Dialog mProgress;

	public static final int MSG_GET_SC = 13;
	public static final int MSG_GET_DX = 10;
	public static final int MSG_GET_ORDERID = 11;
	public static final int MSG_SIGN = 12;
	private static final int RQF_PAY = 1;

	/**
	 * Used for order creation and signing; getGoodsList builds its own DXCallModel instead.
	 */
	DXCallModel mModel;

	/**
	 * Created with the activity in onCreate's thread, so every case here runs on the UI thread,
	 * including the payment result posted from the worker thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case RQF_PAY: {
				Log.d(TAG, "value: " + msg.obj);
				String data = (String) msg.obj;
				String resultStatus = "";
				String memo = "";
				// 结果形如 key={value};key={value}
				String[] part = data.split(";");
				for (String str : part) {
					// Only the text between the first and second '=' is kept, and the outer braces
					// are cut off, so memo={abc} yields abc.
					String[] temp = str.split("=");
					String name = temp[0];
					if (name.equals("resultStatus")) {
						resultStatus = temp[1].substring(1, temp[1].length() - 1);
					}
					if (name.equals("memo")) {
						memo = temp[1].substring(1, temp[1].length() - 1);
					}
				}

				// Only a resultStatus of exactly 9000 is treated as success and closes the screen;
				// otherwise a non-empty memo is shown verbatim, else a generic failure toast.
				if (!StringUtil.isEmpty(resultStatus) && resultStatus.equals("9000")) {
					int start = data.lastIndexOf("&sign=\"");
					data.substring(start);
					Toast.makeText(SelectComboActivity.this, "支付成功!",
							Toast.LENGTH_SHORT).show();
					SelectComboActivity.this.finish();
					break;
				}
				if (!StringUtil.isEmpty(memo)) {
					Toast.makeText(SelectComboActivity.this, memo,
							Toast.LENGTH_SHORT).show();
					break;
				}
				Toast.makeText(SelectComboActivity.this, "支付失败!",
						Toast.LENGTH_SHORT).show();
				break;
			}
			// Reply to the category "1" list request; arg1 of 0 is treated as success, and any
			// other value toasts and closes the screen 3000 ms later.
			case MSG_GET_DX:
				if (mProgress != null) {
					mProgress.dismiss();
				}
				if (msg.arg1 == 0) {
					analysisDxJson((JSONObject) msg.obj);
				} else {
					Toast.makeText(SelectComboActivity.this, "获取失败",
							Toast.LENGTH_SHORT).show();
					// 3s后退出本界面
					this.postDelayed(new Runnable() {
						@Override
						public void run() {
							SelectComboActivity.this.finish();
						}
					}, 3000);
				}
				break;
			// The "data" string of the reply is the signature passed to pay(); a missing key or
			// non-zero arg1 ends in the failure toast.
			case MSG_SIGN:
                if (mProgress != null && mProgress.isShowing()) {
                    mProgress.dismiss();
                }
                if (msg.arg1 == 0) {
                    JSONObject signJson = (JSONObject) msg.obj;
                    try {
                        String sign = signJson.getString("data");
                        pay(sign);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(SelectComboActivity.this, "支付失败!",
                                Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(SelectComboActivity.this, "支付失败!",
                            Toast.LENGTH_SHORT).show();
                }
                break;
			// A non-zero arg1 only dismisses the dialog; with arg1 0 the "data" value is the order
			// id.
			case MSG_GET_ORDERID:
				if (mProgress != null && mProgress.isShowing()) {
					mProgress.dismiss();
				}
				if (msg.arg1 == 0) {
					JSONObject orderInfo = (JSONObject) msg.obj;
					try {
						String orderId = orderInfo.getString("data");
						// An empty id, the literal text "null" or no selected combo aborts before
						// anything is signed.
						if (StringUtil.isEmpty(orderId) || mSelectCombo == null
								|| orderId.equals("null")) {
							Toast.makeText(SelectComboActivity.this, "订单获取失败",
									Toast.LENGTH_SHORT).show();
							return;
						}

						// Stored so pay() appends the signature to exactly the string that was
						// sent for signing.
						mSelectInfo = getNewOrderInfo(mSelectCombo, orderId);
						signInfo(mSelectInfo);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;

			// Reply to the category "2" list request.
			case MSG_GET_SC:
				if (mProgress != null && mProgress.isShowing()) {
					mProgress.dismiss();
				}
				if (msg.arg1 == 0) {
					analysisScJson((JSONObject) msg.obj);
				} else {
					Toast.makeText(SelectComboActivity.this, "获取失败",
							Toast.LENGTH_SHORT).show();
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
		setContentView(R.layout.activity_select_combo);

		Intent getIntent = this.getIntent();
		mModel = new DXCallModel(this);

		mPay_channel = getIntent.getStringExtra("pay_channel");
		mCategory = getIntent.getStringExtra("category");
		mNumType = getIntent.getStringExtra("num_type");
		mNumber = getIntent.getStringExtra("number");

		mInflater = LayoutInflater.from(this);
		mBtnBack = (Button) findViewById(R.id.btn_cancel);
		mBtnBack.setOnClickListener(this);

		mTvInfo = (TextView) findViewById(R.id.expenses);

		mListCombo = (ListView) findViewById(R.id.list_select_combo);

		// The adapter must exist before the request is sent because the reply handler calls
		// setData on it.
		mAdapter = new ComboListAdapter(this);
		getGoodsList(mCategory, mPay_channel);

		mListCombo.setOnItemClickListener(this);
	}

	/**
	 * Returns a new, not yet shown dialog; every caller shows it and stores it in mProgress.
	 */
	private Dialog showProgress() {
		AllDialogUtil util = AllDialogUtil.getInstance(this);
		Dialog progressDialog = util.styleProgress("正在努力加载中...");
		return progressDialog;
	}

	/**
	 * 
	 * 获取套餐/商品列表
	 */
	private void getGoodsList(String category, String payChannel) {
		// Only categories "1" and "2" send a request; an empty or other category leaves the list
		// empty and shows no dialog.
		if (StringUtil.isEmpty(category))
			return;

		DXCallModel model = new DXCallModel(this);
		Message message = null;
		if (category.equals("2")) {
			message = mHandler.obtainMessage(MSG_GET_SC);
			mProgress = showProgress();
			mProgress.show();
			model.getGoodsList(this, message, category, payChannel, mNumType);
		} else if (category.equals("1")) {
			message = mHandler.obtainMessage(MSG_GET_DX);
			mProgress = showProgress();
			mProgress.show();
			model.getGoodsList(this, message, category, payChannel, mNumType);
		}
	}

	/**
	 * 
	 * 解析商品列表（category 2）
	 */
	private void analysisScJson(JSONObject object) {
		// Any missing key throws and drops the whole list, but info lines already appended to
		// mTvInfo stay.
		try {
			JSONObject data = object.getJSONObject("data");
			JSONArray info = data.getJSONArray("info");
			JSONArray list = data.getJSONArray("list");

			ArrayList<ComboInfo> finalResult = new ArrayList<ComboInfo>();

			for (int i = 0; i < info.length(); i++) {
				String info_data = info.getString(i);
				// Appended rather than set, so lines from every successful reply accumulate in the
				// text view.
				mTvInfo.append(info_data + "\n");
			}

			ComboInfo result;
			for (int j = 0; j < list.length(); j++) {
				result = new ComboInfo();
				JSONObject list_object = list.getJSONObject(j);

				result.combo_name = list_object.getString("name");
				// The price is kept as the server's string, unlike the DX parser, which converts
				// it.
				result.combo_price = list_object.getString("price");
				result.combo_info = list_object.getString("description");
				result.combo_reAmount = list_object.getString("re_amount_desc");
				result.goods_id = list_object.getString("combo_id");

				finalResult.add(result);
			}

			// set data to list
			mAdapter.setData(finalResult);
			mListCombo.setAdapter(mAdapter);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 
	 * 解析套餐列表（category 1），价格由分换算为元
	 */
	private void analysisDxJson(JSONObject object) {
		try {
			JSONObject data = object.getJSONObject("data");
			JSONArray info = data.getJSONArray("info");
			JSONArray list = data.getJSONArray("list");

			ArrayList<ComboInfo> finalResult = new ArrayList<ComboInfo>();

			for (int i = 0; i < info.length(); i++) {
				String info_data = info.getString(i);
				mTvInfo.append(info_data + "\n");
			}

			ComboInfo result;
			for (int j = 0; j < list.length(); j++) {
				result = new ComboInfo();
				JSONObject list_object = list.getJSONObject(j);

				result.combo_name = list_object.getString("Name");
				// The server price is divided by 100, so "1500" becomes 15.0 and is shown as
				// "15.0元"; the same string is later sent as total_fee.
				double price = Double.parseDouble(list_object.getString(
						"Price")) / 100;
				result.combo_price = String.valueOf(price);
				result.combo_info = list_object.getString("Info");
				result.combo_reAmount = list_object.getString("ReAmount");
				result.goods_id = list_object.getString("GoodsId");

				finalResult.add(result);
			}

			mAdapter.setData(finalResult);
			mListCombo.setAdapter(mAdapter);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Session tracking is paired with the onPause call so each visible period is recorded.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The item comes from the adapter's getItem, so the position maps straight to the parsed
		// list.
		ComboInfo combo = (ComboInfo) parent.getItemAtPosition(position);
		mSelectCombo = combo;
		createOrder(combo.goods_id, mPay_channel, mNumber);
	}
	
	/**
	 * Reply arrives as MSG_GET_ORDERID; the request carries the category as well as the goods id,
	 * channel and number.
	 */
	private void createOrder(String goodsId, String payChannel, String number){
		Message msgCreateOrder = mHandler.obtainMessage(MSG_GET_ORDERID);
		mModel.createGoodsOrder(this, msgCreateOrder, goodsId, payChannel,
				mCategory, number);
		mProgress = showProgress();
		mProgress.show();
	}

	/**
	 * 
	 * 获取支付宝签名
	 * 
	 * @param sign
	 */
	private void signInfo(String sign) {
		// Sends the unsigned order string for signing; the reply arrives as MSG_SIGN.
		Message msgSign = mHandler.obtainMessage(MSG_SIGN);
		mModel.sign(this, msgSign, sign);
		mProgress = showProgress();
		mProgress.show();
	}
	
	/**
	 * Field rather than local so the anonymous thread can read it; it holds the last string passed
	 * to pay.
	 */
	String tempInfo;
	/**
	 * 
	 * 支付
	 * 
	 * @param sign
	 */
	private void pay(String sign) {
		// The signature is URL-encoded and then wrapped in quotes, giving
		// ...&sign="<encoded>"&sign_type="RSA".
		sign = URLEncoder.encode(sign);
		String encodeInfo = "";
		// With no order string stored, nothing is paid and no message is shown.
		if (!StringUtil.isEmpty(mSelectInfo)) {
			
			encodeInfo = mSelectInfo + "&sign=\"" + sign + "\"&"
					+ getSignType();
			tempInfo = encodeInfo;
			// AliPay.pay blocks until it returns a result, so it runs off the UI thread and the
			// result is posted back as RQF_PAY.
			new Thread() {
				public void run() {
					AliPay alipay = new AliPay(SelectComboActivity.this,
							mHandler);
					String result = alipay.pay(tempInfo);
					Message msg = new Message();
					msg.what = RQF_PAY;
					msg.obj = result;
					mHandler.sendMessage(msg);
				}
			}.start();
		}
	}

	private String getSignType() {

		return "sign_type=\"RSA\"";
	}

	/**
	 * 
	 * get the newest order string
	 * 
	 */
	private String getNewOrderInfo(ComboInfo combo, String orderId) {
		// Each value is wrapped in double quotes and the pairs are joined by &; the two URLs are
		// URL-encoded, while the combo name, info and price go in unchanged.
		StringBuilder sb = new StringBuilder();
		sb.append("partner=\"");
		sb.append("YOUR_PARTNER_ID");
		sb.append("\"&out_trade_no=\"");
		sb.append(orderId);
		sb.append("\"&subject=\"");
		sb.append(combo.combo_name);
		sb.append("\"&body=\"");
		sb.append(combo.combo_info);
		sb.append("\"&total_fee=\"");
		sb.append(combo.combo_price);
		sb.append("\"&notify_url=\"");
		sb.append(URLEncoder.encode("http://service.example:8000/pay/alipay/notify"));
		sb.append("\"&service=\"mobile.securitypay.pay");
		sb.append("\"&_input_charset=\"UTF-8");
		sb.append("\"&return_url=\"");
		sb.append(URLEncoder.encode("http://m.alipay.com"));
		sb.append("\"&payment_type=\"1");
		sb.append("\"&seller_id=\"");
		sb.append("seller@shop.example");

		sb.append("\"&it_b_pay=\"");
		sb.append("60m");
		sb.append("\"");

		return new String(sb);
	}

	/**
	 * Shares the outer mInflater; the constructor creates it only when the activity has not set it
	 * yet.
	 */
	class ComboListAdapter extends BaseAdapter {

		private ArrayList<ComboInfo> mData;

		public ComboListAdapter(Context context) {
			if (mInflater == null) {
				mInflater = LayoutInflater.from(context);
			}
		}

		private void setData(ArrayList<ComboInfo> data) {
			mData = data;
		}

		/**
		 * Null and empty lists count the same, so getCount gives 0 and getItem gives null in both
		 * cases.
		 */
		private boolean isNull(ArrayList<ComboInfo> data) {
			if (data == null || data.size() <= 0) {
				return true;
			}
			return false;
		}

		@Override
		public int getCount() {
			return !isNull(mData) ? mData.size() : 0;
		}

		@Override
		public ComboInfo getItem(int position) {
			return !isNull(mData) ? mData.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// Always 0; row taps are resolved by position, not by id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Uses the view-holder pattern: a new row is inflated only when convertView is null,
			// otherwise the holder is read back from its tag.
			DataHolder holder = null;
			View view = convertView;
			if (convertView == null) {
				view = mInflater.inflate(R.layout.item_combo, null);
				holder = new DataHolder();
				holder.dec = (TextView) view.findViewById(R.id.desc);
				holder.name = (TextView) view.findViewById(R.id.tag);
				holder.price = (TextView) view.findViewById(R.id.price);
				view.setTag(holder);
			} else {
				holder = (DataHolder) view.getTag();
			}

			ComboInfo data = getItem(position);
			String name = data.combo_reAmount;
			// The re-amount text goes into the tag view and is hidden with GONE when empty.
			if (!StringUtil.isEmpty(name)) {
				holder.name.setText(name);
				holder.name.setVisibility(View.VISIBLE);
			} else {
				holder.name.setVisibility(View.GONE);
			}

			if (!StringUtil.isEmpty(data.combo_info)) {
				holder.dec.setText(data.combo_info);
			} else {
				// Cleared explicitly so a recycled row does not keep the previous combo's text.
				holder.dec.setText("");
			}

			if (!StringUtil.isEmpty(data.combo_price)) {
				// The 元 suffix is added only when a price is present.
				holder.price.setText(data.combo_price + "元");
			} else {
				holder.price.setText("");
			}

			return view;
		}

		class DataHolder {
			public TextView dec;
			public TextView name;
			public TextView price;
		}

	};
}
