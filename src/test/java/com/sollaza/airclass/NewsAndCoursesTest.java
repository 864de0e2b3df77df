/*
 * Drives the app's news, notification, course, schedule and settings screens under Robolectric
 * against a local test server, checking what a user sees and which screens each click starts. Each
 * test starts an activity or switches MainActivity's menu to a fragment, waits for the
 * asynchronous load with waitFor, then compares rows with records read from the seed.json
 * resource, so expected values follow that data rather than being copied into each test. Shared
 * walks (checkNewsList, checkNotifications, checkPage) let the activity and fragment variants run
 * the same assertions. Some tests change what the server returns mid-test through SERVER.fault.
 */
package com.sollaza.airclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sollaza.airclass.activity.ApageActivity;
import com.sollaza.airclass.activity.CourseDetailActivity;
import com.sollaza.airclass.activity.CourseScheduleActivity;
import com.sollaza.airclass.activity.LoginActivity;
import com.sollaza.airclass.activity.MainActivity;
import com.sollaza.airclass.activity.Member_CenterActivity;
import com.sollaza.airclass.activity.NewsActivity;
import com.sollaza.airclass.activity.NewsDetailActivity;
import com.sollaza.airclass.activity.NotificationActivity;
import com.sollaza.airclass.activity.NotificationDetailActivity;
import com.sollaza.airclass.activity.Online_courseActivity;
import com.sollaza.airclass.activity.OpinionActivity;
import com.sollaza.airclass.activity.ServiceActivity;
import com.sollaza.airclass.activity.WebviewActivity;
import com.sollaza.airclass.view.XListView;
import com.sollaza.airclass.view.XXXListView;
import com.sollaza.ariclass.fragment.NewsFragment;
import com.sollaza.ariclass.fragment.NotificationFragment;
import com.sollaza.ariclass.fragment.SysFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The news list and its detail (activity and fragment), the notifications with their read markers
 * (activity and fragment), a course's detail with the video link, the schedule, the system settings
 * fragment and its pages, and the two static screens. Everything runs against the server
 * replacement, as a user would use the screens.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsAndCoursesTest extends AirclassTestBase {

	/**
	 * Credentials for every test that calls login; the notification checks assume this login is
	 * the member queried as user_id 1.
	 */
	private static final String MEMBER_TEL = "13800000001";
	private static final String MEMBER_PASSWORD = "123456";

	// ---- news ----

	@Test
	public void newsActivityListsLoadsMoreRefreshesAndOpensDetail() {
		// The list fills asynchronously after start, so checkNewsList waits before reading any
		// row.
		NewsActivity news = start(NewsActivity.class);
		assertEquals("医学资讯", text(news, R.id.tv_heard_title));
		XListView list = (XListView) news.findViewById(R.id.listview);
		checkNewsList(news, list);
	}

	/** A failed load-more stops its indicator, so the user can load more again. */
	@Test
	public void newsActivityLoadMoreWorksAgainAfterAFailure() {
		NewsActivity news = start(NewsActivity.class);
		XListView list = (XListView) news.findViewById(R.id.listview);
		// The first page must be loaded before the fault, or the fault would hit the initial load
		// instead of load-more.
		waitFor(() -> rows(list) == 10);
		// From here the news request fails, which the screen reports with the timeout message
		// awaited below.
		SERVER.fault("news", null);
		View footer = list.findViewById(R.id.xlistview_footer_content);
		// This first load-more attempt fails; if the footer stayed in its loading state, the
		// second click would be ignored and the count would stay at 10.
		footer.performClick();
		waitForMessage("数据请求超时,请检查您的当前网络！");
		// Restores normal responses so the retry can succeed.
		SERVER.reset();
		footer.performClick();
		// Reaching 20 shows the retried load-more appended one page of 10 to the first page.
		waitFor(() -> rows(list) == 20);
	}

	@Test
	public void newsFragmentInMainListsLoadsMoreRefreshesAndOpensDetail() {
		// menu returns the fragment shown for the NEWS entry of MainActivity's menu.
		MainActivity main = start(MainActivity.class);
		Fragment fragment = menu(main, NEWS);
		assertTrue(fragment instanceof NewsFragment);
		assertEquals("医学资讯", text(main, R.id.tv_heard_title));
		// The fragment's list has id llistview, unlike the activity's listview, and is the
		// XXXListView subclass, which checkNewsList accepts as an XListView.
		XListView list = (XListView) fragment.getView().findViewById(R.id.llistview);
		assertTrue(list instanceof XXXListView);
		checkNewsList(main, list);
	}

	/** No news on the server: the fragment's loading prompt still closes. */
	@Test
	public void newsFragmentWithoutNewsClosesItsPrompt() {
		// An empty informations array makes the load succeed with zero rows, so only the prompt's
		// closing is checked.
		SERVER.fault("news", "{\"informations\":[]}");
		menu(start(MainActivity.class), NEWS);
		// The latest dialog is taken as the loading prompt the fragment opened for its request.
		Dialog prompt = ShadowDialog.getLatestDialog();
		waitFor(() -> !prompt.isShowing());
	}

	/** The news tab left before its request fails: the failure reaches no screen and breaks nothing. */
	@Test
	public void newsFragmentLeftBeforeItsRequestFails() {
		// The fault is set before start so the fragment's very first request fails.
		SERVER.fault("news", null);
		MainActivity main = start(MainActivity.class);
		ViewGroup entries = main.findViewById(R.id.layout_menu);
		// Raw clicks plus executePendingTransactions apply each tab change at once, with no
		// waiting in between, so the tab is left while its request is still outstanding.
		entries.getChildAt(NEWS).performClick();
		main.getSupportFragmentManager().executePendingTransactions();
		Dialog prompt = ShadowDialog.getLatestDialog();
		// Leaving for the system tab removes the news fragment; the test passes only if waiting
		// ends with the prompt closed and no exception thrown.
		entries.getChildAt(SYSTEM).performClick();
		main.getSupportFragmentManager().executePendingTransactions();
		waitFor(() -> !prompt.isShowing());
	}

	/** The whole news list walk, the same for the activity and the fragment. */
	private void checkNewsList(Activity host, XListView list) {
		// Sorted copy of the seed news; list position i + 1 (after the header) must match entry i.
		List<Map<String, String>> expected = newsNewestFirst();

		// the first 10 news, newest first, after the refresh header at position 0
		waitFor(() -> rows(list) == 10);
		// One header view, the pull-to-refresh header, so data row i sits at list position i + 1.
		assertEquals(1, list.getHeaderViewsCount());
		assertNotNull(row(list, 0).findViewById(R.id.xlistview_header_content));
		assertNewsRows(list, expected, 10);
		// Pins the newest entry and its shortened form, so a change to seed.json or to cut cannot
		// pass unnoticed.
		assertEquals("医学资讯第25期：高...", rowText(list, 1, R.id.title));
		// The time is shown exactly as the seed's addTime string, which is also the sort key.
		assertEquals("2015-01-26 13:00", rowText(list, 1, R.id.text_time));

		// a row opens that news' detail
		openNewsDetail(host, list, 3, expected.get(2));

		// load-more appends the next 10
		View footer = list.findViewById(R.id.xlistview_footer_content);
		assertNotNull("load-more footer", footer);
		// The footer must be visible for a user to reach load-more after the first page.
		assertEquals(View.VISIBLE, footer.getVisibility());
		footer.performClick();
		// 20 data rows: the second page of 10 is appended after the first.
		waitFor(() -> rows(list) == 20);
		assertNewsRows(list, expected, 20);
		// Position 20 is data row 19, the last of the second page.
		assertEquals("医学资讯第6期：抑郁...", rowText(list, 20, R.id.title));
		// a row from the second page opens the right news too
		openNewsDetail(host, list, 15, expected.get(14));

		// pull-to-refresh starts over with the first 10
		pullToRefresh(list);
		// Back to 10 rather than 20: a refresh replaces the rows instead of appending.
		waitFor(() -> rows(list) == 10);
		assertNewsRows(list, expected, 10);
		// Position 10 is the last row of the refreshed first page, expected index 9.
		openNewsDetail(host, list, 10, expected.get(9));

		// and load-more after the refresh again asks for the next 10, not more
		list.findViewById(R.id.xlistview_footer_content).performClick();
		// The rows must equal the first 20 again, so load-more after a refresh asks for the second
		// page rather than the third.
		waitFor(() -> rows(list) == 20);
		assertNewsRows(list, expected, 20);
	}

	/** Clicks the row at this list position and checks the detail screen it opens. */
	private void openNewsDetail(Activity host, XListView list, int position, Map<String, String> news) {
		// The position passed counts the header, so position 3 corresponds to expected index 2.
		list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
		// Runs queued main-thread work so the click's startActivity has happened before
		// nextStarted reads it.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = nextStarted(host);
		assertNotNull("a news row opens a screen", intent);
		// News rows open NotificationDetailActivity with the news id as a String extra, whereas
		// notification rows open NewsDetailActivity, as checkNotifications asserts.
		assertEquals(NotificationDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(news.get("id"), intent.getStringExtra("id"));

		NotificationDetailActivity detail = start(NotificationDetailActivity.class, intent);
		// The detail loads asynchronously; a non-empty title marks the data as arrived.
		waitFor(() -> text(detail, R.id.tilet).length() > 0);
		assertEquals("资讯详情", text(detail, R.id.tv_heard_title));
		assertEquals(news.get("title"), text(detail, R.id.tilet));
		assertEquals(news.get("addTime"), text(detail, R.id.time_text));

		// the HTML body is rendered off the main thread, pictures included
		TextView content = detail.findViewById(R.id.content);
		// The body is set later than the title, so it gets its own wait.
		waitFor(() -> content.getText().length() > 0);
		// The regex is greedy, so it drops everything through the last full-width colon:
		// "医学资讯第25期：X" gives "X", the topic the body is expected to mention.
		String topic = news.get("title").replaceAll("^.*：", "");
		String shown = content.getText().toString();
		assertTrue(shown, shown.contains("本期关注" + topic + "。"));
		assertTrue(shown, shown.contains("更多内容请关注空中课堂。"));
		// Tags left in the text would mean the HTML was shown raw instead of parsed.
		assertFalse("no markup left: " + shown, shown.contains("<p>") || shown.contains("<img"));
		assertTrue(content.getText() instanceof Spanned);
		Spanned spanned = (Spanned) content.getText();
		// Exactly one ImageSpan is expected per news body.
		ImageSpan[] images = spanned.getSpans(0, spanned.length(), ImageSpan.class);
		assertEquals(1, images.length);
		// The span's source is the server's files/ path plus the record's imgUrl, so the relative
		// image name is resolved against the base URL.
		assertEquals(SERVER.baseUrl() + "files/" + news.get("imgUrl"), images[0].getSource());
		Drawable picture = images[0].getDrawable();
		// A BitmapDrawable shows the picture was fetched and decoded rather than left as some
		// other drawable.
		assertTrue("the picture was fetched: " + picture, picture instanceof BitmapDrawable);
		// the stand-in's pictures are 64 x 38
		assertEquals(64, ((BitmapDrawable) picture).getBitmap().getWidth());
		assertEquals(38, ((BitmapDrawable) picture).getBitmap().getHeight());
		// sized to the screen width less 10dp, at 640:380
		assertTrue(picture.getBounds().width() > 0);
		// E.g. a bounds width of 640 px must give a height of 380 px, allowing 2 px for rounding.
		assertEquals(picture.getBounds().width() * 380 / 640f, picture.getBounds().height(), 2f);
	}

	/**
	 * Checks the first count data rows against expected entries, shifting by one for the header;
	 * count must not exceed expected.size().
	 */
	private void assertNewsRows(XListView list, List<Map<String, String>> expected, int count) {
		assertEquals(count, rows(list));
		for (int i = 0; i < count; i++) {
			Map<String, String> news = expected.get(i);
			assertEquals("row " + i, cut(news.get("title")), rowText(list, i + 1, R.id.title));
			assertEquals("row " + i, news.get("addTime"), rowText(list, i + 1, R.id.text_time));
		}
	}

	/** Titles longer than 10 characters are cut to 10 and followed by "...". */
	private static String cut(String title) {
		// E.g. a 14-character title becomes its first 10 characters plus "...", 13 in all; a title
		// of exactly 10 characters is kept whole.
		return title.length() > 10 ? title.substring(0, 10) + "..." : title;
	}

	/** The news of the seed, as the server lists them: newest first. */
	private static List<Map<String, String>> newsNewestFirst() {
		// Copies into an ArrayList so sort works whatever list type Jackson produced.
		List<Map<String, String>> news = new ArrayList<>(seed().get("news"));
		// Sorts by addTime as text, descending; this equals date order only because the yyyy-MM-dd
		// HH:mm form is fixed-width, and equal times keep seed order since List.sort is stable.
		news.sort(Comparator.comparing((Map<String, String> n) -> n.get("addTime")).reversed());
		return news;
	}

	// ---- notifications ----

	@Test
	public void notificationActivityMarksReadAndOpensDetail() {
		// Logs in first because the notification requests carry the member's user_id.
		login(MEMBER_TEL, MEMBER_PASSWORD);
		NotificationActivity screen = start(NotificationActivity.class);
		assertEquals("系统通知", text(screen, R.id.tv_heard_title));
		ListView list = screen.findViewById(R.id.listview);
		// The reopen lambda starts a fresh NotificationActivity, so the read state must come from
		// storage rather than the old screen's memory.
		checkNotifications(screen, list, () -> {
			NotificationActivity again = start(NotificationActivity.class);
			return new Screen(again, again.findViewById(R.id.listview));
		});
	}

	/** A notification that came after the screen loaded shows unread, and a click still opens its detail. */
	@Test
	public void notificationActivityClickAfterANewNotificationCame() {
		login(MEMBER_TEL, MEMBER_PASSWORD);
		NotificationActivity screen = start(NotificationActivity.class);
		ListView list = screen.findViewById(R.id.listview);
		// Waits for the three seeded rows before changing what the server returns.
		waitFor(() -> rows(list) == 3);
		// The server now lists four notifications with id 9 added last, so any reload after the
		// click returns the new one.
		SERVER.fault("notifications", "{\"informs\":[{\"id\":\"1\"},{\"id\":\"2\"},{\"id\":\"3\"},{\"id\":\"9\",\"title\":\"新通知\"}]}");
		// Position 1 is the second row; this list has no header.
		list.performItemClick(row(list, 1), 1, list.getItemIdAtPosition(1));
		waitFor(() -> nextStartedPeek(screen) != null);
		assertEquals(NewsDetailActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
		// Four rows: the click reloaded the list from the changed response.
		assertEquals(4, rows(list));
		// The clicked row, id 2, is read, and the newly added one at position 3 is unread.
		assertNotEquals(View.VISIBLE, row(list, 1).findViewById(R.id.imageview).getVisibility());
		assertEquals(View.VISIBLE, row(list, 3).findViewById(R.id.imageview).getVisibility());
	}

	@Test
	public void notificationFragmentInMainMarksReadAndOpensDetail() {
		login(MEMBER_TEL, MEMBER_PASSWORD);
		MainActivity main = start(MainActivity.class);
		// NOTIFICATIONS is the menu index of this tab.
		Fragment fragment = menu(main, NOTIFICATIONS);
		assertTrue(fragment instanceof NotificationFragment);
		assertEquals("系统通知", text(main, R.id.tv_heard_title));
		ListView list = fragment.getView().findViewById(R.id.listview);
		checkNotifications(main, list, () -> {
			// Selecting the tab again must build a new fragment, checked below, so its list is
			// loaded afresh rather than reused.
			Fragment again = menu(main, NOTIFICATIONS);
			assertTrue(again instanceof NotificationFragment);
			assertNotEquals(fragment, again);
			// The host stays main, where the fragment's started intents are recorded.
			return new Screen(main, again.getView().findViewById(R.id.listview));
		});
	}

	/** A notification that reached the server after the list was loaded, listed first: a click still opens the clicked one. */
	@Test
	public void notificationFragmentOpensDetailAfterANewNotificationArrived() throws Exception {
		login(MEMBER_TEL, MEMBER_PASSWORD);
		MainActivity main = start(MainActivity.class);
		ListView list = menu(main, NOTIFICATIONS).getView().findViewById(R.id.listview);
		waitFor(() -> rows(list) == 3);
		// Fetches the current response over HTTP so the new entry can be prepended to exactly what
		// the server would send.
		String now = new String(new URL(SERVER.baseUrl() + "notifications?user_id=1").openStream().readAllBytes(), StandardCharsets.UTF_8);
		// replaceFirst on the first "[" in the body, the start of its array, inserts id 9 as the
		// first element, ahead of ids 1, 2 and 3.
		SERVER.fault("notifications", now.replaceFirst("\\[", "[{\"id\":\"9\",\"title\":\"新\",\"sendTime\":\"2015-03-05 08:00\",\"content\":\"新通知\",\"imgUrl\":\"notice.png\"},"));
		// Position 1 showed id 2 when the list was drawn; in the changed response id 2 sits at
		// index 2.
		list.performItemClick(row(list, 1), 1, list.getItemIdAtPosition(1));
		waitFor(() -> nextStartedPeek(main) != null);
		// The extra is 2, not 1: it is a position, and the clicked notification has moved to index
		// 2 after the reload.
		assertEquals(2, nextStarted(main).getIntExtra("id", -1));
		assertEquals(4, rows(list));
		// The new notification now leads the list and is unread, while row 2, the clicked one, is
		// read.
		assertEquals("新通知", ((TextView) row(list, 0).findViewById(R.id.content)).getText().toString());
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.imageview).getVisibility());
		assertNotEquals(View.VISIBLE, row(list, 2).findViewById(R.id.imageview).getVisibility());
	}

	/**
	 * Pairs the activity that records started intents with the list to read, so reopening can
	 * yield either a new activity or a new fragment's list inside the same activity.
	 */
	private static final class Screen {
		final Activity host;
		final ListView list;

		Screen(Activity host, ListView list) {
			this.host = host;
			this.list = list;
		}
	}

	/**
	 * Supplies the reopened screen for checkNotifications; each caller decides how reopening
	 * works.
	 */
	private interface Reopen {
		Screen reopen();
	}

	/** Member 1's notifications: all unread at first; a click marks one read and opens its detail. */
	private void checkNotifications(Activity host, ListView list, Reopen reopen) {
		// Records with an empty userId count as well as those for user 1; every seed notification
		// must carry a userId field, or isEmpty throws NullPointerException.
		List<Map<String, String>> expected = new ArrayList<>();
		for (Map<String, String> n : seed().get("notifications")) {
			if (n.get("userId").isEmpty() || n.get("userId").equals("1")) {
				expected.add(n);
			}
		}
		// Pins the filtered ids so a seed.json change that alters member 1's list fails here
		// first.
		assertEquals(List.of("1", "2", "3"), expected.stream().map(n -> n.get("id")).toList());

		waitFor(() -> rows(list) == 3);
		// -1 matches no row index, so every row must show its unread marker.
		assertNotificationRows(list, expected, -1);

		// a click marks the second one read and opens its detail (the "id" extra is the position)
		list.performItemClick(row(list, 1), 1, list.getItemIdAtPosition(1));
		waitFor(() -> nextStartedPeek(host) != null);
		Intent intent = nextStarted(host);
		assertEquals(NewsDetailActivity.class.getName(), intent.getComponent().getClassName());
		// Row 1 gives extra 1 here; the test with a newly prepended notification gets 2 for the
		// same row, showing the extra follows the reloaded list.
		assertEquals(1, intent.getIntExtra("id", -1));
		// reloaded: the marker is gone
		assertEquals(3, rows(list));
		assertNotificationRows(list, expected, 1);

		// Started from the recorded intent so it receives the same position extra.
		NewsDetailActivity detail = start(NewsDetailActivity.class, intent);
		assertEquals("通知详情", text(detail, R.id.tv_heard_title));
		// These literals must match the record at position 1 of the member's list.
		assertEquals("新课程上线", text(detail, R.id.tilet));
		assertEquals("2015-03-02 09:00", text(detail, R.id.time_text));
		assertEquals("《医患沟通技巧》已上线，欢迎学习。", text(detail, R.id.content));

		// the read state is kept in the local database: still read after reopening the screen
		Screen again = reopen.reopen();
		// The reopened list loads asynchronously, so it is waited on again before reading rows.
		waitFor(() -> rows(again.list) == 3);
		assertNotificationRows(again.list, expected, 1);
	}

	/**
	 * Peeks without consuming, so waitFor can poll and the following nextStarted still returns the
	 * intent.
	 */
	private static Intent nextStartedPeek(Activity host) {
		return shadowOf(host).peekNextStartedActivity();
	}

	/**
	 * read is the only row index expected without a visible marker; pass -1 when none is read.
	 * Only visibility is compared, so GONE and INVISIBLE both count as read.
	 */
	private void assertNotificationRows(ListView list, List<Map<String, String>> expected, int read) {
		for (int i = 0; i < expected.size(); i++) {
			View row = row(list, i);
			// The title view holds sendTime, not the notification's title.
			assertEquals("row " + i, expected.get(i).get("sendTime"), ((TextView) row.findViewById(R.id.title)).getText().toString());
			assertEquals("row " + i, expected.get(i).get("content"), ((TextView) row.findViewById(R.id.content)).getText().toString());
			View marker = row.findViewById(R.id.imageview);
			if (i == read) {
				assertNotEquals("row " + i + " is read", View.VISIBLE, marker.getVisibility());
			} else {
				assertEquals("row " + i + " is unread", View.VISIBLE, marker.getVisibility());
			}
		}
	}

	// ---- course detail and schedule ----

	@Test
	public void courseDetailShowsTheCourseAndOpensScheduleAndLogin() {
		// Course 1 is opened logged out; startCourse returns once the title has loaded.
		CourseDetailActivity detail = startCourse("1");
		assertEquals("课程详情", text(detail, R.id.tv_heard_title));
		assertEquals("高血压的规范化治疗", text(detail, R.id.tilet));
		assertEquals("讲者:李明 主任医师", text(detail, R.id.name));
		assertEquals("课程时间:2015-02-02 10:00", text(detail, R.id.time_text));
		assertEquals("本课程讲解高血压的规范化治疗的要点，结合典型病例分析，适合临床一线医师学习。", text(detail, R.id.content));
		// The play control is visible without a login.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.play).getVisibility());

		// the schedule button
		assertEquals("课程表", text(detail, R.id.registration));
		// The schedule button starts CourseScheduleActivity regardless of login.
		click(detail, R.id.registration);
		Intent schedule = nextStarted(detail);
		assertEquals(CourseScheduleActivity.class.getName(), schedule.getComponent().getClassName());

		// the picture, logged out: the login screen
		click(detail, R.id.imageview);
		// Logged out, the picture leads to LoginActivity instead of the video.
		Intent login = nextStarted(detail);
		assertNotNull(login);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
	}

	@Test
	public void coursePictureOpensTheSignedVideoLinkWhenLoggedIn() throws Exception {
		login(MEMBER_TEL, MEMBER_PASSWORD);
		CourseDetailActivity detail = startCourse("3");
		assertEquals("冠心病介入治疗进展", text(detail, R.id.tilet));

		// Truncated to whole seconds because the link's timestamp has second precision: a click at
		// 12:00:00.700 yields t for 12:00:00, which must not count as earlier than before.
		long before = System.currentTimeMillis() / 1000 * 1000;
		click(detail, R.id.imageview);
		// after is left untruncated, so a timestamp in the same second still falls within the
		// range.
		long after = System.currentTimeMillis();
		Intent intent = nextStarted(detail);
		assertNotNull(intent);
		assertEquals(WebviewActivity.class.getName(), intent.getComponent().getClassName());
		String url = intent.getStringExtra("url");
		String videoLink = SERVER.baseUrl() + "video/3";
		// Expects the video link with name, the member's mobile, a 12-digit t and a 32-hex-digit
		// k; Pattern.quote keeps the link's dots and "?" literal.
		Matcher m = Pattern.compile(Pattern.quote(videoLink + "?name=%E5%BC%A0%E4%B8%89&mobile=13800000001&t=") + "(\\d{12})&k=([0-9a-f]{32})")
				.matcher(url);
		assertTrue(url, m.matches());
		String t = m.group(1);
		// Parsed in the JVM's default time zone; the range check holds only if the link was
		// formatted in that same zone.
		long when = new SimpleDateFormat("yyMMddHHmmss").parse(t).getTime();
		assertTrue(url, when >= before && when <= after);
		// k must be the lowercase hex MD5 of t followed by a fixed key string, recomputed here
		// with md5.
		assertEquals(md5(t + "YOUR_SIGN_KEY"), m.group(2));
		// The course title travels as the tilet extra and becomes the web page's heading.
		assertEquals("冠心病介入治疗进展", intent.getStringExtra("tilet"));

		WebviewActivity web = start(WebviewActivity.class, intent);
		assertEquals("冠心病介入治疗进展", text(web, R.id.tv_heard_title));
		WebView view = web.findViewById(R.id.webview);
		// The web view must load the signed URL unchanged.
		assertEquals(url, shadowOf(view).getLastLoadedUrl());
	}

	@Test
	public void courseScheduleListsTheSixRows() {
		CourseScheduleActivity schedule = start(CourseScheduleActivity.class);
		assertEquals("半年课程", text(schedule, R.id.tv_heard_title));
		ListView list = schedule.findViewById(R.id.listview);
		// The schedule is waited on by adapter presence rather than a row count.
		waitFor(() -> list.getAdapter() != null);
		List<Map<String, String>> expected = seed().get("schedule");
		// Guards the seed: the loop below reads exactly 6 rows.
		assertEquals(6, expected.size());
		assertEquals(6, rows(list));
		for (int i = 0; i < 6; i++) {
			View row = row(list, i);
			assertEquals(expected.get(i).get("CourseTime"), ((TextView) row.findViewById(R.id.title)).getText().toString());
			// Title and author rows gain fixed prefixes; the time is shown as is.
			assertEquals("讲题:" + expected.get(i).get("CourseTitle"), ((TextView) row.findViewById(R.id.content)).getText().toString());
			assertEquals("讲者:" + expected.get(i).get("CourseAuthor"), ((TextView) row.findViewById(R.id.zuozhe)).getText().toString());
		}
		// Pins the first row literally, so a reordered seed still fails here.
		assertEquals("2015-04-02 19:30", ((TextView) row(list, 0).findViewById(R.id.title)).getText().toString());
	}

	/**
	 * Passes the course id as a String extra and returns only after the title has loaded.
	 */
	private CourseDetailActivity startCourse(String id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseDetailActivity.class);
		intent.putExtra("id", id);
		CourseDetailActivity detail = start(CourseDetailActivity.class, intent);
		waitFor(() -> text(detail, R.id.tilet).length() > 0);
		return detail;
	}

	private static String md5(String text) throws Exception {
		// MD5 over the UTF-8 bytes gives a 16-byte digest.
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
		StringBuilder hex = new StringBuilder();
		for (byte b : digest) {
			// Each byte becomes two lowercase hex digits, high nibble first; masking with 0xf
			// drops sign extension, so byte -1 gives "ff".
			hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		// Always 32 characters with leading zeros kept, matching the regex's [0-9a-f]{32}.
		return hex.toString();
	}

	// ---- system settings ----

	@Test
	public void sysFragmentShowsVersionAndOpensItsPages() {
		MainActivity main = start(MainActivity.class);
		Fragment fragment = menu(main, SYSTEM);
		assertTrue(fragment instanceof SysFragment);
		assertEquals("系统设置", text(main, R.id.tv_heard_title));
		View view = fragment.getView();
		// The version text separates label and number with a tab.
		assertEquals("当前版本\t1.0", ((TextView) view.findViewById(R.id.system_version)).getText().toString());

		// Each settings entry must open its page, which shows its title and closes from the drawer
		// view.
		checkPage(main, view, R.id.system_version3, ApageActivity.class, "关于空中课堂");
		checkPage(main, view, R.id.system_version1, ServiceActivity.class, "服务条款");
		checkPage(main, view, R.id.system_version2, OpinionActivity.class, "意见反馈");
	}

	private static void checkPage(Activity host, View view, int id, Class<? extends Activity> page, String title) {
		view.findViewById(id).performClick();
		// Idles the main looper so the click's startActivity is recorded before nextStarted.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = nextStarted(host);
		assertNotNull(intent);
		assertEquals(page.getName(), intent.getComponent().getClassName());
		// Started separately because Robolectric only records a started intent without creating
		// the activity.
		Activity opened = start(page, intent);
		assertEquals(title, text(opened, R.id.tv_heard_title));
		assertFalse(opened.isFinishing());
		// Clicking the drawer view must finish the page.
		click(opened, R.id.drawer);
		assertTrue(page.getSimpleName() + " closes", opened.isFinishing());
	}

	// ---- static screens ----

	@Test
	public void onlineCourseAndMemberCenterOpen() {
		Online_courseActivity online = start(Online_courseActivity.class);
		assertEquals("在线课堂", text(online, R.id.tv_heard_title));
		assertEquals("课程表", text(online, R.id.registration));
		// Searches the whole view tree for the notice text rather than looking it up by id.
		assertTrue(shows(online.getWindow().getDecorView(), "在线课堂课程即将上线，敬请期待。"));
		click(online, R.id.drawer);
		assertTrue(online.isFinishing());

		Member_CenterActivity member = start(Member_CenterActivity.class);
		assertFalse(member.isFinishing());
		// The member centre is only checked to start and hold an XXXListView.
		assertTrue(member.findViewById(R.id.list) instanceof XXXListView);
	}

	// ---- helpers ----

	/** The list's data rows (without header and footer rows); 0 while it has no adapter. */
	private static int rows(ListView list) {
		// Returns 0 without an adapter so waitFor can poll before loading finishes.
		if (list.getAdapter() == null) {
			return 0;
		}
		// E.g. an adapter count of 12 with one header and one footer gives 10 rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static String rowText(ListView list, int position, int id) {
		// position is a list position, so headers count.
		return ((TextView) row(list, position).findViewById(id)).getText().toString();
	}

	/**
	 * Depth-first search for a TextView whose whole text equals text; partial matches do not
	 * count.
	 */
	private static boolean shows(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	private static Map<String, List<Map<String, String>>> seed() {
		// Reads and parses the seed afresh on each call; the leading slash makes the path absolute
		// on the classpath.
		try (InputStream in = NewsAndCoursesTest.class.getResourceAsStream("/stubserver/seed.json")) {
			// Maps each top-level key, such as news or notifications, to its list of records with
			// String values.
			return new ObjectMapper().readValue(in, new TypeReference<Map<String, List<Map<String, String>>>>() {});
		} catch (Exception e) {
			// Wraps any failure to read or parse, so callers need no throws clause.
			throw new IllegalStateException(e);
		}
	}
}
