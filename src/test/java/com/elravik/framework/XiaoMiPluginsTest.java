/*
 * Robolectric tests that build both plug-ins on a fresh Activity and check results as the game-set
 * listeners see them. One GameServer is shared by the whole class. setUp resets the SDK's static
 * codes, the login flags and both listeners, and snapshots the developer info. restoreInfo puts
 * that snapshot back, so a test may edit keys freely. Results are stored as "user code|msg" or
 * "pay code|msg" and taken one at a time by await.
 */
package com.elravik.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.xiaomi.gamecenter.sdk.MiCommplatform;

import gameserver.GameServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Drives both plug-ins the way a game does, against the stand-in SDK and server. */
@RunWith(RobolectricTestRunner.class)
public class XiaoMiPluginsTest {
	/**
	 * Static because one server on the fixed port serves every test, and a second bind to that
	 * port would fail.
	 */
	private static GameServer server;
	private final List<String> results = new ArrayList<String>();
	private Hashtable<String, String> savedInfo;
	private Activity activity;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new GameServer(GameServer.PORT);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void setUp() throws Exception {
		// Reset through reflection so that init state from an earlier test does not carry into
		// this one.
		Field inited = XiaoMiWrapper.class.getDeclaredField("sIsInited");
		inited.setAccessible(true);
		inited.setBoolean(null, false);
		XiaoMiWrapper.setIsLogined(false);
		// These codes are statics and keep their values across tests, so each test restores the
		// default login, logout and pay answers.
		MiCommplatform.loginCode = 0;
		MiCommplatform.logoutCode = -104;
		MiCommplatform.payCode = -18003;
		// A copy, because the tests edit the live table.
		savedInfo = new Hashtable<String, String>(Wrapper.getDeveloperInfo());
		UserWrapper.setActionListener((plugin, code, msg) -> record("user " + code + "|" + msg));
		IAPWrapper.setPayResultListener((plugin, code, msg) -> record("pay " + code + "|" + msg));
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void restoreInfo() {
		// The table is refilled in place because Wrapper keeps handing out this same instance.
		Wrapper.getDeveloperInfo().clear();
		Wrapper.getDeveloperInfo().putAll(savedInfo);
	}

	private void record(String result) {
		// Listener calls may arrive on another thread while await iterates, hence the shared lock.
		synchronized (results) {
			results.add(result);
		}
	}

	/** Runs the main looper until a result starting with prefix arrives, and returns its message. */
	private String await(String prefix) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			synchronized (results) {
				for (String r : results) {
					// The "|" stops prefix "user 1" from matching "user 12|...". For prefix "user
					// 2" and entry "user 2|abc", the entry is removed and "abc" is returned, so a
					// repeated code can be awaited again.
					if (r.startsWith(prefix + "|")) {
						results.remove(r);
						return r.substring(prefix.length() + 1);
					}
				}
			}
			Thread.sleep(20);
		}
		// fail throws AssertionError, so the null return is never reached.
		fail("no '" + prefix + "' in " + results);
		return null;
	}

	private UserXiaoMi newUser() throws InterruptedException {
		UserXiaoMi user = new UserXiaoMi(activity);
		// Consumes the construction result, code 0, so later awaits see only the results of the
		// calls under test.
		await("user 0");
		return user;
	}

	private static Hashtable<String, String> product(String price, String count) {
		Hashtable<String, String> info = new Hashtable<String, String>();
		info.put("Product_Id", "gem_pack");
		info.put("Product_Price", price);
		info.put("Product_Name", "Gems");
		info.put("Product_Count", count);
		info.put("Role_Id", "r42");
		info.put("Role_Name", "Hero");
		info.put("Server_Id", "s1");
		info.put("Role_Grade", "12");
		info.put("Role_Balance", "300");
		return info;
	}

	@Test
	public void setupReportsToBothPlugins() throws Exception {
		newUser();
		new IAPOnlineXiaoMi(activity);
		await("pay 5");
		assertNotNull(MiCommplatform.appInfo);
	}

	@Test
	public void missingKeyFailsSetupAndEveryLaterCall() throws Exception {
		// The key is removed before the first constructor. Setup should then fail, and the later
		// login and payment are expected to fail as well.
		Wrapper.getDeveloperInfo().remove("XiaoMiAppKey");
		UserXiaoMi user = new UserXiaoMi(activity);
		await("user 1");
		IAPOnlineXiaoMi iap = new IAPOnlineXiaoMi(activity);
		await("pay 6");
		user.login();
		await("user 1");
		iap.payForProduct(product("6", "1"));
		await("pay 6");
	}

	@Test
	public void loginChecksSessionWithServer() throws Exception {
		UserXiaoMi user = newUser();
		user.login();
		// The message for code 2 is the server's ext JSON, and its uid must match the plug-in's
		// user id.
		JSONObject ext = new JSONObject(await("user 2"));
		assertTrue(user.isLogined());
		assertEquals(user.getUserID(), ext.getString("uid"));
		assertEquals("xiaomi", ext.getString("channel"));
	}

	@Test
	public void refusedSessionAndCancelFailLogin() throws Exception {
		// An empty secret is expected to make the server's session check fail with code 5 and
		// leave the user logged out.
		Wrapper.getDeveloperInfo().put("uApiSecret", "");
		UserXiaoMi user = newUser();
		user.login();
		await("user 5");
		assertFalse(user.isLogined());
		MiCommplatform.loginCode = -12;
		user.login();
		await("user 6");
		assertFalse(user.isLogined());
	}

	@Test
	public void logoutClearsLoginOrReportsFailure() throws Exception {
		UserXiaoMi user = newUser();
		user.login();
		await("user 2");
		user.logout();
		await("user 7");
		assertFalse(user.isLogined());
		// -103 replaces the default logout answer, and code 8 is expected instead of 7.
		MiCommplatform.logoutCode = -103;
		user.logout();
		await("user 8");
	}

	@Test
	public void enterPlatformStartsGameCentre() throws Exception {
		newUser().enterPlatform();
		// Idles so that any work enterPlatform posted to the main looper has run before the
		// started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("com.xiaomi.sdk.window.SHOW_ACTIVITY",
				shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void supportedFunctionsAndIds() throws Exception {
		UserXiaoMi user = newUser();
		assertTrue(user.isSupportFunction("logout"));
		assertTrue(user.isSupportFunction("enterPlatform"));
		assertFalse(user.isSupportFunction("pay"));
		IAPOnlineXiaoMi iap = new IAPOnlineXiaoMi(activity);
		for (String[] ids : new String[][] {
				{ user.getPluginId(), user.getPluginVersion(), user.getSDKVersion() },
				{ iap.getPluginId(), iap.getPluginVersion(), iap.getSDKVersion() } }) {
			assertEquals("000066", ids[0]);
			assertEquals("2.0.4", ids[1]);
			assertEquals("3.3.8", ids[2]);
		}
	}

	@Test
	public void debugModeWritesLog() throws Exception {
		UserXiaoMi user = newUser();
		user.setDebugMode(false);
		user.isSupportFunction("logout");
		// ShadowLog keeps log calls per tag, so an empty list shows nothing was logged while debug
		// was off.
		assertTrue(ShadowLog.getLogsForTag("UserXiaoMi").isEmpty());
		user.setDebugMode(true);
		user.isSupportFunction("logout");
		assertEquals("isSupportFunction:logout", ShadowLog.getLogsForTag("UserXiaoMi").get(0).msg);
		user.setDebugMode(false);

		IAPOnlineXiaoMi iap = new IAPOnlineXiaoMi(activity);
		await("pay 5");
		assertTrue(ShadowLog.getLogsForTag("IAPOnlineXiaoMi").isEmpty());
		iap.setDebugMode(true);
		iap.payForProduct(null);
		await("pay 1");
		assertEquals("ProductInfo error!", ShadowLog.getLogsForTag("IAPOnlineXiaoMi").get(0).msg);
	}

	@Test
	public void payLogsInFirstThenChargesTheWholeAmount() throws Exception {
		IAPOnlineXiaoMi iap = new IAPOnlineXiaoMi(activity);
		await("pay 5");
		// The user is not logged in yet, and the test expects the payment to log in first. Price
		// 6.5 times count 2 gives money "13" on the order form and 13 as the SDK amount. The
		// default pay answer gives pay code 1.
		iap.payForProduct(product("6.5", "2"));
		await("pay 1");
		assertTrue(XiaoMiWrapper.isLogined());
		assertEquals("13", server.lastOrder.get("money"));
		assertEquals(XiaoMiWrapper.getUserID(), server.lastOrder.get("user_id"));
		assertEquals(13, MiCommplatform.buyInfo.getMiBi());
		String firstOrder = iap.getOrderId();
		assertEquals(firstOrder, MiCommplatform.buyInfo.getCpOrderId());

		// With payCode 0 the payment should succeed. The server issues a new UUID per order, so
		// the order id must change.
		MiCommplatform.payCode = 0;
		iap.payForProduct(product("6.5", "2"));
		await("pay 0");
		assertFalse(firstOrder.equals(iap.getOrderId()));
		assertEquals(iap.getOrderId(), MiCommplatform.buyInfo.getCpOrderId());
	}

	@Test
	public void payReportsBadInputAndFailedLogin() throws Exception {
		IAPOnlineXiaoMi iap = new IAPOnlineXiaoMi(activity);
		await("pay 5");
		// A login failure during payment is expected to arrive as pay code 1, with the error name
		// as the message.
		MiCommplatform.loginCode = -12;
		iap.payForProduct(product("6", "1"));
		assertEquals("MI_XIAOMI_GAMECENTER_ERROR_CANCEL", await("pay 1"));
		// Marks the user logged in directly, so the later calls reach input checks without an SDK
		// login.
		XiaoMiWrapper.setIsLogined(true);
		Hashtable<String, String> noName = product("6", "1");
		noName.remove("Role_Name");
		iap.payForProduct(noName);
		await("pay 4");
		// A non-numeric price is expected to fail with code 1, with the exception name in the
		// message.
		iap.payForProduct(product("six", "1"));
		assertTrue(await("pay 1").contains("NumberFormatException"));
	}
}
