package com.sollaza.airclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.sollaza.airclass.activity.LaunchActivity;
import com.sollaza.airclass.activity.LoginActivity;
import com.sollaza.airclass.activity.MainActivity;
import com.sollaza.airclass.push.PushDemoReceiver;
import com.sollaza.ariclass.http.AriclassDataPersistence;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.AirclassServer;

/**
 * The host's part for the tests: the server replacement on loopback (httpUrl reads its address from
 * the "airclass.server" setting), fresh server data and app state before each test, and waiting for
 * loopj's replies on the main looper.
 */
public abstract class AirclassTestBase {
	/** The entries of the main screen's menu, in their order. */
	protected static final int HOME = 0, NEWS = 1, NOTIFICATIONS = 2, MEMBER = 3, SYSTEM = 4;
	protected static final AirclassServer SERVER;

	static {
		try {
			SERVER = AirclassServer.start(0);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		System.setProperty("airclass.server", SERVER.baseUrl());
	}

	@Before
	public void resetState() {
		SERVER.reset();
		AriclassDataPersistence.loginUserInfo = null;
		PushDemoReceiver.cid = null;
		ShadowAlertDialog.reset();
		// LaunchActivity configures the image loader when the app starts
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
		}
	}

	/** Runs the main looper until the condition holds (loopj posts its replies there). */
	protected static void waitFor(BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out waiting", System.currentTimeMillis() < deadline);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	protected static <T extends Activity> T start(Class<T> type) {
		return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		return controller.get();
	}

	/** The message of the newest message dialog (Prompt.Toast and the other AlertDialogs). */
	protected static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}

	/** Waits for a message dialog with this text. */
	protected static void waitForMessage(String message) {
		waitFor(() -> message.equals(dialogMessage()));
	}

	/** Presses the positive button of the newest message dialog. */
	protected static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static void type(View view, int id, String text) {
		((EditText) view.findViewById(id)).setText(text);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	protected static SharedPreferences userInfo() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
	}

	/** The row the list shows at this position (header rows included), as its adapter builds it. */
	protected static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** Pulls the list down past its refresh header and lets go, as a finger would. */
	protected static void pullToRefresh(ListView list) {
		long down = SystemClock.uptimeMillis();
		for (int[] step : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 400 }, { MotionEvent.ACTION_UP, 400 } }) {
			MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), step[0], 10, step[1], 0);
			list.dispatchTouchEvent(event);
			event.recycle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the main screen's menu and picks an entry; returns what then stands in xxxRl. */
	protected static Fragment menu(MainActivity main, int entry) {
		click(main, R.id.drawer);
		LinearLayout menu = (LinearLayout) main.findViewById(R.id.layout_menu);
		assertEquals(View.VISIBLE, menu.getVisibility());
		menu.getChildAt(entry).performClick();
		waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.xxxRl) != null);
		assertEquals(View.GONE, menu.getVisibility());
		assertEquals(View.VISIBLE, menu.getChildAt(entry).findViewById(R.id.iv_menu_left).getVisibility());
		return main.getSupportFragmentManager().findFragmentById(R.id.xxxRl);
	}

	/** The next activity the given one started, or null. */
	protected static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Starts the splash, runs it to its end and returns the screen it opens. */
	protected static Intent afterSplash() {
		return afterSplash(start(LaunchActivity.class));
	}

	/** Runs this splash's countdown to its end and returns the screen it opens. */
	protected static Intent afterSplash(LaunchActivity launch) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = nextStarted(launch)) != null);
		return next[0];
	}

	/** Logs a member in through LoginActivity, as the user does. */
	protected static void login(String tel, String password) {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.name, tel);
		type(login, R.id.pwd, password);
		click(login, R.id.sign_in);
		waitFor(login::isFinishing);
	}
}
