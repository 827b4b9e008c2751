/*
 * Tests IAPMMBilling under Robolectric with the stubs: each test gets a fresh plug-in in debug
 * mode, drives it through its public calls or its purchase listener, runs the queued main-thread
 * work with idle(), then checks the result. Results are read from Android's log, with the
 * plug-in's own lines under "IAPMMBilling" and pay results under "IAPWrapper", or from the latest
 * toast. Carrier tests set the subscriber id on the shadow TelephonyManager and build a new
 * plug-in each time.
 */
package org.cocos2dx.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import mm.purchasesdk.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IAPMMBillingTest {

	/**
	 * The stub SDK answers every order with ORDER_NOT_PAID, so any order that reaches it yields
	 * this text with ret 1.
	 */
	private static final String UNPAID = "ret = 1 msg = PayResult:" + Purchase.getReason(Purchase.ORDER_NOT_PAID);
	private static final String NO_ID = "ret = 1 msg = product id error";

	private final Application app = RuntimeEnvironment.getApplication();
	private IAPMMBilling plugin;

	@Before
	public void setUp() {
		plugin = new IAPMMBilling(app);
		plugin.setDebugMode(true);
		// Leaves no main-thread work from construction or setup queued for the test itself.
		idle();
	}

	@Test
	public void configureInitsSdkAndLogsInitResult() {
		plugin.configDeveloperInfo(table("mmBillingId", "300008", "mmBillingAppKey", "KEY"));
		idle();
		// The stub reports INIT_OK here because both the id and the key are non-empty.
		assertTrue(logs("IAPMMBilling").contains("mOnPurchaseListener onInitFinish Init Result:"
				+ Purchase.getReason(Purchase.INIT_OK)));
	}

	@Test
	public void payReachesWrapperWithSdkAnswer() {
		plugin.payForProduct(table("payCode", "30000800"));
		idle();
		assertEquals(Arrays.asList(UNPAID), payResults());
	}

	@Test
	public void debugModeTurnsLoggingOnAndOff() {
		plugin.setDebugMode(false);
		plugin.showHint("hi");
		// With debug off, showHint logs nothing under the plug-in's tag; with it on, exactly one
		// line, so the count also shows that showHint logs once.
		assertEquals(0, logs("IAPMMBilling").size());
		plugin.setDebugMode(true);
		plugin.showHint("hi");
		assertEquals(1, logs("IAPMMBilling").size());
	}

	@Test
	public void sdkVersionIsTheSdks() {
		assertEquals(Purchase.getInstance().getSDKVersion(app), plugin.getSDKVersion());
	}

	@Test
	public void hintIsShownAsToast() {
		plugin.showHint("Thanks for buying");
		idle();
		assertEquals("Thanks for buying", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void carrierTypeFollowsNetworkCode() {
		// Digits 4 to 5 after the leading 460 pick the type: 02 gives CM, 01 gives CU and 03 gives
		// CT.
		assertEquals(IAPMMBilling.CARRIET_TYPE_CM, carrier("460021234567890"));
		assertEquals(IAPMMBilling.CARRIET_TYPE_CU, carrier("460011234567890"));
		assertEquals(IAPMMBilling.CARRIET_TYPE_CT, carrier("460031234567890"));
	}

	@Test
	public void carrierIsUnknownForOtherCountryShortOrMissingId() {
		// A different leading code, an id of only eight digits, and no id at all each give
		// unknown.
		for (String id : new String[] { "310260123456789", "46002123", null }) {
			// mCarrietType is static, so it is reset to CM first; the assertion can then pass only
			// if building the new plug-in sets it to unknown.
			IAPMMBilling.mCarrietType = IAPMMBilling.CARRIET_TYPE_CM;
			assertEquals(IAPMMBilling.CARRIET_TYPE_UNKNOWN, carrier(id));
		}
	}

	@Test
	public void paidCodeGivesSuccessWithPresentFields() {
		HashMap<String, String> fields = new HashMap<String, String>();
		fields.put("LeftDay", "3");
		// The blank OrderId is missing from the expected message while the other three fields
		// appear, so a whitespace-only value counts as absent; code 104 gives ret 0.
		fields.put("OrderId", " ");
		fields.put("Paycode", "30000800");
		fields.put("OrderType", "1");
		// Calls the listener directly because the stub order never reports a paid code.
		plugin.mOnPurchaseListener.onBillingFinish(104, fields);
		assertEquals(Arrays.asList("ret = 0 msg = PayResult: code = 104,Remain Time: 3,Paycode:30000800,ORDERTYPE:1"),
				payResults());
	}

	@Test
	public void missingOrEmptyPayCodeFailsWithoutOrdering() {
		plugin.payForProduct(new Hashtable<String, String>());
		plugin.payForProduct(table("payCode", ""));
		idle();
		// Both a missing key and an empty value give the product id error, and no UNPAID line
		// appears, so the SDK order is never reached.
		assertEquals(Arrays.asList(NO_ID, NO_ID), payResults());
	}

	@Test
	public void callsBeforeMainThreadRunsEachPayTheirOwnProduct() {
		plugin.payForProduct(table("payCode", "30000800"));
		plugin.payForProduct(new Hashtable<String, String>());
		idle();
		// Both calls are queued before the main thread runs, and the results arrive in call order,
		// each matching its own product rather than the later one.
		assertEquals(Arrays.asList(UNPAID, NO_ID), payResults());
	}

	private int carrier(String subscriberId) {
		shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId(subscriberId);
		// A new instance is needed because the carrier type is taken when the plug-in is built.
		return new IAPMMBilling(app).getCarrietType();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Arguments alternate key and value; an odd count throws ArrayIndexOutOfBoundsException on the
	 * last key.
	 */
	private static Hashtable<String, String> table(String... keysAndValues) {
		Hashtable<String, String> table = new Hashtable<String, String>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			table.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return table;
	}

	private static List<String> logs(String tag) {
		List<String> msgs = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			msgs.add(item.msg);
		}
		return msgs;
	}

	/**
	 * Cuts each line from "ret = " on to drop the class-name prefix that the stub writes; a line
	 * without that text would make indexOf return -1 and substring throw.
	 */
	private static List<String> payResults() {
		List<String> results = new ArrayList<String>();
		for (String msg : logs("IAPWrapper")) {
			results.add(msg.substring(msg.indexOf("ret = ")));
		}
		return results;
	}
}
