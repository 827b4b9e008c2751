// Stand-in for the operator's purchase SDK (a billing service): it inits when app info is set and answers
// every order unpaid; nothing here can make a payment succeed.
package mm.purchasesdk;

import android.content.Context;

public class Purchase {

	public static final int INIT_OK = 100;
	public static final int INIT_NO_APP_INFO = 110;
	public static final int ORDER_NOT_PAID = 401;

	private static final Purchase sInstance = new Purchase();

	private String mAppId;
	private String mAppKey;

	public static Purchase getInstance() {
		return sInstance;
	}

	public static String getReason(int code) {
		switch (code) {
		case INIT_OK:
			return "init ok";
		case INIT_NO_APP_INFO:
			return "init failed: app id or key not set";
		case ORDER_NOT_PAID:
			return "not paid: billing is a stand-in";
		default:
			return "unknown code " + code;
		}
	}

	public void setAppInfo(String appId, String appKey) {
		mAppId = appId;
		mAppKey = appKey;
	}

	public void init(Context context, OnPurchaseListener listener) {
		boolean set = mAppId != null && !mAppId.isEmpty() && mAppKey != null && !mAppKey.isEmpty();
		listener.onInitFinish(set ? INIT_OK : INIT_NO_APP_INFO);
	}

	public void order(Context context, String payCode, int count, OnPurchaseListener listener) {
		listener.onBillingFinish(ORDER_NOT_PAID, null);
	}

	public String getSDKVersion(Context context) {
		return "stand-in 1.0";
	}
}
