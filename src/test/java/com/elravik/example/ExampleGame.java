/*
 * Runs the whole game flow once against a local GameServer on GameServer.PORT and counts callbacks
 * from both wrapper listeners. Each step waits until the count reaches the next total, not for a
 * particular result. The test therefore only prints outcomes and asserts nothing. The server is
 * stopped in finally, even when a step throws.
 */
package com.elravik.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.elravik.framework.IAPOnlineXiaoMi;
import com.elravik.framework.IAPWrapper;
import com.elravik.framework.UserWrapper;
import com.elravik.framework.UserXiaoMi;

import gameserver.GameServer;

import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The host's part: a game that sets up both plug-ins, logs in, pays, opens the game centre and
 * logs out, printing every result. Not in the plain test run: mvn -q test -Dtest=ExampleGame
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {
	/**
	 * Incremented by listener callbacks, which may run off the test thread, and read by waitFor.
	 */
	private final AtomicInteger results = new AtomicInteger();

	/** Runs the main looper until the count of results reaches n, for ten seconds at most. */
	private void waitFor(int n) throws InterruptedException {
		// 500 rounds of 20 ms make the ten seconds. Each round idles the main looper so work
		// posted there runs. On timeout the method returns silently, so a missing result just lets
		// the next step start early.
		for (int i = 0; i < 500 && results.get() < n; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	@Test
	public void play() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		UserWrapper.setActionListener((plugin, code, msg) -> {
			System.out.println("user result " + code + ": " + msg);
			results.incrementAndGet();
		});
		IAPWrapper.setPayResultListener((plugin, code, msg) -> {
			System.out.println("pay result " + code + ": " + msg);
			results.incrementAndGet();
		});
		GameServer server = new GameServer(GameServer.PORT);
		try {
			UserXiaoMi user = new UserXiaoMi(activity);
			IAPOnlineXiaoMi iap = new IAPOnlineXiaoMi(activity);
			// Each constructor is expected to report one result, so the count must reach 2 before
			// login.
			waitFor(2);
			user.login();
			waitFor(3);

			Hashtable<String, String> product = new Hashtable<String, String>();
			product.put("Product_Id", "gem_pack");
			product.put("Product_Name", "Gems");
			product.put("Product_Price", "6.5");
			product.put("Product_Count", "2");
			product.put("Role_Id", "r42");
			product.put("Role_Name", "Hero");
			product.put("Server_Id", "s1");
			product.put("Role_Grade", "12");
			product.put("Role_Balance", "300");
			iap.payForProduct(product);
			waitFor(4);

			user.enterPlatform();
			// Opening the game centre gives no listener result to wait for, so the looper is idled
			// once. A null intent means nothing was started.
			shadowOf(Looper.getMainLooper()).idle();
			Intent started = shadowOf(activity).getNextStartedActivity();
			System.out.println("game centre: " + (started == null ? "not opened" : started.getAction()));

			user.logout();
			waitFor(5);
			System.out.println("user plug-in " + user.getPluginId() + " " + user.getPluginVersion()
					+ ", SDK " + user.getSDKVersion());
			System.out.println("pay plug-in " + iap.getPluginId() + " " + iap.getPluginVersion()
					+ ", SDK " + iap.getSDKVersion());
			System.out.println("user id " + user.getUserID() + ", order id " + iap.getOrderId());
		} finally {
			server.stop();
		}
	}
}
