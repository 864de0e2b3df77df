/*
 * Runs the home screen. On create it binds the header, wires the home tiles and builds the
 * slide-out menu, then shows MainFragment; when started with a "push_link" extra it also opens
 * that link in WebviewActivity. Login state is read on demand from the "id" entry of the private
 * "userInfo" preferences, so tiles, menu items and the header button send the user to login
 * screens while that entry is empty. Menu choices go through select and show, which swap the
 * fragment in xxxRl and keep the title, button text and tile panel in step.
 */
package com.sollaza.airclass.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.sollaza.airclass.R;
import com.sollaza.airclass.prompt.Prompt;
import com.sollaza.airclass.slidingmenu.ResideMenuItem;
import com.sollaza.ariclass.fragment.LogninFragment;
import com.sollaza.ariclass.fragment.MainFragment;
import com.sollaza.ariclass.fragment.NewsFragment;
import com.sollaza.ariclass.fragment.NotificationFragment;
import com.sollaza.ariclass.fragment.SettingFragment;
import com.sollaza.ariclass.fragment.SysFragment;
import com.sollaza.ariclass.http.AirclassJsonHttpResponseHandler;
import com.sollaza.ariclass.http.AriclassDataPersistence;
import com.sollaza.ariclass.http.httpUrl;
import com.sollaza.ariclass.pattern.MyApplication;
import com.sollaza.ariclass.pattern.SysApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面：首页磁贴、侧边菜单，菜单项把对应的碎片放进 xxxRl
 */
public class MainActivity extends FragmentActivity {
	/**
	 * Static, so code outside this class can change the header title and button; they point at the
	 * views of the most recently created instance.
	 */
	public static TextView tv_heard_title;
	public static Button button_in;
	SharedPreferences settings;
	SharedPreferences.Editor edit;
	private View inc_home;
	private LinearLayout layout_menu;
	private ResideMenuItem itemHome, itemNews, itemNotification, itemUser, itemSys;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_main);
		// Every login check below reads the "id" key from this preferences file, the same file
		// SignUpActivity writes to.
		settings = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		tv_heard_title = (TextView) findViewById(R.id.tv_heard_title);
		tv_heard_title.setTypeface(MyApplication.fontFace);
		button_in = (Button) findViewById(R.id.button_in);
		inc_home = findViewById(R.id.inc_home);
		layout_menu = (LinearLayout) findViewById(R.id.layout_menu);
		ImageButton drawer = (ImageButton) findViewById(R.id.drawer);
		drawer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The drawer button toggles the menu panel, and show hides it again whenever a
				// page is chosen.
				layout_menu.setVisibility(layout_menu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
		initTiles();
		initMenu();
		button_in.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isLogin()) {
					logout();
				} else {
					select(itemUser, new LogninFragment(), "会员登录");
				}
			}
		});
		// initMenu must have run first, because it is what assigns itemHome and the other item
		// fields used here and in the listeners.
		ResideMenuItem.setFiset(itemHome);
		show(new MainFragment(), "空中课堂");
		// 推送消息带来的链接
		String link = getIntent().getStringExtra("push_link");
		// This extra is set only when the activity is started from a push message; the web page
		// then opens on top of the home screen that is already set up.
		if (link != null) {
			Intent intent = new Intent(this, WebviewActivity.class);
			intent.putExtra("url", link);
			intent.putExtra("tilet", getString(R.string.app_name));
			startActivity(intent);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the label whenever the user returns from another screen, because the stored
		// "id" may have changed there.
		button_in.setText(isLogin() ? "注销用户" : "登录");
	}

	/** 在主界面按返回键退出应用 */
	@Override
	public void onBackPressed() {
		// Back on this screen does more than finish this activity: it calls SysApplication.exit,
		// the same object that every activity here registers with in onCreate.
		SysApplication.getInstance().exit();
	}

	private boolean isLogin() {
		// Logged in means a non-empty stored "id". A missing key falls back to the "" default, so
		// it reads as logged out.
		return !settings.getString("id", "").equals("");
	}

	private void initTiles() {
		tile(R.id.online_course, Online_courseActivity.class, false);
		tile(R.id.news, NewsActivity.class, false);
		tile(R.id.notifi, NotificationActivity.class, true);
		tile(R.id.usercenter, SettingActivity.class, true);
	}

	/** 磁贴打开对应页面；需要登录的页面在未登录时打开登录页 */
	private void tile(int id, final Class<?> target, final boolean needLogin) {
		findViewById(id).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// For example, tapping the notifi tile while "id" is "" opens LoginActivity
				// instead. The online_course and news tiles ignore login state.
				Class<?> page = needLogin && !isLogin() ? LoginActivity.class : target;
				startActivity(new Intent(MainActivity.this, page));
			}
		});
	}

	private void initMenu() {
		itemHome = menuItem(R.drawable.home, "首页");
		itemNews = menuItem(R.drawable.medicinenews, "医学资讯");
		itemNotification = menuItem(R.drawable.notice1, "系统通知");
		itemUser = menuItem(R.drawable.usercenter, "会员中心");
		itemSys = menuItem(R.drawable.sys1, "系统设置");
		itemHome.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				select(itemHome, new MainFragment(), "空中课堂");
			}
		});
		itemNews.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				select(itemNews, new NewsFragment(), "医学资讯");
			}
		});
		itemNotification.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Notifications and the member centre follow the same rule: without a stored "id",
				// the item is still marked as selected but shows LogninFragment.
				if (isLogin()) {
					select(itemNotification, new NotificationFragment(), "系统通知");
				} else {
					select(itemNotification, new LogninFragment(), "会员登录");
				}
			}
		});
		itemUser.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isLogin()) {
					select(itemUser, new SettingFragment(), "会员中心");
				} else {
					select(itemUser, new LogninFragment(), "会员登录");
				}
			}
		});
		itemSys.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				select(itemSys, new SysFragment(), "系统设置");
			}
		});
	}

	private ResideMenuItem menuItem(int icon, String title) {
		// Each item is added to layout_menu in the order menuItem is called, so the sequence in
		// initMenu is the on-screen order of the menu.
		ResideMenuItem item = new ResideMenuItem(this, icon, title, R.drawable.goicon, View.VISIBLE, View.INVISIBLE);
		layout_menu.addView(item);
		return item;
	}

	/** 标记菜单项并显示它的碎片 */
	private void select(ResideMenuItem item, Fragment fragment, String title) {
		ResideMenuItem.setSelect(item);
		show(fragment, title);
	}

	/** 把碎片放进 xxxRl；首页显示磁贴 */
	private void show(Fragment fragment, String title) {
		layout_menu.setVisibility(View.GONE);
		// The tile panel inc_home is visible only for MainFragment and is hidden for every other
		// page.
		inc_home.setVisibility(fragment instanceof MainFragment ? View.VISIBLE : View.GONE);
		tv_heard_title.setText(title);
		// Recomputed here as well as in onResume, so the label turns back to login as soon as
		// logout ends by calling select.
		button_in.setText(isLogin() ? "注销用户" : "登录");
		// replace removes whatever fragment xxxRl held before. The tag is the simple class name,
		// for example "NewsFragment".
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.xxxRl, fragment, fragment.getClass().getSimpleName()).commit();
	}

	/** 注销：同会员中心的注销 */
	private void logout() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("温馨提示！").setMessage("您确定要注销当前用户么？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
						// With no active network, the request is skipped, NetworkActivity opens,
						// and the stored login is left untouched.
						if (manager.getActiveNetworkInfo() == null) {
							startActivity(new Intent(MainActivity.this, NetworkActivity.class));
							return;
						}
						Prompt.jiazai(MainActivity.this, "加载中...");
						AsyncHttpClient client = new AsyncHttpClient();
						client.setTimeout(60 * 1000);
						// The member id is read from AriclassDataPersistence.loginUserInfo rather
						// than from the preferences, and is appended to the logout URL; the
						// request times out after 60 000 ms.
						client.get(httpUrl.zhuxiao + AriclassDataPersistence.loginUserInfo.getId(), new RequestParams(),
								new AirclassJsonHttpResponseHandler() {
									@Override
									public void onSuccess(String jsonData) {
										try {
											// Only a "status" of "200" logs out locally. Any other
											// status, or a body that fails to parse, leaves "id"
											// in place and shows nothing.
											if (new JSONObject(jsonData).getString("status").equals("200")) {
												edit = settings.edit();
												// Emptying "id" is what makes isLogin return false
												// everywhere; "zhuxiaoorzhuce" is written in the
												// same commit.
												edit.putString("id", "");
												edit.putString("zhuxiaoorzhuce", "6");
												edit.commit();
												select(itemUser, new LogninFragment(), "会员登录");
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}

									@Override
									public void onFailures() {
										Prompt.Toast(MainActivity.this, "数据请求超时,请检查当前网络状况!");
									}
								});
					}
				});
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// Not cancelable, so the dialog closes only through one of its two buttons.
		dialog.setCancelable(false);
		dialog.create().show();
	}
}
