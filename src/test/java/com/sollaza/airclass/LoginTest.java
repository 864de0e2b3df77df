/*
 * Drives LoginActivity, SignUpActivity with its province, city and department pickers,
 * SignUp_SuccessedActivity and Forget_passwordActivity by typing into fields and clicking buttons,
 * then reads the dialog message, the next started activity, the saved user info and
 * AriclassDataPersistence.loginUserInfo. Form checks are provoked one at a time, each bad field
 * being fixed before the next failure is set up, so each assertion can be met by just one check.
 * Answers that depend on SERVER are awaited with waitFor or waitForMessage rather than read at
 * once.
 */
package com.sollaza.airclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.sollaza.airclass.activity.DepartmentActivity;
import com.sollaza.airclass.activity.Forget_passwordActivity;
import com.sollaza.airclass.activity.LoginActivity;
import com.sollaza.airclass.activity.MainActivity;
import com.sollaza.airclass.activity.Province_City_Activity;
import com.sollaza.airclass.activity.SignUpActivity;
import com.sollaza.airclass.activity.SignUp_SuccessedActivity;
import com.sollaza.ariclass.http.AriclassDataPersistence;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Login, sign-up and forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AirclassTestBase {

	private static String clickFor(Activity activity, int id) {
		// Clearing the latest dialog first makes dialogMessage report a dialog shown by this
		// click, not one left from an earlier click.
		ShadowAlertDialog.reset();
		click(activity, id);
		return dialogMessage();
	}

	@Test
	public void loginSavesTheMemberAndCloses() {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.name, "13800000001");
		type(login, R.id.pwd, "123456");
		click(login, R.id.sign_in);
		// Finishing follows the login reply, so the test waits for it before reading what was
		// saved.
		waitFor(login::isFinishing);
		assertEquals("13800000001", userInfo().getString("tel", ""));
		assertEquals("123456", userInfo().getString("password", ""));
		assertEquals("1", userInfo().getString("id", ""));
		assertEquals("1", userInfo().getString("zhuxiaoorzhuce", ""));
		assertEquals("张三", AriclassDataPersistence.loginUserInfo.getName());
	}

	@Test
	public void loginChecksItsFieldsAndRefusesAWrongPassword() {
		LoginActivity login = start(LoginActivity.class);
		// The checks are met in order: empty account, empty password, then phone format, which
		// rejects the five digits "12345".
		assertEquals("登录账号不能为空！", clickFor(login, R.id.sign_in));
		type(login, R.id.name, "13800000001");
		assertEquals("登录密码不能为空！", clickFor(login, R.id.sign_in));
		// The password is filled before the account is made invalid, so only the format check can
		// fail.
		type(login, R.id.pwd, "wrong1");
		type(login, R.id.name, "12345");
		assertEquals("手机号码格式错误！", clickFor(login, R.id.sign_in));
		type(login, R.id.name, "13800000001");
		// A well-formed number with a wrong password reaches SERVER; the refusal arrives later,
		// the screen stays open and nothing is saved.
		clickFor(login, R.id.sign_in);
		waitForMessage("账号或密码错误！");
		assertFalse(login.isFinishing());
		assertEquals("", userInfo().getString("id", ""));
		assertNull(AriclassDataPersistence.loginUserInfo);

		// The registration and password buttons open sign-up and forgotten password.
		click(login, R.id.registration);
		assertEquals(SignUpActivity.class.getName(), nextStarted(login).getComponent().getClassName());
		click(login, R.id.password);
		assertEquals(Forget_passwordActivity.class.getName(), nextStarted(login).getComponent().getClassName());
	}

	/** Picks row `position` of the picker list that `field` of the sign-up form opens. */
	private static void pick(SignUpActivity signUp, int field, Class<? extends Activity> picker, int position) {
		click(signUp, field);
		Activity activity = start(picker, nextStarted(signUp));
		ListView list = (ListView) activity.findViewById(R.id.list);
		// The picker fills its list from a reply, so wait until the wanted row exists; the picker
		// must finish once a row is clicked.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
		shadowOf(list).performItemClick(position);
		assertTrue(activity.isFinishing());
	}

	/**
	 * Fills every sign-up field with values that pass the form checks; the province is picked
	 * before the city, and rows 2 and then 0 give 广东 and 广州 as the test below expects.
	 */
	private static SignUpActivity fillSignUp(String tel) {
		SignUpActivity signUp = start(SignUpActivity.class);
		type(signUp, R.id.number, tel);
		type(signUp, R.id.pwd, "secret1");
		type(signUp, R.id.confirmation_pwd, "secret1");
		type(signUp, R.id.name, "王五");
		type(signUp, R.id.mailbox, "wangwu@example.com");
		type(signUp, R.id.hospital, "广州医院");
		type(signUp, R.id.position, "住院医师");
		pick(signUp, R.id.province, Province_City_Activity.class, 2);
		pick(signUp, R.id.city, Province_City_Activity.class, 0);
		pick(signUp, R.id.department, DepartmentActivity.class, 0);
		return signUp;
	}

	@Test
	public void signUpRegistersThenLogsInAndOpensMainScreen() {
		// A number not yet registered.
		SignUpActivity signUp = fillSignUp("13900000009");
		assertEquals("广东", text(signUp, R.id.province));
		assertEquals("广州", text(signUp, R.id.city));
		assertFalse(text(signUp, R.id.department).isEmpty());
		click(signUp, R.id.submit);
		// A one-slot array lets the lambda keep the intent it polled for, since a lambda cannot
		// assign a local variable.
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = nextStarted(signUp)) != null);
		assertEquals("13900000009", userInfo().getString("tel", ""));

		SignUp_SuccessedActivity done = start(SignUp_SuccessedActivity.class, next[0]);
		// The success screen's button logs the new member in, finishes and opens the main screen;
		// loginUserInfo then holds the sign-up details and its id matches the saved one.
		click(done, R.id.succedssed);
		waitFor(done::isFinishing);
		assertEquals(MainActivity.class.getName(), nextStarted(done).getComponent().getClassName());
		assertEquals("王五", AriclassDataPersistence.loginUserInfo.getName());
		assertEquals("广东", AriclassDataPersistence.loginUserInfo.getProvince());
		assertEquals(AriclassDataPersistence.loginUserInfo.getId(), userInfo().getString("id", ""));
	}

	@Test
	public void signUpChecksItsFormAndRefusesATakenNumber() {
		// An already registered number, so once the local checks pass SERVER refuses it.
		SignUpActivity signUp = fillSignUp("13800000001");
		// Each failure is undone before the next is set up: a mismatched confirmation, a
		// five-character password, a mail address without @, then a seven-digit number.
		type(signUp, R.id.confirmation_pwd, "secret2");
		assertEquals("两次密码输入的密码不一致！", clickFor(signUp, R.id.submit));
		type(signUp, R.id.pwd, "12345");
		type(signUp, R.id.confirmation_pwd, "12345");
		assertEquals("密码位数不能小于6位！", clickFor(signUp, R.id.submit));
		type(signUp, R.id.pwd, "secret1");
		type(signUp, R.id.confirmation_pwd, "secret1");
		type(signUp, R.id.mailbox, "not-a-mail");
		assertEquals("邮箱格式不正确!", clickFor(signUp, R.id.submit));
		type(signUp, R.id.mailbox, "wangwu@example.com");
		type(signUp, R.id.number, "1380000");
		assertEquals("手机号码格式错误！", clickFor(signUp, R.id.submit));
		type(signUp, R.id.number, "13800000001");
		clickFor(signUp, R.id.submit);
		waitForMessage("该手机号码已注册！");
		// The refused sign-up starts no next screen.
		assertNull(nextStarted(signUp));
	}

	@Test
	public void forgotPasswordChecksTheNumberAndAnswersKnownAndUnknown() {
		Forget_passwordActivity forget = start(Forget_passwordActivity.class);
		// Empty and malformed numbers are refused on the screen; the last three answers are
		// awaited, the known number getting the mail-sent message and both other numbers the
		// unknown-account message.
		assertEquals("登录账号不能为空!", clickFor(forget, R.id.succedssed));
		type(forget, R.id.tel, "123");
		assertEquals("登录账号格式错误！", clickFor(forget, R.id.succedssed));
		type(forget, R.id.tel, "13800000001");
		clickFor(forget, R.id.succedssed);
		waitForMessage("已经将密码发送至您注册时的邮箱账号,请注意查收!");
		type(forget, R.id.tel, "13800000099");
		clickFor(forget, R.id.succedssed);
		waitForMessage("该账号不存在,请重新输入!");
		type(forget, R.id.tel, "18200000001");
		clickFor(forget, R.id.succedssed);
		waitForMessage("该账号不存在,请重新输入!");
	}
}
