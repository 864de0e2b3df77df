/*
 * Drives the gift and address screens end to end against the loopback server replacement from
 * AirclassTestBase. Each test logs a seed member in through the login screen, starts activities
 * with Robolectric and waits on the main looper for loopj's replies. Results are checked twice: on
 * screen, through rows rebuilt by each adapter, and on the server, through plain HTTP reads of the
 * same endpoints the app calls. Messages are found as the newest AlertDialog, so helpers reset
 * that record before an action to avoid matching an older dialog. Controllers are paused and
 * resumed by hand wherever the test expects a screen to reload when it comes back.
 */
package com.sollaza.airclass;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sollaza.airclass.activity.AddressActivity;
import com.sollaza.airclass.activity.ExchangeGiftActivity;
import com.sollaza.airclass.activity.ModifyActivity;
import com.sollaza.airclass.activity.MygiftActivity;
import com.sollaza.airclass.activity.NetworkActivity;
import com.sollaza.airclass.activity.SendGiftActivity;
import com.sollaza.airclass.bean.QueryBean;
import com.sollaza.ariclass.http.AriclassDataPersistence;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Redeeming gifts (ExchangeGiftActivity), my gifts (MygiftActivity),
 * asking for a gift to be sent (SendGiftActivity) and managing the delivery addresses
 * (AddressActivity, ModifyActivity), each driven as a logged-in seed member would.
 * <p>
 * Seed: member 1 (13800000001, grade 2, 500 points) has no addresses and no exchanges; member 2
 * (13800000002, grade 3, 800 points) has addresses 1 (default) and 2 and exchange 1 of gift 4 in
 * state "0". Gifts: 1 医学笔记本 (grade 1, 100 points), 2 平板电脑 (grade 1, 5000), 3 专家签名书
 * (grade 5, 50), 4 听诊器 (grade 2, 200).
 */
@RunWith(RobolectricTestRunner.class)
public class GiftsTest extends AirclassTestBase {
	/**
	 * Logins of seed members 1 and 2.
	 */
	private static final String TEL1 = "13800000001", PWD1 = "123456";
	private static final String TEL2 = "13800000002", PWD2 = "654321";
	/**
	 * The message shown after a send request is accepted.
	 */
	private static final String SENT = "申请成功！我们会尽快处理您的寄送申请，谢谢您对我们的支持。";

	// ---- ExchangeGiftActivity ----

	@Test
	public void redeemingAnAffordableGiftLowersThePoints() {
		login(TEL1, PWD1);
		ExchangeGiftActivity exchange = start(ExchangeGiftActivity.class);
		ListView list = exchange.findViewById(R.id.list);
		// The gift list fills asynchronously; count is -1 while no adapter is set, so waiting for
		// 4 also waits for the adapter.
		waitFor(() -> count(list) == 4);
		assertEquals(Arrays.asList("医学笔记本", "平板电脑", "专家签名书", "听诊器"), column(list, R.id.title));
		assertEquals(Arrays.asList("会员等级:1级", "会员等级:1级", "会员等级:5级", "会员等级:2级"), column(list, R.id.text_time));
		// The points text may carry whitespace before the unit, hence the regex.
		assertTrue(text(exchange, R.id.integral), text(exchange, R.id.integral).matches("您的当前积分：500\\s*分"));

		// Gift 1 needs grade 1 and 100 points; member 1 has grade 2 and 500, so it succeeds and
		// the server keeps 500 - 100 = 400.
		clickAndWaitForMessage(row(list, 0).findViewById(R.id.button), "兑换成功！");
		assertEquals("400", SERVER.member(TEL1).get("integral"));
		// the member is logged in again in the background to refresh the points shown elsewhere
		waitFor(() -> "400".equals(AriclassDataPersistence.loginUserInfo.getIntegral()));
		assertEquals("1", AriclassDataPersistence.loginUserInfo.getId());
		// The exchange is recorded for user 1 with gift id 1 in state "0", which my gifts shows as
		// ready to send.
		List<Map<String, Object>> mine = myGiftsOnServer("1");
		assertEquals(1, mine.size());
		assertEquals("1", mine.get(0).get("id"));
		assertEquals("0", mine.get(0).get("exchangesStatus"));
	}

	@Test
	public void giftsAboveTheGradeOrThePointsAreRefused() {
		login(TEL1, PWD1);
		ExchangeGiftActivity exchange = start(ExchangeGiftActivity.class);
		ListView list = exchange.findViewById(R.id.list);
		waitFor(() -> count(list) == 4);

		// Row 2 is gift 3: grade 5 is above member 1's grade 2, so it is refused although it costs
		// only 50.
		clickAndWaitForMessage(row(list, 2).findViewById(R.id.button), "等级不足！");
		// Row 1 is gift 2: grade 1 is enough, but 5000 points is more than 500.
		clickAndWaitForMessage(row(list, 1).findViewById(R.id.button), "积分不足！");
		// Neither refusal touches the points, on the server or in the stored login, and no
		// exchange is recorded.
		assertEquals("500", SERVER.member(TEL1).get("integral"));
		assertEquals("500", AriclassDataPersistence.loginUserInfo.getIntegral());
		assertTrue(myGiftsOnServer("1").isEmpty());
	}

	// ---- MygiftActivity ----

	@Test
	public void aRedeemedGiftShowsInMyGiftsReadyToSend() {
		login(TEL1, PWD1);
		MygiftActivity before = start(MygiftActivity.class);
		ListView beforeList = before.findViewById(R.id.list);
		// Member 1 starts with no exchanges; a count of 0 means the list has loaded empty.
		waitFor(() -> count(beforeList) == 0);

		ExchangeGiftActivity exchange = start(ExchangeGiftActivity.class);
		ListView list = exchange.findViewById(R.id.list);
		waitFor(() -> count(list) == 4);
		clickAndWaitForMessage(row(list, 0).findViewById(R.id.button), "兑换成功！");

		MygiftActivity mine = start(MygiftActivity.class);
		ListView gifts = mine.findViewById(R.id.list);
		waitFor(() -> count(gifts) == 1);
		View row = row(gifts, 0);
		assertEquals("医学笔记本", text(row, R.id.title));
		assertEquals("会员等级:1级", text(row, R.id.text_time));
		Button send = row.findViewById(R.id.button);
		assertEquals("寄送", send.getText().toString());
		// State "0" gives an enabled send button.
		assertTrue(send.isEnabled());

		send.performClick();
		// The intent carries the gift id and the exchange's own id, read back from the server
		// because the server assigns it.
		Intent intent = nextStarted(mine);
		assertEquals(SendGiftActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("1", intent.getStringExtra("id"));
		assertEquals(myGiftsOnServer("1").get(0).get("exchanges_id"), intent.getStringExtra("exchanges_id"));

		// nextStarted consumes intents in order; the send click's intent was taken above, so this
		// one comes from the ll row.
		click(mine, R.id.ll);
		assertEquals(AddressActivity.class.getName(), nextStarted(mine).getComponent().getClassName());
	}

	// ---- SendGiftActivity ----

	@Test
	public void applyingWithoutAChosenAddressIsRefused() {
		login(TEL2, PWD2);
		// A controller is kept, not just the activity, so openSendGift can pause my gifts while
		// the send screen is in front.
		ActivityController<MygiftActivity> mine = Robolectric.buildActivity(MygiftActivity.class).setup();
		SendGiftActivity send = openSendGift(mine);

		// No address has been chosen locally yet, although member 2 has a default on the server;
		// the refusal below shows a server default alone is not enough.
		assertEquals("", sendgiftPrefs());
		clickAndWaitForMessage(send.findViewById(R.id.lll), "请选择寄送地址！");
		// Refused: the screen stays open, points stay at 800 and exchange 1 stays in state "0".
		assertFalse(send.isFinishing());
		assertEquals("800", SERVER.member(TEL2).get("integral"));
		assertEquals("0", myGiftsOnServer("2").get(0).get("exchangesStatus"));
	}

	@Test
	public void choosingAnAddressAndApplyingSendsTheGift() {
		login(TEL2, PWD2);
		ActivityController<MygiftActivity> mine = Robolectric.buildActivity(MygiftActivity.class).setup();
		SendGiftActivity send = openSendGift(mine);
		ListView gift = send.findViewById(R.id.list);
		waitFor(() -> count(gift) == 1);
		assertEquals("听诊器", text(row(gift, 0), R.id.title));
		// The gift row shows the exchange time where the gift list showed the grade.
		assertEquals("兑换时间:2015-01-13 10:00", text(row(gift, 0), R.id.text_time));
		ListView addresses = send.findViewById(R.id.listview);
		// Member 2's two seed addresses in server order, the first marked as default.
		assertEquals(Arrays.asList("李四,13800000002", "李小四,13900000002"), column(addresses, R.id.title));
		assertEquals(Arrays.asList(true, false), defaults(addresses));

		// tapping the second address makes it the default, on the server and in the reloaded list
		doAndWaitForMessage(() -> addresses.performItemClick(row(addresses, 1), 1, 0), "设置默认地址成功！");
		// Dismisses the success message before the checks.
		confirm();
		// The chosen address id is stored locally under address_id.
		assertEquals("2", sendgiftPrefs());
		// On the server only the second address is now flagged, "0" then "1".
		assertEquals(Arrays.asList("0", "1"), serverDefaults("2"));
		// The list reloads asynchronously, so its marks are awaited.
		waitFor(() -> Arrays.asList(false, true).equals(defaults(addresses)));

		// Accepted now that an address is chosen; the screen finishes only once the message is
		// confirmed.
		clickAndWaitForMessage(send.findViewById(R.id.lll), SENT);
		assertFalse(send.isFinishing());
		confirm();
		assertTrue(send.isFinishing());
		// This send costs 10 points: 800 becomes 790.
		assertEquals("790", SERVER.member(TEL2).get("integral"));

		// back in my gifts, the gift has been applied for
		ListView gifts = mine.get().findViewById(R.id.list);
		// Resuming my gifts makes it reload; the row then shows the applied label, its button is
		// disabled, and the server state becomes "1".
		mine.resume();
		waitFor(() -> "已申请".equals(text(row(gifts, 0), R.id.button)));
		assertFalse(row(gifts, 0).findViewById(R.id.button).isEnabled());
		assertEquals("1", myGiftsOnServer("2").get(0).get("exchangesStatus"));
	}

	// ---- AddressActivity and ModifyActivity ----

	@Test
	public void addingAnAddressChecksEachFieldAndTheFirstBecomesTheDefault() {
		login(TEL1, PWD1);
		ActivityController<AddressActivity> addressController = Robolectric.buildActivity(AddressActivity.class).setup();
		AddressActivity address = addressController.get();
		ListView list = address.findViewById(R.id.list);
		// Member 1 starts with no addresses.
		waitFor(() -> count(list) == 0);
		assertEquals("寄送地址", text(address, R.id.tv_heard_title));

		click(address, R.id.ll);
		Intent intent = nextStarted(address);
		assertEquals(ModifyActivity.class.getName(), intent.getComponent().getClassName());
		QueryBean bean = (QueryBean) intent.getSerializableExtra("id");
		assertEquals("2", bean.getUser_id());
		// The list is paused while the form is in front, so a later resume makes it reload.
		addressController.pause();
		ModifyActivity modify = start(ModifyActivity.class, intent);
		assertEquals("添加地址", text(modify, R.id.tv_heard_title));
		assertEquals("添加", text(modify, R.id.modify));
		// Add mode starts with an empty form.
		assertEquals("", text(modify, R.id.recipients));

		// Each missing field is reported in form order: recipient, postcode, phone, then address;
		// a five-digit phone fails the format check before the address is checked.
		submitAndExpect(modify, "收件人姓名不能为空！");
		type(modify, R.id.recipients, "张三");
		submitAndExpect(modify, "邮编不能为空！");
		type(modify, R.id.code, "100730");
		submitAndExpect(modify, "联系方式不能为空！");
		type(modify, R.id.tel, "12345");
		submitAndExpect(modify, "手机号码格式错误！");
		type(modify, R.id.tel, "13800000001");
		submitAndExpect(modify, "寄送详细地址不能为空！");
		// No refused submit reaches the server.
		assertTrue(serverAddresses("1").isEmpty());
		type(modify, R.id.address, "北京市东城区帅府园1号");
		click(modify, R.id.modify);
		// With every field valid, the form saves and closes itself.
		waitFor(modify::isFinishing);

		List<Map<String, String>> stored = serverAddresses("1");
		assertEquals(1, stored.size());
		assertEquals("张三", stored.get(0).get("recipients"));
		assertEquals("100730", stored.get(0).get("code"));
		assertEquals("13800000001", stored.get(0).get("tel"));
		assertEquals("北京市东城区帅府园1号", stored.get(0).get("address"));

		// back on the list the single address is made the default by itself
		ShadowAlertDialog.reset();
		addressController.resume();
		waitForMessage("设置默认地址成功！");
		confirm();
		assertEquals(Arrays.asList("1"), serverDefaults("1"));
		// The new address's server id is also what is stored locally as the chosen address.
		assertEquals(stored.get(0).get("id"), sendgiftPrefs());
		waitFor(() -> Arrays.asList(true).equals(defaults(list)));
		// Rows show recipient and phone joined by a comma, the address below, and the postcode
		// with its label.
		assertEquals(Arrays.asList("张三,13800000001"), column(list, R.id.title));
		assertEquals(Arrays.asList("北京市东城区帅府园1号"), column(list, R.id.text_time));
		assertEquals(Arrays.asList("邮编：100730"), column(list, R.id.code));
	}

	@Test
	public void editingMakingDefaultAndDeletingAddresses() {
		login(TEL1, PWD1);
		ActivityController<AddressActivity> addressController = Robolectric.buildActivity(AddressActivity.class).setup();
		AddressActivity address = addressController.get();
		ListView list = address.findViewById(R.id.list);
		waitFor(() -> count(list) == 0);

		// two addresses; the first becomes the default while it is the only one
		addAddress(addressController, "张三", "100730", "13800000001", "北京市东城区帅府园1号");
		waitForMessage("设置默认地址成功！");
		confirm();
		// The first add raises the default message; it is confirmed before the second add.
		waitFor(() -> Arrays.asList(true).equals(defaults(list)));
		addAddress(addressController, "张小三", "100005", "15012345678", "北京市东城区东单北大街");
		waitFor(() -> count(list) == 2);
		assertEquals(Arrays.asList("张三,13800000001", "张小三,15012345678"), column(list, R.id.title));
		// The second address is not made the default, since the first one already is.
		assertEquals(Arrays.asList(true, false), defaults(list));
		List<Map<String, String>> stored = serverAddresses("1");
		// Ids come from the server in list order, because the server assigns them.
		String first = stored.get(0).get("id"), second = stored.get(1).get("id");

		// edit the second: its form comes pre-filled and "完成" saves it
		row(list, 1).findViewById(R.id.modify).performClick();
		// Lets the click's work finish before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = nextStarted(address);
		assertEquals(ModifyActivity.class.getName(), intent.getComponent().getClassName());
		QueryBean bean = (QueryBean) intent.getSerializableExtra("id");
		assertEquals("1", bean.getUser_id());
		// Edit mode carries the logged-in member and the id of the row being edited.
		assertEquals(second, bean.getId());
		addressController.pause();
		ModifyActivity modify = start(ModifyActivity.class, intent);
		assertEquals("修改地址", text(modify, R.id.tv_heard_title));
		assertEquals("完成", text(modify, R.id.modify));
		assertEquals("张小三", text(modify, R.id.recipients));
		assertEquals("100005", text(modify, R.id.code));
		assertEquals("15012345678", text(modify, R.id.tel));
		assertEquals("北京市东城区东单北大街", text(modify, R.id.address));
		type(modify, R.id.tel, "");
		// Edit mode applies the same field checks as add mode.
		submitAndExpect(modify, "联系方式不能为空！");
		type(modify, R.id.tel, "18612345678");
		type(modify, R.id.address, "北京市东城区东单北大街53号协和...");
		click(modify, R.id.modify);
		waitFor(modify::isFinishing);
		addressController.resume();
		// Saving, then resuming the list, reloads it with the new phone.
		waitFor(() -> column(list, R.id.title).contains("张小三,18612345678"));
		// addresses longer than 16 characters are cut
		assertEquals(Arrays.asList("北京市东城区帅府园1号", "北京市东城区东单北大街53号协和..."), column(list, R.id.text_time));
		// The edited address keeps its id and its place in the list.
		Map<String, String> edited = serverAddresses("1").get(1);
		assertEquals(second, edited.get("id"));
		assertEquals("18612345678", edited.get("tel"));
		assertEquals("北京市东城区东单北大街53号协和...", edited.get("address"));
		// Editing does not move the default mark.
		assertEquals(Arrays.asList(true, false), defaults(list));

		// a row click makes that address the default
		doAndWaitForMessage(() -> list.performItemClick(row(list, 1), 1, 0), "设置默认地址成功！");
		confirm();
		// A row click stores that address as the chosen one and flips the server flags to "0",
		// "1".
		assertEquals(second, sendgiftPrefs());
		assertEquals(Arrays.asList("0", "1"), serverDefaults("1"));
		waitFor(() -> Arrays.asList(false, true).equals(defaults(list)));

		// deleting asks first; cancelling keeps the address
		row(list, 0).findViewById(R.id.delete).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("确定要删除该地址么？", dialogMessage());
		// The negative button cancels; the server still has both addresses.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, serverAddresses("1").size());

		// confirmed, the first goes; the one left is (still) the default
		ShadowAlertDialog.reset();
		row(list, 0).findViewById(R.id.delete).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("确定要删除该地址么？", dialogMessage());
		confirm();
		waitFor(() -> count(list) == 1);
		// After the delete the list reloads to one row, and the reload again sets the lone address
		// as default, raising another message.
		waitForMessage("设置默认地址成功！");
		confirm();
		List<Map<String, String>> left = serverAddresses("1");
		assertEquals(1, left.size());
		assertEquals(second, left.get(0).get("id"));
		assertEquals(Arrays.asList("张小三,18612345678"), column(list, R.id.title));
		waitFor(() -> Arrays.asList(true).equals(defaults(list)));
		// The ids differ, so the single survivor being second proves the first one was the one
		// deleted.
		assertFalse(first.equals(second));

		// a new AddressActivity shows the same list
		AddressActivity again = start(AddressActivity.class);
		ListView againList = again.findViewById(R.id.list);
		// A fresh screen reads the same single address from the server.
		waitFor(() -> count(againList) == 1);
		assertEquals(Arrays.asList("张小三,18612345678"), column(againList, R.id.title));
	}

	@Test
	public void aRowViewHandedBackForAnotherAddressDeletesTheOneItShows() {
		login(TEL2, PWD2);
		AddressActivity address = start(AddressActivity.class);
		ListView list = address.findViewById(R.id.list);
		waitFor(() -> count(list) == 2);
		// Row 0's view is handed back as convertView for position 1, as ListView does when
		// recycling; the result must show address 2.
		View reused = list.getAdapter().getView(1, row(list, 0), list);
		assertEquals("李小四,13900000002", text(reused, R.id.title));

		// Deleting from the recycled view removes address 2, the one it shows, so the server keeps
		// only address 1.
		reused.findViewById(R.id.delete).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		confirm();
		waitFor(() -> count(list) == 1);
		List<Map<String, String>> left = serverAddresses("2");
		assertEquals(1, left.size());
		assertEquals("1", left.get(0).get("id"));
	}

	@Test
	public void anAddressListOpenedWithoutNetworkIsBuiltOnReturnOnline() {
		login(TEL2, PWD2);
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = manager.getActiveNetworkInfo();
		// With no active network, AddressActivity opens NetworkActivity instead of loading.
		shadowOf(manager).setActiveNetworkInfo(null);
		ActivityController<AddressActivity> addressController = Robolectric.buildActivity(AddressActivity.class).setup();
		assertEquals(NetworkActivity.class.getName(), nextStarted(addressController.get()).getComponent().getClassName());
		// Pausing, restoring the network and resuming stands for the return from the network
		// screen; the list then loads both of member 2's addresses.
		addressController.pause();
		shadowOf(manager).setActiveNetworkInfo(online);
		addressController.resume();
		ListView list = addressController.get().findViewById(R.id.list);
		waitFor(() -> count(list) == 2);
		assertEquals("寄送地址", text(addressController.get(), R.id.tv_heard_title));
	}

	// ---- helpers ----

	/**
	 * Presses the first gift's send button in my gifts and opens the SendGiftActivity it asks for,
	 * pausing my gifts meanwhile, and waits for its addresses.
	 */
	private static SendGiftActivity openSendGift(ActivityController<MygiftActivity> mine) {
		ListView gifts = mine.get().findViewById(R.id.list);
		waitFor(() -> count(gifts) == 1);
		row(gifts, 0).findViewById(R.id.button).performClick();
		Intent intent = nextStarted(mine.get());
		assertEquals(SendGiftActivity.class.getName(), intent.getComponent().getClassName());
		// Paused as Android would pause an activity covered by a new one.
		mine.pause();
		SendGiftActivity send = start(SendGiftActivity.class, intent);
		// Waiting for two addresses ties this helper to member 2's seed data.
		waitFor(() -> count(send.findViewById(R.id.listview)) == 2);
		return send;
	}

	/** Adds an address through the AddressActivity's add row and ModifyActivity, then resumes the list. */
	private static void addAddress(ActivityController<AddressActivity> addressController, String recipients, String code,
			String tel, String where) {
		AddressActivity address = addressController.get();
		click(address, R.id.ll);
		Intent intent = nextStarted(address);
		// The list is paused while the form is in front, so the resume below makes it reload.
		addressController.pause();
		ModifyActivity modify = start(ModifyActivity.class, intent);
		type(modify, R.id.recipients, recipients);
		type(modify, R.id.code, code);
		type(modify, R.id.tel, tel);
		type(modify, R.id.address, where);
		click(modify, R.id.modify);
		waitFor(modify::isFinishing);
		// Forgets earlier dialogs before resuming, so a caller's waitForMessage sees only dialogs
		// raised by the reload.
		ShadowAlertDialog.reset();
		addressController.resume();
	}

	/**
	 * For a refused submit: the message shows, the form stays open, and confirming clears the
	 * dialog before the next try.
	 */
	private static void submitAndExpect(ModifyActivity modify, String message) {
		clickAndWaitForMessage(modify.findViewById(R.id.modify), message);
		assertFalse(modify.isFinishing());
		confirm();
	}

	private static void clickAndWaitForMessage(View view, String message) {
		doAndWaitForMessage(view::performClick, message);
	}

	/** Forgets earlier dialogs, does the action and waits for a new dialog with this message. */
	private static void doAndWaitForMessage(Runnable action, String message) {
		ShadowAlertDialog.reset();
		action.run();
		waitForMessage(message);
	}

	private static int count(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// -1 when no adapter is set, so waiting for 0 means a loaded, empty list rather than no
		// list yet.
		return adapter == null ? -1 : adapter.getCount();
	}

	/**
	 * The text of one view in each row, with rows rebuilt by the adapter, in list order.
	 */
	private static List<String> column(ListView list, int id) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < count(list); i++)
			out.add(text(row(list, i), id));
		return out;
	}

	/** For each address row, whether it shows the default mark. */
	private static List<Boolean> defaults(ListView list) {
		List<Boolean> out = new ArrayList<>();
		for (int i = 0; i < count(list); i++)
			out.add(row(list, i).findViewById(R.id.icon).getVisibility() == View.VISIBLE);
		return out;
	}

	private static String sendgiftPrefs() {
		// "" when no address has been chosen.
		return RuntimeEnvironment.getApplication().getSharedPreferences("Sendgift", Activity.MODE_PRIVATE)
				.getString("address_id", "");
	}

	// ---- the server's side, read over HTTP as the app does ----

	private static Map<String, Object> serverGet(String path) {
		try {
			// GETs a path under the server base and parses the JSON object body with Jackson; any
			// I/O failure becomes an IllegalStateException, so the test fails at the call.
			HttpURLConnection c = (HttpURLConnection) new URL(SERVER.baseUrl() + path).openConnection();
			try (InputStream in = c.getInputStream()) {
				return new ObjectMapper().readValue(new String(in.readAllBytes(), UTF_8),
						new TypeReference<Map<String, Object>>() {});
			} finally {
				// Runs after the stream is closed, releasing the connection whether or not the
				// parse succeeded.
				c.disconnect();
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, String>> serverAddresses(String userId) {
		// The same endpoint the app reads addresses from; each address is a map of fields such as
		// id, tel and defaultad.
		return (List<Map<String, String>>) serverGet("addresses?user_id=" + userId).get("addreses");
	}

	/**
	 * defaultad for each address in server order: "1" for the default and "0" for the others, as
	 * the tests above expect.
	 */
	private static List<String> serverDefaults(String userId) {
		List<String> out = new ArrayList<>();
		for (Map<String, String> a : serverAddresses(userId))
			out.add(a.get("defaultad"));
		return out;
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> myGiftsOnServer(String userId) {
		// The exchanges recorded for a user, each with its gift id, its exchanges_id and its
		// exchangesStatus.
		return (List<Map<String, Object>>) serverGet("mygifts?user_id=" + userId).get("gifts");
	}
}
