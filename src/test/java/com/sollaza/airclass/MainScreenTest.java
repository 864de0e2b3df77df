/*
 * Checks that MainActivity's home tiles and menu entries open the right activity or fragment for a
 * guest and for a logged-in member, that back on a main screen opened from the splash leaves the
 * app, and that the LogninFragment shown inside the main screen logs in or refuses its input.
 * Fragments are read from the R.id.xxxRl container, and the header button and title through
 * MainActivity's static button_in and tv_heard_title.
 */
package com.sollaza.airclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.sollaza.airclass.activity.LaunchActivity;
import com.sollaza.airclass.activity.LoginActivity;
import com.sollaza.airclass.activity.MainActivity;
import com.sollaza.airclass.activity.NewsActivity;
import com.sollaza.airclass.activity.NotificationActivity;
import com.sollaza.airclass.activity.Online_courseActivity;
import com.sollaza.airclass.activity.SettingActivity;
import com.sollaza.ariclass.fragment.LogninFragment;
import com.sollaza.ariclass.fragment.MainFragment;
import com.sollaza.ariclass.fragment.NewsFragment;
import com.sollaza.ariclass.fragment.NotificationFragment;
import com.sollaza.ariclass.fragment.SettingFragment;
import com.sollaza.ariclass.fragment.SysFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main screen and the login inside it. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AirclassTestBase {

	/**
	 * Clicks a tile and returns the class name of the activity it started.
	 */
	private static String tile(MainActivity main, int id) {
		click(main, id);
		return nextStarted(main).getComponent().getClassName();
	}

	@Test
	public void tilesAndMenuBringUpEveryScreen() {
		MainActivity main = start(MainActivity.class);
		assertEquals(Online_courseActivity.class.getName(), tile(main, R.id.online_course));
		assertEquals(NewsActivity.class.getName(), tile(main, R.id.news));
		// For a guest both the notifications tile and the member tile lead to LoginActivity.
		assertEquals(LoginActivity.class.getName(), tile(main, R.id.notifi));
		assertEquals(LoginActivity.class.getName(), tile(main, R.id.usercenter));

		assertTrue(menu(main, NEWS) instanceof NewsFragment);
		// The news menu hides the home include; going back to HOME shows it again.
		assertEquals(View.GONE, main.findViewById(R.id.inc_home).getVisibility());
		assertTrue(menu(main, NOTIFICATIONS) instanceof LogninFragment);
		assertTrue(menu(main, MEMBER) instanceof LogninFragment);
		assertTrue(menu(main, SYSTEM) instanceof SysFragment);
		assertTrue(menu(main, HOME) instanceof MainFragment);
		assertEquals(View.VISIBLE, main.findViewById(R.id.inc_home).getVisibility());

		// A fresh MainActivity after login reads the logged-in state: the header button shows the
		// logout label and the two tiles open the member's own screens.
		login("13800000001", "123456");
		main = start(MainActivity.class);
		assertEquals("注销用户", MainActivity.button_in.getText().toString());
		assertEquals(NotificationActivity.class.getName(), tile(main, R.id.notifi));
		assertEquals(SettingActivity.class.getName(), tile(main, R.id.usercenter));
		assertTrue(menu(main, NOTIFICATIONS) instanceof NotificationFragment);
		assertTrue(menu(main, MEMBER) instanceof SettingFragment);
	}

	@Test
	public void backOnTheMainScreenLeavesTheApp() {
		LaunchActivity launch = start(LaunchActivity.class);
		// The main screen is started from the splash's intent; after back both it and the splash
		// are finishing, so nothing of the app is left open.
		MainActivity main = start(MainActivity.class, afterSplash(launch));
		main.onBackPressed();
		assertTrue(main.isFinishing());
		assertTrue(launch.isFinishing());
	}

	private static MainActivity loginFragment() {
		MainActivity main = start(MainActivity.class);
		assertEquals("登录", MainActivity.button_in.getText().toString());
		click(main, R.id.button_in);
		// The fragment swap is waited for rather than assumed to happen during the click.
		waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.xxxRl) instanceof LogninFragment);
		return main;
	}

	@Test
	public void loginInsideTheMainScreenShowsTheMemberCenter() {
		MainActivity main = loginFragment();
		View form = main.getSupportFragmentManager().findFragmentById(R.id.xxxRl).getView();
		type(form, R.id.name, "13800000001");
		type(form, R.id.pwd, "123456");
		form.findViewById(R.id.sign_in).performClick();
		// A successful login replaces the form with SettingFragment, sets the title to the member
		// centre and the button to logout.
		waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.xxxRl) instanceof SettingFragment);
		assertEquals("会员中心", MainActivity.tv_heard_title.getText().toString());
		assertEquals("注销用户", MainActivity.button_in.getText().toString());
	}

	@Test
	public void loginInsideTheMainScreenChecksItsFields() {
		MainActivity main = loginFragment();
		View form = main.getSupportFragmentManager().findFragmentById(R.id.xxxRl).getView();
		form.findViewById(R.id.sign_in).performClick();
		assertEquals("登录账号不能为空！", dialogMessage());
		type(form, R.id.name, "13800000001");
		form.findViewById(R.id.sign_in).performClick();
		assertEquals("登录密码不能为空！", dialogMessage());
		// Ten digits starting with 2 fail the phone format check; the wrong password at the end is
		// refused by SERVER and the form stays.
		type(form, R.id.name, "2380000000");
		type(form, R.id.pwd, "123456");
		form.findViewById(R.id.sign_in).performClick();
		assertEquals("手机号码格式错误！", dialogMessage());
		type(form, R.id.name, "13800000001");
		type(form, R.id.pwd, "000000");
		form.findViewById(R.id.sign_in).performClick();
		waitForMessage("账号或密码错误！");
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.xxxRl) instanceof LogninFragment);
	}
}
