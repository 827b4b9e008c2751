/*
 * Wraps a mobile billing SDK's Purchase object behind the plugin IAP interface. The constructor
 * posts Purchase.getInstance to the main thread. configDeveloperInfo then sets the app id and key
 * and initialises the SDK with mOnPurchaseListener. payForProduct posts addPayment, which orders a
 * payCode; the listener's onBillingFinish turns the SDK code into 0 or 1 and reports it through
 * IAPWrapper.onPayResult. Separately, the SIM subscriber ID is read and its MCC/MNC prefix is
 * mapped to one of the carrier constants. The instance reference, the current product request and
 * the debug flag are all held in static fields.
 */
package org.cocos2dx.plugin;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Hashtable;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

public class IAPMMBilling implements InterfaceIAP{

	private static final String LOG_TAG = "IAPMMBilling";
	/**
	 * 手机卡运营的类型
	 */
	public static int mCarrietType;
	/**
	 * Set to the most recently constructed instance; the static payResult passes it to IAPWrapper
	 * as the reporting plugin.
	 */
	private static IAPMMBilling mMmBilling = null;


	/**
	 * Gates LogD and LogE only; getSubscriberId writes to Log directly whatever this flag says.
	 */
	private static boolean mbDebug = false;
	private static Hashtable<String, String> curProductInfo = null;

	public static int CARRIET_TYPE_UNKNOWN = 0;

	/**
	 * 手机卡为移动
	 */
	public static int CARRIET_TYPE_CM = 1;
	/**
	 * 手机卡为联通
	 */
	public static int CARRIET_TYPE_CU = 2;
	/**
	 * 手机卡为电信
	 */
	public static int CARRIET_TYPE_CT = 3;

	private Purchase mPurchase = null;




	/**
	 * mPurchase is still null here, so the runnable is always posted; mPurchase stays null until
	 * it runs on the main thread, and stays null if getInstance throws.
	 */
	IAPMMBilling(Context context) {
		mContext = context;
		mMmBilling  = this;
		
		// 初始化接口
		if (mPurchase == null)
			PluginWrapper.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					try {
						mPurchase = Purchase.getInstance();
					} catch (Exception e) {
						LogE("IAPMMBilling init is wrong!e = " + e.getLocalizedMessage());
					}
				}
			});
	
	}

	/**
	 * Of all the callbacks, only onBillingFinish and onInitFinish do anything.
	 */
	protected OnPurchaseListener mOnPurchaseListener = new OnPurchaseListener() {

		public void onAfterApply() {

		}

		public void onAfterDownload() {

		}

		public void onBeforeApply() {

		}

		public void onBeforeDownload() {

		}

		public void onBillingFinish(int code, HashMap arg1) {

			String result = "PayResult: code = " + code;
			// Codes 102, 104 and 1001 count as success; any other code fails with the SDK's reason
			// text. Example: code 102 with OrderId "A1" reports 0 with "PayResult: code =
			// 102,OrderID : A1".
			if (code==102||code==104||code==1001)
			{ 
				// Each extra is appended only when present and non-blank, in a fixed order.
				if (null != arg1 ) {
					String leftday = (String)arg1.get("LeftDay");
					if (null != leftday && 0 != leftday.trim().length()) {
						result += ",Remain Time: " + leftday;
					}

					String orderID = (String)arg1.get("OrderId");
					if (null != orderID && 0 != orderID.trim().length()) {
						result += ",OrderID : " + orderID;
					}						

					String paycode = (String)arg1.get("Paycode");
					if (null != paycode && 0 != paycode.trim().length()) {
						result += ",Paycode:" + paycode;
					}

					String tradeID = (String)arg1.get("TradeID");
					if (null != tradeID && 0 != tradeID.trim().length()) {
						result += ",tradeID:" + tradeID;
					}

					String ordertype = (String)arg1.get("OrderType");
					if (null != ordertype && 0 != ordertype.trim().length()) {
						result += ",ORDERTYPE:" + ordertype;
					}

				}
				payResult(0/*PAY_SUCCESS*/,result);
			} else {
				result = "PayResult:" + Purchase.getReason(code);
				payResult(1,result);
			}

			LogD(result);
		}

		public void onInitFinish(int code) {
			String result = "Init Result:" + Purchase.getReason(code);
			LogD("mOnPurchaseListener onInitFinish " + result);
		}

		public void onQueryFinish(int code, HashMap arg1) {

		}

		public void onUnsubscribeFinish(int code) {
		}

	};

	public String mSubscriberId = null;
	private Context mContext;




	@Override
	public void configDeveloperInfo(Hashtable<String, String> cpInfo) {
		LogD("IAPMMBilling configDeveloperInfo " + cpInfo.toString());
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				try {
					String appId = cpInfo.get("mmBillingId");
					String appKey = cpInfo.get("mmBillingAppKey");
					mPurchase.setAppInfo(appId, appKey);
					mPurchase.init(mContext, mOnPurchaseListener);

				} catch (Exception e) {
					LogE("Developer info is wrong!e = " + e.getLocalizedMessage());
				}

			}
		});
	}




	@Override
	public void payForProduct(Hashtable<String, String> cpInfo) {
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				addPayment(cpInfo);
			}
		});
	}




	/**
	 * Runs on the main thread; the quantity is fixed at 1, and the outcome arrives later through
	 * mOnPurchaseListener rather than as a return value.
	 */
	protected void addPayment(Hashtable<String, String> cpInfo) {
		try {
			LogD("IAPMMBilling addPayment " + cpInfo.toString());

			curProductInfo = cpInfo;
			String id = curProductInfo.get("payCode");
			if (null == id || id.length() == 0) {
				payResult(1,"product id error");
				return;
			} else {
				mPurchase.order(mContext, id, 1, mOnPurchaseListener);
			}

		} catch (Exception e) {
			LogE("Error during payment e" + e.getLocalizedMessage());
			payResult(1,"Pay failed");
		}
	}

	/**
	 * ret is 0 for success and 1 for failure, matching the values the listener passes.
	 */
	private static void payResult(int ret, String msg) {
		IAPWrapper.onPayResult(mMmBilling, ret, msg);
    	LogD("IAPMMBilling payResult : " + ret + " msg : " + msg);
    }




	@Override
	public void setDebugMode(boolean debug) {
		mbDebug = debug;

	}

	/**
	 * Depends on the constructor's runnable having already set mPurchase.
	 */
	@Override
	public String getSDKVersion() {
		return mPurchase.getSDKVersion(mContext);
	}

	@Override
	public String getPluginVersion() {
		return "0.1" ;
	}

	protected static void LogD(String msg) {
		if (mbDebug) {
			Log.d(LOG_TAG, msg);
		}
	}
	
	protected void LogE(String msg) {
		if (mbDebug) {
			Log.e(LOG_TAG, msg);
		}
	}




	public void showHint(String hint) {

		LogD("showHint invoked! event : ");
		try {
			PluginWrapper.runOnMainThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(mContext, hint, Toast.LENGTH_SHORT).show();
				}
			});
		} catch (Exception e) {
			LogE("Exception in initializeAppUsGameNameSpCp e = " + e.getLocalizedMessage());
		}		

	}

	/**
	 * A null ID or an exception leaves mSubscriberId as an empty string, and the exception path
	 * also resets the carrier type to unknown.
	 */
	public void getSubscriberId()
	{
		try{
			final TelephonyManager tm = (TelephonyManager) mContext.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);		
			mSubscriberId = tm.getSubscriberId();
			Log.i("IAPMMPay", "getSubscriberId mSubscriberId = " +mSubscriberId);
			if (mSubscriberId ==null) {
				mSubscriberId = "";
			}
			getCarrietType();

		}catch(Exception e)
		{
			mSubscriberId = "";
			Log.e("IAPMMPay", "getSubscriberId Exception e = " +e.getLocalizedMessage());
			mCarrietType = CARRIET_TYPE_UNKNOWN;
		}

	}

	/**
	 * 获取SIM卡的运营商类型
	 * 
	 * @return 返回SIM卡运营商类型
	 */
	public int getCarrietType() {

		// getSubscriberId calls back into this method, but by then mSubscriberId is non-null, so
		// the mutual recursion ends after one round.
		if (mSubscriberId == null) {
			getSubscriberId();
		}
		if (0 == mSubscriberId.length()) {
			mCarrietType = CARRIET_TYPE_UNKNOWN;
			return mCarrietType;
		}

		// IDs shorter than 10 characters are treated as unknown, so the substrings below never run
		// out of bounds.
		if (mSubscriberId == null || mSubscriberId.length() < 10) {
			mCarrietType = CARRIET_TYPE_UNKNOWN;
			return mCarrietType;
		} else {

			// Example: "460011234567890" gives mcc "460" and mnc "01", which parses to 1 and maps
			// to CARRIET_TYPE_CU. An MNC outside the listed values leaves mCarrietType at its
			// previous value.
			String mcc = mSubscriberId.substring(0, 3);
			String mnc = mSubscriberId.substring(3, 5);
			if (!mcc.equals("460")) {
				mCarrietType = CARRIET_TYPE_UNKNOWN;
				return mCarrietType;
			}
			try {

				int nMNC = Integer.parseInt(mnc);
				if (nMNC == 0 || nMNC == 2 || nMNC == 7) {
					mCarrietType = CARRIET_TYPE_CM;
				} else if (nMNC == 1 || nMNC == 6) {
					mCarrietType = CARRIET_TYPE_CU;
				} else if (nMNC == 3 || nMNC == 5) {
					mCarrietType = CARRIET_TYPE_CT;
				}

			} catch (Exception e) {
				mCarrietType = CARRIET_TYPE_UNKNOWN;
			}
			return mCarrietType;

		}
	}
}
