// Stand-in for the plug-in framework that loads this plug-in: where the framework would hand a pay result
// on to the game, this logs it under its own tag.
package org.cocos2dx.plugin;

import android.util.Log;

public class IAPWrapper {

	public static void onPayResult(InterfaceIAP obj, int ret, String msg) {
		Log.i("IAPWrapper", obj.getClass().getSimpleName() + " onPayResult ret = " + ret + " msg = " + msg);
	}
}
