// The start: does the host's part for IAPMMBilling, with Robolectric as the Android host and the stand-ins
// from stubs/, and prints what the host gets. Input: appId appKey hint subscriberId payCodes, the pay codes split by commas ("1,,2" holds an empty one).
package org.cocos2dx.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * RobolectricTestRunner builds the Android environment that Application, Looper and
 * TelephonyManager need on a plain JVM, which is why main runs this class through JUnit instead of
 * calling run() directly.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

	public static void main(String[] args) {
		if (args.length != 5) {
			System.err.println("usage: appId appKey hint subscriberId payCode,payCode,...");
			System.exit(2);
		}
		// JUnit test methods take no parameters, so the arguments reach run() through a system
		// property joined by newlines; an argument that itself holds a newline would shift every
		// later field.
		System.setProperty("example.args", String.join("\n", args));
		Result result = new JUnitCore().run(Example.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		// Exit code 0 when the test passed and 1 on any failure; a wrong argument count exits with
		// 2 before anything runs.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() {
		// Limit -1 keeps trailing empty strings, so an empty last argument still gives five
		// entries.
		String[] in = System.getProperty("example.args").split("\n", -1);
		ShadowLog.stream = System.out;
		Application app = RuntimeEnvironment.getApplication();
		// The subscriber id must be set before the plug-in is built, since the tests show the
		// carrier type comes from a fresh instance.
		shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId(in[3]);

		IAPMMBilling plugin = new IAPMMBilling(app);
		plugin.setDebugMode(true);
		Hashtable<String, String> devInfo = new Hashtable<String, String>();
		devInfo.put("mmBillingId", in[0]);
		devInfo.put("mmBillingAppKey", in[1]);
		plugin.configDeveloperInfo(devInfo);
		// Limit -1 keeps empty codes, so "1,," gives three orders, and the two empty ones report a
		// product id error.
		for (String payCode : in[4].split(",", -1)) {
			Hashtable<String, String> product = new Hashtable<String, String>();
			product.put("payCode", payCode);
			plugin.payForProduct(product);
		}
		plugin.showHint(in[2]);
		// Runs the work that the calls above queued on the main looper; without it the toast and
		// the pay results would not exist yet.
		shadowOf(Looper.getMainLooper()).idle();

		// Only the latest toast is read, so this prints null if no toast ran.
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		System.out.println("SDK version: " + plugin.getSDKVersion());
		System.out.println("plug-in version: " + plugin.getPluginVersion());
		System.out.println("carrier type: " + plugin.getCarrietType());
	}
}
