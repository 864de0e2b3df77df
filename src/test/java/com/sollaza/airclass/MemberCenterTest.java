package com.sollaza.airclass;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollaza.airclass.activity.CourseDetailActivity;
import com.sollaza.airclass.activity.DepartmentActivity;
import com.sollaza.airclass.activity.ExchangeGiftActivity;
import com.sollaza.airclass.activity.LoginActivity;
import com.sollaza.airclass.activity.MainActivity;
import com.sollaza.airclass.activity.MeDetailActivity;
import com.sollaza.airclass.activity.MyPointActivity;
import com.sollaza.airclass.activity.MygiftActivity;
import com.sollaza.airclass.activity.Province_City_Activity;
import com.sollaza.airclass.activity.ResetPswActivity;
import com.sollaza.airclass.activity.SettingActivity;
import com.sollaza.airclass.push.PushDemoReceiver;
import com.sollaza.airclass.slidingmenu.ResideMenuItem;
import com.sollaza.airclass.view.XXXListView;
import com.sollaza.ariclass.fragment.LogninFragment;
import com.sollaza.ariclass.fragment.SettingFragment;
import com.sollaza.ariclass.http.AriclassDataPersistence;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Issue #5, jobs J8 to J13: the member centre (SettingActivity, and SettingFragment inside
 * MainActivity), the avatar, MyPointActivity, MeDetailActivity (with Province_City_Activity and
 * DepartmentActivity) and ResetPswActivity, each used as the logged-in seed member would, against
 * the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class MemberCenterTest extends AirclassTestBase {
	private static final String TEL = "13800000001";
	private static final String PWD = "123456";
	private static final String TEL2 = "13800000002";
	private static final String PWD2 = "654321";
	/** The index of "会员中心" among the ResideMenuItems in R.id.layout_menu. */
	private static final int MENU_MEMBER_CENTER = 3;

	// ---------------------------------------------------------------- J8 SettingActivity

	@Test
	public void j8_memberCenterShowsGreetingPointsAndFirstTenCourses() {
		login(TEL, PWD);
		SettingActivity center = start(SettingActivity.class);
		XXXListView list = (XXXListView) center.findViewById(R.id.list);
		waitFor(() -> courseCount(list) == 10);

		assertEquals("会员中心", text(center, R.id.tv_heard_title));
		View header = memberHeader(list);
		assertEquals("尊敬的张三,您好!", ((TextView) header.findViewById(R.id.medetail_name)).getText().toString());
		assertEquals("您的当前积分:500分", ((TextView) header.findViewById(R.id.medetail_integral)).getText().toString());
		assertCourseRows(list, 10);
		assertEquals("讲者:" + seedCourses().get(0).get("speakers"), rowText(list, 0, R.id.chepai));
		assertEquals(seedCourses().get(0).get("courseTime"), rowText(list, 0, R.id.chexing));
	}

	@Test
	public void j8_loadMoreAppendsTheNextTenAndPullToRefreshStartsOver() {
		login(TEL, PWD);
		SettingActivity center = start(SettingActivity.class);
		XXXListView list = (XXXListView) center.findViewById(R.id.list);
		checkLoadMoreAndRefresh(list);
	}

	@Test
	public void j8_courseRowOpensItsDetail() {
		login(TEL, PWD);
		SettingActivity center = start(SettingActivity.class);
		XXXListView list = (XXXListView) center.findViewById(R.id.list);
		checkCourseRowClicks(center, list);
	}

	@Test
	public void j8_headerButtonsOpenTheirScreens() {
		login(TEL, PWD);
		SettingActivity center = start(SettingActivity.class);
		XXXListView list = (XXXListView) center.findViewById(R.id.list);
		waitFor(() -> courseCount(list) == 10);
		checkHeaderButtons(center, memberHeader(list));
	}

	@Test
	public void j8_logoutClearsTheSavedIdAndTheServerForgetsTheClientId() {
		PushDemoReceiver.cid = "cid-of-this-phone";
		login(TEL, PWD);
		assertEquals("cid-of-this-phone", SERVER.member(TEL).get("clientId"));
		assertEquals("1", prefs().getString("id", ""));
		SettingActivity center = start(SettingActivity.class);
		XXXListView list = (XXXListView) center.findViewById(R.id.list);
		waitFor(() -> courseCount(list) == 10);

		click(center, R.id.registration);
		assertEquals("您确定要注销当前用户么？", dialogMessage());
		assertEquals("注销用户", text(center, R.id.registration));
		confirm();
		waitFor(center::isFinishing);

		assertEquals("", prefs().getString("id", null));
		assertEquals("6", prefs().getString("zhuxiaoorzhuce", null));
		assertEquals("", SERVER.member(TEL).get("clientId"));
	}

	@Test
	public void j8_cancellingTheLogoutKeepsTheMemberLoggedIn() {
		PushDemoReceiver.cid = "cid-of-this-phone";
		login(TEL, PWD);
		SettingActivity center = start(SettingActivity.class);
		click(center, R.id.registration);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(center.isFinishing());
		assertEquals("1", prefs().getString("id", ""));
		assertEquals("cid-of-this-phone", SERVER.member(TEL).get("clientId"));
	}

	// ---------------------------------------------------------------- J9 SettingFragment

	@Test
	public void j9_memberCenterFromTheMenuShowsGreetingPointsAndCourses() {
		login(TEL2, PWD2);
		MainActivity main = start(MainActivity.class);
		SettingFragment fragment = openMemberCenter(main);
		XXXListView list = (XXXListView) fragment.getView().findViewById(R.id.list);
		waitFor(() -> courseCount(list) == 10);

		assertEquals("会员中心", text(main, R.id.tv_heard_title));
		assertEquals("注销用户", text(main, R.id.button_in));
		assertEquals(View.GONE, main.findViewById(R.id.layout_menu).getVisibility());
		View header = memberHeader(list);
		assertEquals("尊敬的李四,您好!", ((TextView) header.findViewById(R.id.medetail_name)).getText().toString());
		assertEquals("您的当前积分:800分", ((TextView) header.findViewById(R.id.medetail_integral)).getText().toString());
		assertCourseRows(list, 10);
	}

	@Test
	public void j9_loadMoreAndPullToRefreshInTheFragment() {
		login(TEL, PWD);
		MainActivity main = start(MainActivity.class);
		SettingFragment fragment = openMemberCenter(main);
		checkLoadMoreAndRefresh((XXXListView) fragment.getView().findViewById(R.id.list));
	}

	@Test
	public void j9_courseRowsAndHeaderButtonsInTheFragment() {
		login(TEL, PWD);
		MainActivity main = start(MainActivity.class);
		SettingFragment fragment = openMemberCenter(main);
		XXXListView list = (XXXListView) fragment.getView().findViewById(R.id.list);
		checkCourseRowClicks(main, list);
		checkHeaderButtons(main, memberHeader(list));
	}

	@Test
	public void j9_logoutThroughTheTitleButtonShowsTheLoginFragment() {
		PushDemoReceiver.cid = "cid-of-this-phone";
		login(TEL, PWD);
		MainActivity main = start(MainActivity.class);
		SettingFragment fragment = openMemberCenter(main);
		waitFor(() -> courseCount((ListView) fragment.getView().findViewById(R.id.list)) == 10);
		assertEquals("cid-of-this-phone", SERVER.member(TEL).get("clientId"));

		MainActivity.button_in.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("您确定要注销当前用户么？", dialogMessage());
		confirm();
		waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.xxxRl) instanceof LogninFragment);

		assertEquals("会员登录", text(main, R.id.tv_heard_title));
		assertEquals("登录", text(main, R.id.button_in));
		assertEquals("", prefs().getString("id", null));
		assertEquals("6", prefs().getString("zhuxiaoorzhuce", null));
		assertEquals("", SERVER.member(TEL).get("clientId"));

		// logged out, the menu's 会员中心 now leads to the login form too
		click(main, R.id.drawer);
		menuItem(main, MENU_MEMBER_CENTER).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.xxxRl) instanceof LogninFragment);
	}

	// ---------------------------------------------------------------- J10 avatar

	@Test
	public void j10_avatarDialogOffersCameraGalleryAndCancel() {
		login(TEL, PWD);
		SettingActivity center = start(SettingActivity.class);
		XXXListView list = (XXXListView) center.findViewById(R.id.list);
		waitFor(() -> courseCount(list) == 10);
		shadowOf(center).clearNextStartedActivities();

		Dialog dialog = openPictureDialog(memberHeader(list));
		View content = dialog.getWindow().getDecorView();
		assertEquals("拍照", ((TextView) content.findViewById(R.id.take_picture)).getText().toString());
		assertEquals("从相册选择", ((TextView) content.findViewById(R.id.all_picture)).getText().toString());
		content.findViewById(R.id.cancle).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(center).getNextStartedActivityForResult());
	}

	@Test
	public void j10_cameraPhotoIsCroppedSavedAndUploaded() throws Exception {
		prepareExternalStorage();
		login(TEL, PWD);
		SettingActivity center = start(SettingActivity.class);
		XXXListView list = (XXXListView) center.findViewById(R.id.list);
		waitFor(() -> courseCount(list) == 10);
		shadowOf(center).clearNextStartedActivities();

		takePhotoAndCrop(center, memberHeader(list));

		waitFor(() -> !SERVER.member(TEL).get("avatar").isEmpty());
		String avatar = SERVER.member(TEL).get("avatar");
		File saved = savedPhoto();
		assertNotNull("the cropped photo is saved as IMG_....jpg on external storage", saved);
		assertTrue(saved.length() > 0);
		assertArrayEquals(Files.readAllBytes(saved.toPath()), fetch(SERVER.baseUrl() + "files/" + avatar));

		checkNextMemberCenterShowsTheAvatar(avatar);
	}

	@Test
	public void j10_galleryPictureIsUploaded() throws Exception {
		prepareExternalStorage();
		login(TEL, PWD);
		SettingActivity center = start(SettingActivity.class);
		XXXListView list = (XXXListView) center.findViewById(R.id.list);
		waitFor(() -> courseCount(list) == 10);
		shadowOf(center).clearNextStartedActivities();

		byte[] picture = pickFromGallery(center, memberHeader(list));
		waitFor(() -> !SERVER.member(TEL).get("avatar").isEmpty());
		String avatar = SERVER.member(TEL).get("avatar");
		assertTrue(avatar.endsWith(".jpg"));
		assertArrayEquals(picture, fetch(SERVER.baseUrl() + "files/" + avatar));

		checkNextMemberCenterShowsTheAvatar(avatar);
	}

	@Test
	public void j10_cancelledCameraChangesNothing() {
		prepareExternalStorage();
		login(TEL, PWD);
		SettingActivity center = start(SettingActivity.class);
		XXXListView list = (XXXListView) center.findViewById(R.id.list);
		waitFor(() -> courseCount(list) == 10);
		shadowOf(center).clearNextStartedActivities();

		Dialog dialog = openPictureDialog(memberHeader(list));
		dialog.getWindow().getDecorView().findViewById(R.id.take_picture).performClick();
		IntentForResult camera = shadowOf(center).getNextStartedActivityForResult();
		shadowOf(center).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull("no crop after a cancelled camera", shadowOf(center).getNextStartedActivityForResult());
		assertEquals("", SERVER.member(TEL).get("avatar"));
	}

	@Test
	public void j10_avatarFromTheFragmentCameraAndGallery() throws Exception {
		prepareExternalStorage();
		login(TEL, PWD);
		MainActivity main = start(MainActivity.class);
		SettingFragment fragment = openMemberCenter(main);
		XXXListView list = (XXXListView) fragment.getView().findViewById(R.id.list);
		waitFor(() -> courseCount(list) == 10);
		shadowOf(main).clearNextStartedActivities();

		takePhotoAndCrop(main, memberHeader(list));
		waitFor(() -> SERVER.member(TEL).get("avatar").equals("avatars/1-1.jpg"));
		File saved = savedPhoto();
		assertNotNull(saved);
		assertArrayEquals(Files.readAllBytes(saved.toPath()), fetch(SERVER.baseUrl() + "files/avatars/1-1.jpg"));

		byte[] picture = pickFromGallery(main, memberHeader(list));
		waitFor(() -> SERVER.member(TEL).get("avatar").equals("avatars/1-2.jpg"));
		assertArrayEquals(picture, fetch(SERVER.baseUrl() + "files/avatars/1-2.jpg"));

		// the member centre opened again from the menu shows the new avatar
		checkNextMemberCenterShowsTheAvatar("avatars/1-2.jpg", () -> memberHeader(
				(ListView) openMemberCenter(main).getView().findViewById(R.id.list)));
	}

	// ---------------------------------------------------------------- J11 MyPointActivity

	@Test
	public void j11_myPointsShowsGradeAndPoints() {
		login(TEL2, PWD2);
		MyPointActivity points = start(MyPointActivity.class);
		assertEquals("我的积分", text(points, R.id.tv_heard_title));
		assertTrue(text(points, R.id.classs), text(points, R.id.classs).matches("您的会员等级：3\\s*级"));
		assertTrue(text(points, R.id.integral), text(points, R.id.integral).matches("您的当前积分：800\\s*分"));

		login(TEL, PWD);
		points = start(MyPointActivity.class);
		assertTrue(text(points, R.id.classs), text(points, R.id.classs).matches("您的会员等级：2\\s*级"));
		assertTrue(text(points, R.id.integral), text(points, R.id.integral).matches("您的当前积分：500\\s*分"));
	}

	// ---------------------------------------------------------------- J12 MeDetailActivity

	@Test
	public void j12_detailLoadsTheMemberIntoTheForm() {
		login(TEL, PWD);
		MeDetailActivity detail = start(MeDetailActivity.class);
		waitFor(() -> !text(detail, R.id.name).isEmpty());
		assertEquals("详细个人信息", text(detail, R.id.tv_heard_title));
		assertEquals("13800000001(登录账号不可修改)", text(detail, R.id.number));
		assertEquals("张三", text(detail, R.id.name));
		assertEquals("zhangsan@example.com", text(detail, R.id.mailbox));
		assertEquals("重置登录密码", text(detail, R.id.confirmation_pwd));
		assertEquals("北京", text(detail, R.id.province));
		assertEquals("北京", text(detail, R.id.city));
		assertEquals("北京协和医院", text(detail, R.id.hospital));
		assertEquals("心内科", text(detail, R.id.department));
		assertEquals("主治医师", text(detail, R.id.position));

		// the password row leads to ResetPswActivity
		shadowOf(detail).clearNextStartedActivities();
		click(detail, R.id.confirmation_pwd);
		assertEquals(ResetPswActivity.class.getName(), nextStarted(detail).getComponent().getClassName());
	}

	@Test
	public void j12_eachEmptyFieldAndABadEmailGiveTheirMessage() {
		login(TEL, PWD);
		MeDetailActivity detail = start(MeDetailActivity.class);
		waitFor(() -> !text(detail, R.id.name).isEmpty());
		Map<String, String> before = SERVER.member(TEL);

		int[] fields = { R.id.name, R.id.mailbox, R.id.province, R.id.city, R.id.hospital, R.id.department, R.id.position };
		String[] messages = { "姓名不能为空!", "邮箱地址不能为空!", "省份名称不能为空!", "城市名称不能为空!", "医院名称不能为空!",
				"科室名称不能为空!", "职务名称不能为空!" };
		for (int i = 0; i < fields.length; i++) {
			String kept = text(detail, fields[i]);
			type(detail, fields[i], "");
			click(detail, R.id.submit);
			assertEquals(messages[i], dialogMessage());
			confirm();
			type(detail, fields[i], kept);
		}
		for (String bad : new String[] { "zhangsan", "zhangsan@", "zhangsan@example", "@example.com" }) {
			type(detail, R.id.mailbox, bad);
			click(detail, R.id.submit);
			assertEquals(bad, "邮箱格式不正确!", dialogMessage());
			confirm();
		}
		// nothing was sent
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(before, SERVER.member(TEL));
	}

	@Test
	public void j12_provinceCityAndDepartmentArePickedAndTheChangeIsSaved() {
		login(TEL, PWD);
		MeDetailActivity detail = start(MeDetailActivity.class);
		waitFor(() -> !text(detail, R.id.name).isEmpty());
		shadowOf(detail).clearNextStartedActivities();

		// province
		click(detail, R.id.province);
		Intent intent = nextStarted(detail);
		assertEquals(Province_City_Activity.class.getName(), intent.getComponent().getClassName());
		assertEquals("medetail", intent.getStringExtra("class"));
		assertEquals("province", intent.getStringExtra("user"));
		Province_City_Activity provinces = start(Province_City_Activity.class, intent);
		assertEquals("省份选择", text(provinces, R.id.tv_heard_title));
		assertEquals(Arrays.asList("北京", "上海", "广东", "江苏", "浙江", "四川"), items((ListView) provinces.findViewById(R.id.list)));
		pick((ListView) provinces.findViewById(R.id.list), 2);
		assertTrue(provinces.isFinishing());
		assertEquals("广东", text(detail, R.id.province));

		// city, from the province just picked
		click(detail, R.id.city);
		intent = nextStarted(detail);
		assertEquals(Province_City_Activity.class.getName(), intent.getComponent().getClassName());
		assertEquals("medetail", intent.getStringExtra("class"));
		assertEquals("city", intent.getStringExtra("user"));
		Province_City_Activity cities = start(Province_City_Activity.class, intent);
		assertEquals("城市选择", text(cities, R.id.tv_heard_title));
		assertEquals(Arrays.asList("广州", "深圳", "珠海", "佛山"), items((ListView) cities.findViewById(R.id.list)));
		pick((ListView) cities.findViewById(R.id.list), 1);
		assertTrue(cities.isFinishing());
		assertEquals("深圳", text(detail, R.id.city));

		// department, from the server's list
		click(detail, R.id.department);
		intent = nextStarted(detail);
		assertEquals(DepartmentActivity.class.getName(), intent.getComponent().getClassName());
		DepartmentActivity departments = start(DepartmentActivity.class, intent);
		ListView departmentList = (ListView) departments.findViewById(R.id.list);
		waitFor(() -> departmentList.getAdapter() != null);
		List<String> expected = new ArrayList<>();
		for (Map<String, String> d : seed().get("departments"))
			expected.add(d.get("DepartmentName"));
		assertEquals(expected, items(departmentList));
		int index = expected.indexOf("呼吸科");
		pick(departmentList, index);
		assertTrue(departments.isFinishing());
		assertEquals("呼吸科", text(detail, R.id.department));

		type(detail, R.id.name, "张三丰");
		type(detail, R.id.mailbox, "zhang.sanfeng@example.cn");
		type(detail, R.id.hospital, "广东省人民医院");
		type(detail, R.id.position, "主任医师");
		click(detail, R.id.submit);
		waitForMessage("个人信息修改成功!");

		Map<String, String> saved = SERVER.member(TEL);
		assertEquals("张三丰", saved.get("name"));
		assertEquals("zhang.sanfeng@example.cn", saved.get("email"));
		assertEquals("广东", saved.get("province"));
		assertEquals("深圳", saved.get("city"));
		assertEquals("广东省人民医院", saved.get("hospital"));
		assertEquals("呼吸科", saved.get("departments"));
		assertEquals("主任医师", saved.get("positions"));
		assertEquals(PWD, saved.get("password"));

		// the app logs in again in the background and keeps the refreshed member
		waitFor(() -> "张三丰".equals(AriclassDataPersistence.loginUserInfo.getName()));
		assertEquals("zhang.sanfeng@example.cn", AriclassDataPersistence.loginUserInfo.getEmail());
		assertEquals("广东", AriclassDataPersistence.loginUserInfo.getProvince());
		assertEquals("深圳", AriclassDataPersistence.loginUserInfo.getCity());
		assertEquals("广东省人民医院", AriclassDataPersistence.loginUserInfo.getHospital());
		assertEquals("呼吸科", AriclassDataPersistence.loginUserInfo.getDepartments());
		assertEquals("主任医师", AriclassDataPersistence.loginUserInfo.getPositions());
		assertEquals("1", prefs().getString("id", ""));

		// and the member centre greets the new name
		SettingActivity center = start(SettingActivity.class);
		XXXListView list = (XXXListView) center.findViewById(R.id.list);
		waitFor(() -> courseCount(list) == 10);
		assertEquals("尊敬的张三丰,您好!", ((TextView) memberHeader(list).findViewById(R.id.medetail_name)).getText().toString());
		// a fresh detail screen loads the saved values
		MeDetailActivity again = start(MeDetailActivity.class);
		waitFor(() -> !text(again, R.id.name).isEmpty());
		assertEquals("张三丰", text(again, R.id.name));
		assertEquals("深圳", text(again, R.id.city));
	}

	@Test
	public void j12_cityWithoutAProvinceChoiceListsTheSecondProvincesCities() {
		// Province_City_Activity falls back to province_id 1 when no province was picked before
		login(TEL, PWD);
		MeDetailActivity detail = start(MeDetailActivity.class);
		waitFor(() -> !text(detail, R.id.name).isEmpty());
		shadowOf(detail).clearNextStartedActivities();
		click(detail, R.id.city);
		Province_City_Activity cities = start(Province_City_Activity.class, nextStarted(detail));
		assertEquals(Arrays.asList("黄浦区", "徐汇区", "浦东新区"), items((ListView) cities.findViewById(R.id.list)));
		pick((ListView) cities.findViewById(R.id.list), 0);
		assertEquals("黄浦区", text(detail, R.id.city));
	}

	// ---------------------------------------------------------------- J13 ResetPswActivity

	@Test
	public void j13_resetPasswordChecksItsInput() {
		login(TEL, PWD);
		ResetPswActivity reset = start(ResetPswActivity.class);
		assertEquals("重置密码", text(reset, R.id.tv_heard_title));

		submitPassword(reset, "", "", "");
		assertEquals("账号密码不能为空!", dialogMessage());
		confirm();
		submitPassword(reset, PWD, "", "abcdefg");
		assertEquals("新密码不能为空!", dialogMessage());
		confirm();
		submitPassword(reset, PWD, "abcdefg", "");
		assertEquals("新密码不能为空!", dialogMessage());
		confirm();
		submitPassword(reset, PWD, "abc12", "abc12");
		assertEquals("新密码位数不能小于6位！", dialogMessage());
		confirm();
		submitPassword(reset, PWD, "abcdefg", "abcdefh");
		assertEquals("两次密码输入的密码不一致！", dialogMessage());
		assertEquals("", text(reset, R.id.name));
		assertEquals("", text(reset, R.id.mailbox));
		confirm();
		assertEquals(PWD, SERVER.member(TEL).get("password"));

		submitPassword(reset, "wrong-password", "abcdefg", "abcdefg");
		waitForMessage("账号密码错误!");
		confirm();
		assertFalse(reset.isFinishing());
		assertEquals(PWD, SERVER.member(TEL).get("password"));
	}

	@Test
	public void j13_rightPasswordIsChangedAndTheNewOneLogsIn() {
		login(TEL, PWD);
		ResetPswActivity reset = start(ResetPswActivity.class);
		submitPassword(reset, PWD, "newpass88", "newpass88");
		waitForMessage("密码重置成功！");
		assertEquals("newpass88", SERVER.member(TEL).get("password"));
		confirm();
		assertTrue(reset.isFinishing());

		// the old password no longer logs in
		LoginActivity old = start(LoginActivity.class);
		type(old, R.id.name, TEL);
		type(old, R.id.pwd, PWD);
		click(old, R.id.sign_in);
		waitForMessage("账号或密码错误！");
		assertFalse(old.isFinishing());
		assertEquals("", prefs().getString("id", null));

		// the new one does
		AriclassDataPersistence.loginUserInfo = null;
		login(TEL, "newpass88");
		assertEquals("1", prefs().getString("id", ""));
		assertEquals("张三", AriclassDataPersistence.loginUserInfo.getName());
	}

	// ---------------------------------------------------------------- shared checks

	private void checkLoadMoreAndRefresh(XXXListView list) {
		waitFor(() -> courseCount(list) == 10);
		assertCourseRows(list, 10);

		loadMore(list);
		waitFor(() -> courseCount(list) == 20);
		assertCourseRows(list, 20);

		loadMore(list);
		waitFor(() -> courseCount(list) == 25);
		assertCourseRows(list, 25);

		ListAdapter before = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		pullToRefresh(list);
		waitFor(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() != before);
		waitFor(() -> courseCount(list) == 10);
		assertCourseRows(list, 10);

		// and load-more goes on from there
		loadMore(list);
		waitFor(() -> courseCount(list) == 20);
		assertCourseRows(list, 20);
	}

	private void checkCourseRowClicks(Activity host, XXXListView list) {
		waitFor(() -> courseCount(list) == 10);
		List<Map<String, String>> courses = seedCourses();
		for (int index : new int[] { 0, 4, 9 }) {
			shadowOf(host).clearNextStartedActivities();
			clickRow(list, index);
			Intent intent = nextStarted(host);
			assertNotNull(intent);
			assertEquals(CourseDetailActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals(courses.get(index).get("id"), intent.getStringExtra("id"));
		}
		loadMore(list);
		waitFor(() -> courseCount(list) == 20);
		shadowOf(host).clearNextStartedActivities();
		clickRow(list, 14);
		assertEquals(courses.get(14).get("id"), nextStarted(host).getStringExtra("id"));
	}

	private void checkHeaderButtons(Activity host, View header) {
		int[] buttons = { R.id.myexchange, R.id.medetail, R.id.present, R.id.exchange };
		Class<?>[] screens = { MyPointActivity.class, MeDetailActivity.class, MygiftActivity.class, ExchangeGiftActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			shadowOf(host).clearNextStartedActivities();
			header.findViewById(buttons[i]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent = nextStarted(host);
			assertNotNull(screens[i].getSimpleName(), intent);
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
		}
	}

	/** Taps the avatar, takes a picture and crops it; returns the cropped photo handed back. */
	private Bitmap takePhotoAndCrop(Activity host, View header) {
		Dialog dialog = openPictureDialog(header);
		dialog.getWindow().getDecorView().findViewById(R.id.take_picture).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());

		IntentForResult camera = shadowOf(host).getNextStartedActivityForResult();
		assertNotNull("the camera is started", camera);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri target = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg")), target);
		assertEquals(SettingActivity.PHOTOHRAPH, camera.requestCode & 0xffff);

		deliver(host, camera, Activity.RESULT_OK, null);

		IntentForResult crop = shadowOf(host).getNextStartedActivityForResult();
		assertNotNull("the crop is started", crop);
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(target, crop.intent.getData());
		assertTrue(crop.intent.getBooleanExtra("return-data", false));
		assertEquals(64, crop.intent.getIntExtra("outputX", 0));
		assertEquals(SettingActivity.PHOTORESOULT, crop.requestCode & 0xffff);

		Bitmap photo = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.rgb(0x84, 0x00, 0x73));
		deliver(host, crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		ImageView toux = (ImageView) header.findViewById(R.id.toux);
		assertSame("the cropped photo is shown", photo, ((BitmapDrawable) toux.getDrawable()).getBitmap());
		return photo;
	}

	/** Taps the avatar and picks a gallery picture (left in temp.jpg); returns the picture's bytes. */
	private byte[] pickFromGallery(Activity host, View header) throws IOException {
		Dialog dialog = openPictureDialog(header);
		dialog.getWindow().getDecorView().findViewById(R.id.all_picture).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());

		IntentForResult gallery = shadowOf(host).getNextStartedActivityForResult();
		assertNotNull("the gallery is started", gallery);
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		assertEquals("image/*", gallery.intent.getType());
		assertEquals("true", gallery.intent.getStringExtra("crop"));
		assertEquals(SettingActivity.PHOTOZOOM, gallery.requestCode & 0xffff);

		// the gallery writes the picked, cropped picture to temp.jpg
		byte[] picture;
		try (InputStream in = MemberCenterTest.class.getResourceAsStream("/stubserver/files/gift1.png")) {
			picture = in.readAllBytes();
		}
		try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "temp.jpg"))) {
			out.write(picture);
		}
		deliver(host, gallery, Activity.RESULT_OK, new Intent());
		assertNull("nothing more is started", shadowOf(host).getNextStartedActivityForResult());
		ImageView toux = (ImageView) header.findViewById(R.id.toux);
		assertTrue("the picked picture is shown", toux.getDrawable() instanceof BitmapDrawable);
		Bitmap shown = ((BitmapDrawable) toux.getDrawable()).getBitmap();
		assertEquals(64, shown.getWidth());
		assertEquals(38, shown.getHeight());
		return picture;
	}

	/**
	 * Hands a result back as Android does: to the activity, whose FragmentActivity passes a
	 * fragment's request (its code carries the fragment's index) on to the fragment.
	 */
	private static void deliver(Activity host, IntentForResult request, int resultCode, Intent data) {
		shadowOf(host).receiveResult(request.intent, resultCode, data);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A new member centre asks the server for the avatar and has the image loader show it: the
	 * avatar ImageView ends up with a loaded bitmap of the uploaded picture's size (not the layout's
	 * ic_launcher).
	 */
	private void checkNextMemberCenterShowsTheAvatar(String avatar) throws IOException {
		checkNextMemberCenterShowsTheAvatar(avatar, () -> memberHeader(start(SettingActivity.class)));
	}

	private void checkNextMemberCenterShowsTheAvatar(String avatar, Supplier<View> nextMemberCenter) throws IOException {
		String answer = new String(fetch(SERVER.baseUrl() + "avatar?id=1"), "UTF-8");
		assertEquals("{\"status\":\"200\",\"imgUrl\":\"" + avatar + "\"}", answer);
		Bitmap uploaded = BitmapFactory.decodeStream(new ByteArrayInputStream(fetch(SERVER.baseUrl() + "files/" + avatar)));
		assertNotNull(uploaded);
		// the server numbers uploads afresh in every test, so an earlier test's picture may sit in
		// the image loader's caches under the same address
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiskCache();

		ImageView toux = (ImageView) nextMemberCenter.get().findViewById(R.id.toux);
		waitFor(() -> toux.getDrawable() instanceof BitmapDrawable
				&& shadowOf(toux.getDrawable()).getCreatedFromResId() != R.drawable.ic_launcher
				&& ((BitmapDrawable) toux.getDrawable()).getBitmap().getWidth() == uploaded.getWidth()
				&& ((BitmapDrawable) toux.getDrawable()).getBitmap().getHeight() == uploaded.getHeight());
	}

	// ---------------------------------------------------------------- helpers

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
	}

	private static SettingFragment openMemberCenter(MainActivity main) {
		click(main, R.id.drawer);
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout_menu).getVisibility());
		ResideMenuItem item = menuItem(main, MENU_MEMBER_CENTER);
		assertEquals("会员中心", ((TextView) item.findViewById(R.id.tv_title)).getText().toString());
		item.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Fragment fragment = main.getSupportFragmentManager().findFragmentById(R.id.xxxRl);
		assertTrue(String.valueOf(fragment), fragment instanceof SettingFragment);
		return (SettingFragment) fragment;
	}

	private static ResideMenuItem menuItem(MainActivity main, int index) {
		ViewGroup menu = (ViewGroup) main.findViewById(R.id.layout_menu);
		List<ResideMenuItem> items = new ArrayList<>();
		for (int i = 0; i < menu.getChildCount(); i++)
			if (menu.getChildAt(i) instanceof ResideMenuItem)
				items.add((ResideMenuItem) menu.getChildAt(i));
		List<String> titles = new ArrayList<>();
		for (ResideMenuItem item : items)
			titles.add(((TextView) item.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(Arrays.asList("首页", "医学资讯", "系统通知", "会员中心", "系统设置"), titles);
		return items.get(index);
	}

	/** The member header: the list's second header row (after the XListView refresh header). */
	private static View memberHeader(ListView list) {
		waitFor(() -> list.getAdapter() != null);
		return list.getAdapter().getView(1, null, list);
	}

	private static View memberHeader(Activity activity) {
		return memberHeader((ListView) activity.findViewById(R.id.list));
	}

	private static int courseCount(ListView list) {
		ListAdapter adapter = list.getAdapter();
		if (adapter == null)
			return 0;
		return ((HeaderViewListAdapter) adapter).getWrappedAdapter().getCount();
	}

	private static String rowText(ListView list, int course, int id) {
		View row = list.getAdapter().getView(course + 2, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void assertCourseRows(ListView list, int count) {
		assertEquals(2, ((HeaderViewListAdapter) list.getAdapter()).getHeadersCount());
		assertEquals(count, courseCount(list));
		List<Map<String, String>> courses = seedCourses();
		for (int i = 0; i < count; i++)
			assertEquals("row " + i, courses.get(i).get("title"), rowText(list, i, R.id.title));
	}

	private static void clickRow(ListView list, int course) {
		int position = course + 2;
		View row = list.getAdapter().getView(position, null, list);
		assertTrue(list.performItemClick(row, position, list.getAdapter().getItemId(position)));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks the list's footer ("load more"). */
	private static void loadMore(ListView list) {
		ListAdapter adapter = list.getAdapter();
		View footer = adapter.getView(adapter.getCount() - 1, null, list);
		View content = footer.findViewById(R.id.xlistview_footer_content);
		assertEquals(View.VISIBLE, content.getVisibility());
		content.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Pulls the list down past its refresh header and lets go. */
	private static void pullToRefresh(ListView list) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		float x = list.getWidth() / 2f;
		long down = SystemClock.uptimeMillis();
		touch(list, down, MotionEvent.ACTION_DOWN, x, 10);
		touch(list, down, MotionEvent.ACTION_MOVE, x, 400);
		touch(list, down, MotionEvent.ACTION_UP, x, 400);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void touch(View view, long downTime, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	private static Dialog openPictureDialog(View header) {
		header.findViewById(R.id.toux).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		assertNotNull(dialog.getWindow().getDecorView().findViewById(R.id.take_picture));
		return dialog;
	}

	private static void prepareExternalStorage() {
		File dir = Environment.getExternalStorageDirectory();
		dir.mkdirs();
		File[] old = dir.listFiles();
		if (old != null)
			for (File f : old)
				if (f.isFile())
					f.delete();
	}

	/** The photo SettingActivity/SettingFragment saved (IMG_yyyyMMdd_HHmmss.jpg on external storage). */
	private static File savedPhoto() {
		File[] files = Environment.getExternalStorageDirectory().listFiles((d, n) -> n.matches("IMG_\\d{8}_\\d{6}\\.jpg"));
		return files == null || files.length == 0 ? null : files[0];
	}

	private static List<String> items(ListView list) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			out.add(String.valueOf(list.getAdapter().getItem(i)));
		return out;
	}

	private static void pick(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, list.getAdapter().getItemId(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void submitPassword(ResetPswActivity reset, String current, String fresh, String again) {
		type(reset, R.id.number, current);
		type(reset, R.id.name, fresh);
		type(reset, R.id.mailbox, again);
		click(reset, R.id.submit);
	}

	private static byte[] fetch(String address) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
		try (InputStream in = conn.getInputStream()) {
			assertEquals(200, conn.getResponseCode());
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toByteArray();
		} finally {
			conn.disconnect();
		}
	}

	private static Map<String, List<Map<String, String>>> seed() {
		try (InputStream in = MemberCenterTest.class.getResourceAsStream("/stubserver/seed.json")) {
			return new ObjectMapper().readValue(in, new TypeReference<Map<String, List<Map<String, String>>>>() {});
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static List<Map<String, String>> seedCourses() {
		return seed().get("courses");
	}
}
