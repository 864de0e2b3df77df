/*
 * Runs the splash, the no-network screen and push delivery under Robolectric and checks where each
 * one leads: the screen the splash hands over to, what it leaves in the saved user info and in
 * AriclassDataPersistence.loginUserInfo, and whether each screen finishes. The splash chooses
 * between logging in, skipping login and stopping at NetworkActivity from the saved tel, password
 * and zhuxiaoorzhuce values and from the connectivity setOnline sets, so each test seeds these
 * before the splash runs. The push test logs in first so that a client id exists to reach SERVER.
 */
package com.sollaza.airclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.webkit.WebView;

import com.igexin.sdk.PushManager;
import com.sollaza.airclass.activity.LaunchActivity;
import com.sollaza.airclass.activity.MainActivity;
import com.sollaza.airclass.activity.NetworkActivity;
import com.sollaza.airclass.activity.WebviewActivity;
import com.sollaza.airclass.push.PushDemoReceiver;
import com.sollaza.ariclass.http.AriclassDataPersistence;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Launch, the no-network screen and push. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AirclassTestBase {

	/**
	 * Sets the active network the shadowed ConnectivityManager reports: a connected Wi-Fi network
	 * when online, null when offline; the setting holds for the rest of the test unless changed
	 * again.
	 */
	private static void setOnline(boolean online) {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	@Test
	public void savedMemberLogsInAfterTheSplashThenMainScreen() {
		// A saved tel and password with no zhuxiaoorzhuce value make the splash log in, and a
		// successful login writes both id and zhuxiaoorzhuce as "1".
		userInfo().edit().putString("tel", "13800000001").putString("password", "123456").commit();
		Intent next = afterSplash();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("张三", AriclassDataPersistence.loginUserInfo.getName());
		assertEquals("1", userInfo().getString("id", ""));
		assertEquals("1", userInfo().getString("zhuxiaoorzhuce", ""));
	}

	@Test
	public void splashFinishesOnceItOpensTheMainScreenAlsoWhenTheLoginFails() {
		userInfo().edit().putString("tel", "13800000001").putString("password", "123456").commit();
		LaunchActivity launch = start(LaunchActivity.class);
		afterSplash(launch);
		assertTrue(launch.isFinishing());

		// With the login reply failing, the splash still opens the main screen and finishes, but
		// shows the timeout message and stores an empty id.
		SERVER.fault("login", null);
		LaunchActivity failed = start(LaunchActivity.class);
		assertEquals(MainActivity.class.getName(), afterSplash(failed).getComponent().getClassName());
		assertEquals("数据请求超时,请检查您的当前网络！", dialogMessage());
		assertTrue(failed.isFinishing());
		// The default "x" tells a missing key from an empty one, so this proves the id was written
		// as "".
		assertEquals("", userInfo().getString("id", "x"));
	}

	@Test
	public void splashSkipsLoginWhenNoneSavedOrLoggedOutAndStopsWithoutNetwork() {
		assertEquals(MainActivity.class.getName(), afterSplash().getComponent().getClassName());
		assertNull(AriclassDataPersistence.loginUserInfo);

		// With zhuxiaoorzhuce set to "6" the splash skips login even though a tel and password are
		// saved.
		userInfo().edit().putString("tel", "13800000001").putString("password", "123456")
				.putString("zhuxiaoorzhuce", "6").commit();
		assertEquals(MainActivity.class.getName(), afterSplash().getComponent().getClassName());
		assertNull(AriclassDataPersistence.loginUserInfo);

		// Offline, the splash goes to NetworkActivity instead of the main screen.
		setOnline(false);
		assertEquals(NetworkActivity.class.getName(), afterSplash().getComponent().getClassName());
	}

	@Test
	public void wrongSavedPasswordClearsTheIdAndStillOpensMainScreen() {
		// A refused login clears the id that was saved beforehand.
		userInfo().edit().putString("tel", "13800000001").putString("password", "bad").putString("id", "1").commit();
		assertEquals(MainActivity.class.getName(), afterSplash().getComponent().getClassName());
		assertNull(AriclassDataPersistence.loginUserInfo);
		assertEquals("", userInfo().getString("id", "x"));
	}

	@Test
	public void networkScreenClosesOnlyOnceOnline() {
		setOnline(false);
		NetworkActivity network = start(NetworkActivity.class);
		// While offline the retry button only shows the no-network message; once online the same
		// button closes the screen.
		click(network, R.id.button);
		assertEquals("您当前网络不给力,请尝试重新连接网络!", dialogMessage());
		assertFalse(network.isFinishing());

		setOnline(true);
		click(network, R.id.button);
		assertTrue(network.isFinishing());
	}

	@Test
	public void pushClientIdReachesTheServerAndPushedLinkOpens() {
		userInfo().edit().putString("tel", "13800000001").putString("password", "123456").commit();
		afterSplash();
		// Logging in at the splash must have set the push client id and sent it to SERVER as the
		// member's clientId.
		assertNotNull(PushDemoReceiver.cid);
		assertEquals(PushDemoReceiver.cid, SERVER.member("13800000001").get("clientId"));

		Context app = RuntimeEnvironment.getApplication();
		// A broadcast limited to the app's package, with action 10001 and a JSON payload carrying
		// the link and a link_type of "1".
		Intent push = new Intent(PushManager.ACTION).setPackage(app.getPackageName());
		push.putExtra("action", 10001);
		push.putExtra("taskid", "t1");
		push.putExtra("messageid", "m1");
		push.putExtra("payload", "{\"l_link\":\"http://localhost/news\",\"link_type\":\"1\"}".getBytes());
		app.sendBroadcast(push);
		// Idling the main looper delivers the broadcast; the receiver starts MainActivity through
		// the application, so the started intent is read from the application's shadow.
		shadowOf(Looper.getMainLooper()).idle();
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());

		// MainActivity started with that intent forwards the link to WebviewActivity, whose
		// WebView then loads it.
		MainActivity main = start(MainActivity.class, opened);
		Intent web = nextStarted(main);
		WebviewActivity webview = start(WebviewActivity.class, web);
		assertEquals("http://localhost/news",
				shadowOf((WebView) webview.findViewById(R.id.webview)).getLastLoadedUrl());
	}
}
