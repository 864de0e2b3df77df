/*
 * Covers the member centre both as SettingActivity and as SettingFragment inside the main screen,
 * together with MyPointActivity, MeDetailActivity with its pickers, and ResetPswActivity. Most
 * tests log in the member TEL/PWD, act on the views, then compare the views, the saved user info
 * and the member map SERVER keeps. The helpers at the end work the course list by row, where
 * positions 0 and 1 are the refresh and member headers and the last is the load-more footer,
 * answer activities started for a result one at a time in the order they were started, and poll
 * server-side effects with waitFor.
 */
package com.sollaza.airclass;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollaza.airclass.activity.CourseDetailActivity;
import com.sollaza.airclass.activity.DepartmentActivity;
import com.sollaza.airclass.activity.ExchangeGiftActivity;
import com.sollaza.airclass.activity.MainActivity;
import com.sollaza.airclass.activity.MeDetailActivity;
import com.sollaza.airclass.activity.MyPointActivity;
import com.sollaza.airclass.activity.MygiftActivity;
import com.sollaza.airclass.activity.Province_City_Activity;
import com.sollaza.airclass.activity.ResetPswActivity;
import com.sollaza.airclass.activity.SettingActivity;
import com.sollaza.airclass.push.PushDemoReceiver;
import com.sollaza.ariclass.fragment.LogninFragment;
import com.sollaza.ariclass.fragment.SettingFragment;
import com.sollaza.ariclass.http.AriclassDataPersistence;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Map;
import java.util.function.Supplier;

/** Member centre (activity and fragment), avatar, my points, details, password reset. */
@RunWith(RobolectricTestRunner.class)
public class MemberCenterTest extends AirclassTestBase {
	/**
	 * The member most tests log in as; its header shows 500 points and its id is "1", which also
	 * names its avatar uploads.
	 */
	private static final String TEL = "13800000001";
	private static final String PWD = "123456";

	// SettingActivity

	@Test
	public void memberCenterShowsTheMemberAndItsCourses() {
		login(TEL, PWD);
		SettingActivity center = start(SettingActivity.class);
		ListView list = (ListView) center.findViewById(R.id.list);
		// A page holds ten courses and a load more appends the next ten, so course 11 is the first
		// of page two.
		waitFor(() -> courseCount(list) == 10);
		View header = memberHeader(list);
		assertEquals("尊敬的张三,您好!", text(header, R.id.medetail_name));
		assertEquals("您的当前积分:500分", text(header, R.id.medetail_integral));

		assertEquals("高血压的规范化治疗", title(list, 1));
		loadMore(list);
		waitFor(() -> courseCount(list) == 20);
		assertEquals("院内感染控制", title(list, 11));
		clickRow(list, 16); // course 15
		Intent course = nextStarted(center);
		assertEquals(CourseDetailActivity.class.getName(), course.getComponent().getClassName());
		assertEquals("15", course.getStringExtra("id"));

		// Refreshing replaces the twenty loaded courses with a fresh first page of ten.
		pullToRefresh(list);
		waitFor(() -> courseCount(list) == 10);
		loadMore(list); // the refresh starts the pages over
		waitFor(() -> courseCount(list) == 20);

		// The header's four buttons and the screen each one opens, matched by index.
		int[] buttons = { R.id.myexchange, R.id.medetail, R.id.present, R.id.exchange };
		Class<?>[] screens = { MyPointActivity.class, MeDetailActivity.class, MygiftActivity.class, ExchangeGiftActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			header.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), nextStarted(center).getComponent().getClassName());
		}
	}

	@Test
	public void aFailedLoadMoreStopsItsIndicator() {
		login(TEL, PWD);
		ListView list = (ListView) start(SettingActivity.class).findViewById(R.id.list);
		waitFor(() -> courseCount(list) == 10);
		// With the courses reply failing, load more shows the timeout message and must hide its
		// progress bar again rather than leave it spinning.
		SERVER.fault("courses", null);
		loadMore(list);
		waitForMessage("数据请求超时,请检查您的当前网络！");
		// The footer is the adapter's last row.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		assertEquals(View.INVISIBLE, footer.findViewById(R.id.xlistview_footer_progressbar).getVisibility());
	}

	@Test
	public void logoutIsConfirmedAndForgetsTheMember() {
		// A known client id lets the test see that logout clears it on SERVER while cancelling
		// keeps it.
		PushDemoReceiver.cid = "cid-of-this-phone";
		login(TEL, PWD);
		SettingActivity center = start(SettingActivity.class);
		click(center, R.id.registration);
		// Cancelling the confirmation changes nothing: the screen stays, the id stays saved and
		// SERVER keeps the client id.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(center.isFinishing());
		assertEquals("1", userInfo().getString("id", ""));
		assertEquals("cid-of-this-phone", SERVER.member(TEL).get("clientId"));

		click(center, R.id.registration);
		assertEquals("您确定要注销当前用户么？", dialogMessage());
		confirm();
		waitFor(center::isFinishing);
		assertLoggedOut();
	}

	// SettingFragment

	@Test
	public void memberCenterInTheMainScreenAndLogout() {
		PushDemoReceiver.cid = "cid-of-this-phone";
		login(TEL, PWD);
		MainActivity main = start(MainActivity.class);
		// Here the list lives in the MEMBER fragment of the main screen.
		ListView list = (ListView) menu(main, MEMBER).getView().findViewById(R.id.list);
		waitFor(() -> courseCount(list) == 10);
		View header = memberHeader(list);
		assertEquals("尊敬的张三,您好!", text(header, R.id.medetail_name));
		assertEquals("您的当前积分:500分", text(header, R.id.medetail_integral));
		loadMore(list);
		waitFor(() -> courseCount(list) == 20);
		assertEquals("院内感染控制", title(list, 11));

		// In the main screen logout is reached through the header button, which shows the logout
		// label once logged in.
		MainActivity.button_in.performClick();
		idle();
		assertEquals("您确定要注销当前用户么？", dialogMessage());
		confirm();
		// After logout the container swaps back to the login form and the button reads login
		// again.
		waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.xxxRl) instanceof LogninFragment);
		assertEquals("登录", text(main, R.id.button_in));
		assertLoggedOut();
	}

	// Avatar

	@Test
	public void cameraAvatarIsSavedUploadedAndShownNextTime() throws Exception {
		login(TEL, PWD);
		SettingActivity center = start(SettingActivity.class);
		takePhotoAndCrop(center, memberHeader((ListView) center.findViewById(R.id.list)));
		// The camera picture is kept in external storage under a name of eight digits, an
		// underscore and six digits; exactly one such file must exist, and its bytes must equal
		// the first upload.
		File[] saved = Environment.getExternalStorageDirectory().listFiles((d, n) -> n.matches("IMG_\\d{8}_\\d{6}\\.jpg"));
		assertEquals(1, saved.length);
		assertArrayEquals(Files.readAllBytes(saved[0].toPath()), uploaded("avatars/1-1.jpg"));
		assertShownNextTime("avatars/1-1.jpg", () -> memberHeader((ListView) start(SettingActivity.class).findViewById(R.id.list)));
	}

	@Test
	public void galleryIsUploadedWhileCancelsChangeNothing() throws Exception {
		login(TEL, PWD);
		SettingActivity center = start(SettingActivity.class);
		View header = memberHeader((ListView) center.findViewById(R.id.list));

		// Cancelling the dialog starts nothing and a cancelled camera starts no crop, so SERVER's
		// avatar stays empty and the later gallery pick is still the first upload, 1-1.
		pictureDialog(header, R.id.cancle);
		assertNull(shadowOf(center).getNextStartedActivityForResult());
		pictureDialog(header, R.id.take_picture);
		answer(center, Activity.RESULT_CANCELED, null);
		assertNull("no crop", shadowOf(center).getNextStartedActivityForResult());
		assertEquals("", SERVER.member(TEL).get("avatar"));

		assertArrayEquals(pickFromGallery(center, header), uploaded("avatars/1-1.jpg"));
	}

	@Test
	public void avatarFromTheMainScreenFragment() throws Exception {
		login(TEL, PWD);
		MainActivity main = start(MainActivity.class);
		View header = memberHeader((ListView) menu(main, MEMBER).getView().findViewById(R.id.list));
		// Uploads of one member are numbered in order within a test: the camera gives 1-1 and the
		// gallery 1-2, and the later one is what shows next time.
		takePhotoAndCrop(main, header);
		uploaded("avatars/1-1.jpg");
		assertArrayEquals(pickFromGallery(main, header), uploaded("avatars/1-2.jpg"));
		assertShownNextTime("avatars/1-2.jpg", () -> memberHeader((ListView) menu(main, MEMBER).getView().findViewById(R.id.list)));
	}

	/** A gallery that hands back the picked picture's address: that picture is cropped and uploaded. */
	@Test
	public void galleryPictureGivenByAddressIsCroppedAndUploaded() throws Exception {
		login(TEL, PWD);
		SettingActivity center = start(SettingActivity.class);
		MainActivity main = start(MainActivity.class);
		// The address the gallery hands back; the crop request must carry it as its data.
		Uri picked = Uri.parse("content://media/external/images/media/7");
		int uploads = 0;
		for (Activity host : new Activity[] { center, main }) {
			View header = memberHeader((ListView) (host == center ? center.findViewById(R.id.list)
					: menu(main, MEMBER).getView().findViewById(R.id.list)));
			pictureDialog(header, R.id.all_picture);
			// This answers the gallery request; the next answer goes to the crop request started
			// from it and checks that request's data.
			answer(host, Activity.RESULT_OK, new Intent().setData(picked));
			Bitmap photo = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
			assertEquals(picked, answer(host, Activity.RESULT_OK, new Intent().putExtra("data", photo)).getData());
			assertSame(photo, shown(header));
			// The center's upload is 1-1 and the main screen's 1-2, since uploads is incremented
			// before it is used.
			uploaded("avatars/1-" + ++uploads + ".jpg");
		}
	}

	// MyPointActivity

	@Test
	public void myPointsShowsGradeAndPoints() {
		// A second member, with grade 3 and 800 points.
		login("13800000002", "654321");
		MyPointActivity points = start(MyPointActivity.class);
		// The \s* allows spacing between the number and its unit.
		assertTrue(text(points, R.id.classs).matches("您的会员等级：3\\s*级"));
		assertTrue(text(points, R.id.integral).matches("您的当前积分：800\\s*分"));
	}

	// MeDetailActivity

	@Test
	public void detailsArePickedSavedAndTheLoginInfoRefreshed() {
		login(TEL, PWD);
		MeDetailActivity detail = start(MeDetailActivity.class);
		// The details load from SERVER, and the name field stays empty until they arrive.
		waitFor(() -> !text(detail, R.id.name).isEmpty());
		assertEquals("心内科", text(detail, R.id.department));

		// Rows 2, 1 and 2 of the pickers give 广东, 深圳 and 呼吸科; the city list follows the province
		// picked just before.
		pickFrom(detail, R.id.province, Province_City_Activity.class, 2);
		assertEquals("广东", text(detail, R.id.province));
		pickFrom(detail, R.id.city, Province_City_Activity.class, 1);
		assertEquals("深圳", text(detail, R.id.city));
		pickFrom(detail, R.id.department, DepartmentActivity.class, 2);
		assertEquals("呼吸科", text(detail, R.id.department));
		type(detail, R.id.name, "张三丰");
		click(detail, R.id.submit);
		waitForMessage("个人信息修改成功!");

		// SERVER keeps the department under "departments"; loginUserInfo is refreshed after the
		// save, so it is polled.
		Map<String, String> saved = SERVER.member(TEL);
		assertEquals("张三丰", saved.get("name"));
		assertEquals("广东", saved.get("province"));
		assertEquals("深圳", saved.get("city"));
		assertEquals("呼吸科", saved.get("departments"));
		waitFor(() -> "张三丰".equals(AriclassDataPersistence.loginUserInfo.getName()));
		assertEquals("深圳", AriclassDataPersistence.loginUserInfo.getCity());
	}

	@Test
	public void formChecksAndTheCityPickerWithoutAProvince() {
		login(TEL, PWD);
		MeDetailActivity detail = start(MeDetailActivity.class);
		waitFor(() -> !text(detail, R.id.name).isEmpty());
		// A snapshot of the member, so the end of the test can show that no invalid form was sent.
		Map<String, String> before = SERVER.member(TEL);
		int[] fields = { R.id.name, R.id.mailbox, R.id.province, R.id.city, R.id.hospital, R.id.department, R.id.position };
		String[] messages = { "姓名不能为空!", "邮箱地址不能为空!", "省份名称不能为空!", "城市名称不能为空!", "医院名称不能为空!",
				"科室名称不能为空!", "职务名称不能为空!" };
		for (int i = 0; i < fields.length; i++) {
			// Each field is blanked alone, must raise its own message, and is then restored so the
			// next round starts from a valid form.
			String kept = text(detail, fields[i]);
			type(detail, fields[i], "");
			click(detail, R.id.submit);
			assertEquals(messages[i], dialogMessage());
			confirm();
			type(detail, fields[i], kept);
		}
		// An address whose domain has no dot is refused as malformed.
		type(detail, R.id.mailbox, "zhangsan@example");
		click(detail, R.id.submit);
		assertEquals("邮箱格式不正确!", dialogMessage());
		confirm();
		// Running the looper 200 ms more gives any request these checks let through time to reach
		// SERVER before the map is compared with the snapshot.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals("nothing was sent", before, SERVER.member(TEL));

		// with no province picked the city list falls back to province_id 1
		pickFrom(detail, R.id.city, Province_City_Activity.class, 0);
		assertEquals("黄浦区", text(detail, R.id.city));
	}

	@Test
	public void aBadDepartmentReplyIsToldNotACrash() {
		// A reply the department screen cannot read, the body "oops", must end in the timeout
		// message.
		SERVER.fault("departments", "oops");
		start(DepartmentActivity.class);
		waitForMessage("数据请求超时,请检查您的当前网络！");
	}

	// ResetPswActivity

	@Test
	public void resetPasswordChecksAndWrongCurrentPassword() {
		login(TEL, PWD);
		ResetPswActivity reset = start(ResetPswActivity.class);
		// Each case is the current, new and repeated password plus the expected message: empty
		// current, empty new, empty repeat, five characters, mismatch.
		String[][] cases = { { "", "abcdefg", "abcdefg", "账号密码不能为空!" }, { PWD, "", "abcdefg", "新密码不能为空!" },
				{ PWD, "abcdefg", "", "新密码不能为空!" }, { PWD, "abc12", "abc12", "新密码位数不能小于6位！" },
				{ PWD, "abcdefg", "abcdefh", "两次密码输入的密码不一致！" } };
		for (String[] c : cases) {
			submitPassword(reset, c[0], c[1], c[2]);
			assertEquals(c[3], dialogMessage());
			confirm();
		}
		// A wrong current password passes every local check, is refused by SERVER, and leaves both
		// the screen and the stored password unchanged.
		submitPassword(reset, "wrong-password", "abcdefg", "abcdefg");
		waitForMessage("账号密码错误!");
		confirm();
		assertFalse(reset.isFinishing());
		assertEquals(PWD, SERVER.member(TEL).get("password"));
	}

	@Test
	public void passwordIsChangedAndTheNewOneLogsIn() {
		login(TEL, PWD);
		MeDetailActivity detail = start(MeDetailActivity.class);
		// The confirmation password field of the details screen opens the reset screen.
		click(detail, R.id.confirmation_pwd);
		ResetPswActivity reset = start(ResetPswActivity.class, nextStarted(detail));
		submitPassword(reset, PWD, "newpass88", "newpass88");
		waitForMessage("密码重置成功！");
		assertEquals("newpass88", SERVER.member(TEL).get("password"));
		confirm();
		// The screen finishes once its success message is confirmed.
		assertTrue(reset.isFinishing());

		// Clearing the login info first means only the login with the new password can fill it
		// again.
		AriclassDataPersistence.loginUserInfo = null;
		login(TEL, "newpass88");
		assertEquals("张三", AriclassDataPersistence.loginUserInfo.getName());
	}

	@Test
	public void resetPasswordTellsAnErrorStatus() {
		login(TEL, PWD);
		// A reply with status "500" ends in the reset-failed message.
		SERVER.fault("password", "{\"status\":\"500\"}");
		submitPassword(start(ResetPswActivity.class), PWD, "abcdefg", "abcdefg");
		waitForMessage("密码重置失败！");
	}

	// helpers

	private static void idle() {
		// Runs what is queued on the main looper, such as started activities, dialogs and posted
		// replies.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void assertLoggedOut() {
		// The null defaults make a missing key fail: logout must write an empty id, zhuxiaoorzhuce
		// "6" and an empty client id on SERVER.
		assertEquals("", userInfo().getString("id", null));
		assertEquals("6", userInfo().getString("zhuxiaoorzhuce", null));
		assertEquals("", SERVER.member(TEL).get("clientId"));
	}

	/** The member header: the list's second header row (after the pull-to-refresh header). */
	private static View memberHeader(ListView list) {
		// The list may not have its adapter yet, so wait for it before asking for a row.
		waitFor(() -> list.getAdapter() != null);
		return list.getAdapter().getView(1, null, list);
	}

	private static int courseCount(ListView list) {
		// Counts only courses, since the wrapped adapter leaves out the header and footer rows;
		// before the adapter is set the count is 0.
		return list.getAdapter() == null ? 0 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** The title in the row of the nth course, after the list's two header rows. */
	private static String title(ListView list, int course) {
		// Course n sits at row n + 1, so course 1 is row 2, the first after the headers.
		return text(list.getAdapter().getView(course + 1, null, list), R.id.title);
	}

	private static void clickRow(ListView list, int position) {
		// The row view and its id are passed as a real tap would pass them; assertTrue requires
		// that a click listener handled it, and idling then runs what the click queued.
		View row = list.getAdapter().getView(position, null, list);
		assertTrue(list.performItemClick(row, position, list.getAdapter().getItemId(position)));
		idle();
	}

	/** Clicks the list's "load more" footer. */
	private static void loadMore(ListView list) {
		// Clicking the footer's content view is what asks for the next page; idling runs the
		// request it queues.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		footer.findViewById(R.id.xlistview_footer_content).performClick();
		idle();
	}

	/** Taps the avatar and then one of the picture dialog's buttons, which closes the dialog. */
	private static void pictureDialog(View header, int button) {
		// R.id.toux is the avatar; idling after each click lets the dialog show and then close.
		header.findViewById(R.id.toux).performClick();
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.getWindow().getDecorView().findViewById(button).performClick();
		idle();
		assertFalse(dialog.isShowing());
	}

	/**
	 * Answers the screen the host last started for a result; the activity passes a fragment's
	 * request on to the fragment. Returns the request.
	 */
	private static Intent answer(Activity host, int resultCode, Intent data) {
		// Robolectric hands out started-for-result intents oldest first and removes each, so calls
		// must follow the order the host started them; receiveResult delivers the answer to the
		// host's onActivityResult.
		Intent request = shadowOf(host).getNextStartedActivityForResult().intent;
		shadowOf(host).receiveResult(request, resultCode, data);
		idle();
		return request;
	}

	private static void takePhotoAndCrop(Activity host, View header) {
		pictureDialog(header, R.id.take_picture);
		// The camera answers with no data, since it writes its picture to the EXTRA_OUTPUT
		// address; the crop must then be asked to crop that same address, and the bitmap it
		// returns in the "data" extra is shown as it is.
		Intent camera = answer(host, Activity.RESULT_OK, null);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Bitmap photo = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		photo.eraseColor(0xff840073);
		Intent crop = answer(host, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.getData());
		assertSame(photo, shown(header));
	}

	/** Picks a picture in the gallery, which leaves it in temp.jpg; returns its bytes. */
	private static byte[] pickFromGallery(Activity host, View header) throws IOException {
		pictureDialog(header, R.id.all_picture);
		// Files.copy fails if temp.jpg already exists, so this runs at most once per test; the
		// file is written before the gallery is answered, since the picked picture is read from
		// it.
		Path temp = new File(Environment.getExternalStorageDirectory(), "temp.jpg").toPath();
		Files.copy(MemberCenterTest.class.getResourceAsStream("/stubserver/files/gift1.png"), temp);
		// The gallery is answered with an empty intent, and its request must be
		// ACTION_GET_CONTENT.
		assertEquals(Intent.ACTION_GET_CONTENT, answer(host, Activity.RESULT_OK, new Intent()).getAction());
		assertEquals(38, shown(header).getHeight());
		return Files.readAllBytes(temp);
	}

	/** Waits until the server keeps this avatar; returns the uploaded file. */
	private static byte[] uploaded(String avatar) throws IOException {
		// Once SERVER's avatar field names this file, the file is read back from SERVER's files/
		// path.
		waitFor(() -> avatar.equals(SERVER.member(TEL).get("avatar")));
		try (InputStream in = new URL(SERVER.baseUrl() + "files/" + avatar).openStream()) {
			return in.readAllBytes();
		}
	}

	/** The next member centre asks the server for the avatar and shows the uploaded picture. */
	private static void assertShownNextTime(String avatar, Supplier<View> nextHeader) throws IOException {
		byte[] file = uploaded(avatar);
		// Decoding gives the uploaded picture's size, which the next header must show once it has
		// loaded.
		Bitmap picture = BitmapFactory.decodeByteArray(file, 0, file.length);
		// uploads are numbered afresh in every test, so clear what an earlier test left cached
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiskCache();
		// The header is built after the caches are cleared, so its picture has to come from
		// SERVER.
		View header = nextHeader.get();
		waitFor(() -> shown(header) != null && shown(header).getWidth() == picture.getWidth()
				&& shown(header).getHeight() == picture.getHeight());
	}

	/** The bitmap the avatar shows, null while it is still the layout's ic_launcher. */
	private static Bitmap shown(View header) {
		Drawable d = ((ImageView) header.findViewById(R.id.toux)).getDrawable();
		// Null also covers any drawable that is not a BitmapDrawable.
		return d instanceof BitmapDrawable && shadowOf(d).getCreatedFromResId() != R.drawable.ic_launcher
				? ((BitmapDrawable) d).getBitmap() : null;
	}

	/** Taps a field that opens a picker screen, starts that screen as the app does and picks a row. */
	private static void pickFrom(Activity detail, int field, Class<? extends Activity> picker, int row) {
		// Like LoginTest's pick, but the row is clicked through clickRow, which passes the row
		// view and checks that the click was handled.
		click(detail, field);
		Activity screen = start(picker, nextStarted(detail));
		ListView list = (ListView) screen.findViewById(R.id.list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > row);
		clickRow(list, row);
		assertTrue(screen.isFinishing());
	}

	private static void submitPassword(ResetPswActivity reset, String current, String fresh, String again) {
		// On the reset screen the number, name and mailbox ids hold the current, new and repeated
		// passwords.
		type(reset, R.id.number, current);
		type(reset, R.id.name, fresh);
		type(reset, R.id.mailbox, again);
		click(reset, R.id.submit);
	}
}
