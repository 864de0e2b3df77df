/*
 * Shows the logged-in user's grade and points, fetches a page of gifts and lets the user request
 * any listed gift from its row. init fills the header from AriclassDataPersistence.loginUserInfo
 * and then GETs the gift list (page 0, five per page). The parsed ExchangegiftBean is stored in
 * AriclassDataPersistence.exchangegift and turned by getListItems into rows for ListViewAdapter. A
 * row's button POSTs that gift's id, and on a "200" status Loginhttp logs in again with the
 * credentials kept in the "userInfo" preferences so that loginUserInfo is replaced. Both
 * getListItems and the click handler index into the shared gift bean, so it must be set before the
 * adapter is built.
 */
package com.sollaza.airclass.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.sollaza.airclass.R;
import com.sollaza.airclass.bean.ExchangegiftBean;
import com.sollaza.airclass.bean.LoginBean;
import com.sollaza.airclass.cache.AnimateFirstDisplayListener;
import com.sollaza.airclass.prompt.Prompt;
import com.sollaza.airclass.push.PushDemoReceiver;
import com.sollaza.ariclass.http.AirclassJsonHttpResponseHandler;
import com.sollaza.ariclass.http.AriclassDataPersistence;
import com.sollaza.ariclass.http.httpUrl;
import com.sollaza.ariclass.pattern.SysApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeGiftActivity extends Activity {

	public ListViewAdapter listViewAdapter;
	/**
	 * Replaced with a new list on each getListItems call; the adapter keeps its own reference to
	 * the list it was built with.
	 */
	public static List<Map<String, Object>> listItems;
	/**
	 * Opened in onCreate and read later by Loginhttp for the saved tel and password.
	 */
	SharedPreferences settings;
	/**
	 * Assigned only when a re-login returns a non-200 status.
	 */
	SharedPreferences.Editor edit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 取消标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.exchangegift);
		// Must be loaded before any row click, because a successful exchange reads credentials
		// from these preferences.
		settings = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		Prompt.jiazai(ExchangeGiftActivity.this, "数据加载中...");
		init();
	}

	private void init() {
		TextView title = (TextView) findViewById(R.id.tv_heard_title);
		title.setText("积分兑换");
		Button button = (Button) findViewById(R.id.registration);
		button.setVisibility(View.INVISIBLE);
		ImageButton mBtnDrawerR = (ImageButton) findViewById(R.id.drawer);
		mBtnDrawerR.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 找到当前Activity并杀掉
				ExchangeGiftActivity.this.finish();
			}
		});

		TextView classs = (TextView) findViewById(R.id.classs);
		// Html.fromHtml turns the font tag into a coloured span around the grade. The grade and
		// points are read once, as they stood when the screen opened.
		classs.setText(Html.fromHtml("您的会员等级：<font color=#840073>"
				+ AriclassDataPersistence.loginUserInfo.getGrade()
				+ "</font>\t级"));
		TextView integral = (TextView) findViewById(R.id.integral);
		integral.setText(Html.fromHtml("您的当前积分：<font color=#840073>"
				+ AriclassDataPersistence.loginUserInfo.getIntegral()
				+ "</font>\t分"));

		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10 * 1000);
		RequestParams params = new RequestParams();
		// Only the first page of five gifts is requested; no later page is fetched here.
		params.put("user_id", AriclassDataPersistence.loginUserInfo.getId());
		params.put("page", "0");
		params.put("pageSize", "5");

		client.get(httpUrl.Exchangegift, params,
				new AirclassJsonHttpResponseHandler() {

					@Override
					public void onSuccess(String json) {
						// 创建工具对象接受数据
						ObjectMapper objectMapper = new ObjectMapper();
						try {
							// 并指定json数据要转换到的实体类对象
							ExchangegiftBean o = objectMapper.readValue(json,
									new TypeReference<ExchangegiftBean>() {
									});
							// Kept statically because getListItems and the row click handler both
							// read gifts from it by index.
							AriclassDataPersistence.exchangegift = o;

							ListView listView = (ListView) findViewById(R.id.list);
							listView.setFocusable(false);
							listView.setDividerHeight(0);
							// 压上adapter
							if (AriclassDataPersistence.exchangegift.getGifts()
									.size() >= 0) {
								// The rows are built in the same order as getGifts(), so adapter
								// position i always refers to gift i.
								listViewAdapter = new ListViewAdapter(
										ExchangeGiftActivity.this,
										getListItems());// 创建适配器
								listView.setAdapter(listViewAdapter);
							}
						} catch (Exception e) {
							// Parse errors and view errors show the same toast as a failed
							// request.
							e.printStackTrace();
							Prompt.Toast(ExchangeGiftActivity.this, "数据请求超时,请检查您的当前网络！");
						}
					}

					@Override
					public void onFailures() {
						Prompt.Toast(ExchangeGiftActivity.this, "数据请求超时,请检查您的当前网络！");
					}
				});

	}

	/**
	 * Builds one map per gift with the keys title, text_time and icon, which getView reads back.
	 * For example, a gift of grade 3 gets text_time "会员等级:3级". Its icon becomes httpUrl.Icon
	 * followed by the gift's image path.
	 */
	private List<Map<String, Object>> getListItems() {
		listItems = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < AriclassDataPersistence.exchangegift.getGifts()
				.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title",
					AriclassDataPersistence.exchangegift.getGifts().get(i)
							.getName());
			map.put("text_time",
					"会员等级:"
							+ AriclassDataPersistence.exchangegift.getGifts()
									.get(i).getGrade() + "级");
			map.put("icon",
					httpUrl.Icon
							+ AriclassDataPersistence.exchangegift.getGifts()
									.get(i).getImgUrl());

			listItems.add(map);
		}
		return listItems;
	}

	/**
	 * Binds the row maps to mygift_list_item views and reuses inflated rows through a ListItemView
	 * holder kept in each view's tag.
	 */
	class ListViewAdapter extends BaseAdapter {
		private LayoutInflater listContainer; // 视图容器
		private Context context; // 运行上下文
		private List<Map<String, Object>> listItems; // 数据集合 map 是讲组件融为一体，listItems 用来装载控件

		public ListViewAdapter(Context context,
				List<Map<String, Object>> listItems) {
			this.context = context;
			listContainer = LayoutInflater.from(context); // 创建视图容器井设置上下文
			this.listItems = listItems;
		}

		@Override
		public int getCount() {
			return listItems.size();
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final ListItemView listItemView;
			if (convertView == null) {
				// 中判断监听，如果为空，要创建
				listItemView = new ListItemView();
				// 获取list layout并赋值给convertView
				convertView = listContainer.inflate(R.layout.mygift_list_item,
						null);
				// 获取控件对象封装到listItemView里面。(接下来下一次调用convertView时，就直接使用这个listItemView避免繁琐的findViewById操作。
				listItemView.icon = (ImageView) convertView
						.findViewById(R.id.icon);
				listItemView.title = (TextView) convertView
						.findViewById(R.id.title);
				listItemView.text_time = (TextView) convertView
						.findViewById(R.id.text_time);
				listItemView.button = (Button) convertView
						.findViewById(R.id.button);
				listItemView.button.setText("申请兑换");

				// The listener is attached only once, when the view is inflated, so it cannot
				// capture a position. It reads the row from the button tag at click time instead.
				listItemView.button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 当前行的位置保存在按钮的tag里
						int row = (Integer) v.getTag();
						Prompt.jiazai(ExchangeGiftActivity.this, "兑换中...");
						AsyncHttpClient client = new AsyncHttpClient();
						client.setTimeout(10 * 1000);
						RequestParams params = new RequestParams();
						params.put("user_id",
								AriclassDataPersistence.loginUserInfo.getId());
						params.put(
								"gift_id",
								AriclassDataPersistence.exchangegift
										.getGifts().get(row).getId());
						params.put("status", 0 + "");
						System.out.println("nbparams??" + params);
						client.post(httpUrl.Exchangegift_dui, params,
								new AirclassJsonHttpResponseHandler() {

									@Override
									public void onSuccess(String json) {
										try {
											JSONObject jsonObject = new JSONObject(
													json);

											// The status field mixes a numeric code with text
											// values. "200" means success, the two Chinese strings
											// name the failure cause, and any other value falls to
											// the parameter-error toast.
											if (jsonObject.getString("status")
													.equals("200")) {// 兑换成功
												// Loginhttp refreshes loginUserInfo so that the
												// points held in memory reflect the exchange. The
												// header text set in init is not rewritten here.
												Loginhttp();
												Prompt.Toast(
														ExchangeGiftActivity.this,
														"兑换成功！");
											} else if (jsonObject.getString(
													"status").equals("积分不足")) {// 积分不足兑换
												Prompt.Toast(
														ExchangeGiftActivity.this,
														"积分不足！");
											} else if (jsonObject.getString(
													"status").equals("等级不足")) {// 等级不足兑换
												Prompt.Toast(
														ExchangeGiftActivity.this,
														"等级不足！");
											} else {// 参数有误兑换
												Prompt.Toast(
														ExchangeGiftActivity.this,
														"参数有误！");
											}

										} catch (JSONException e) {
											e.printStackTrace();
											Prompt.Toast(ExchangeGiftActivity.this,
													"参数有误！");
										}
									}

									@Override
									public void onFailures() {
										Prompt.Toast(ExchangeGiftActivity.this,
												"数据请求超时,请检查您的当前网络！");
									}
								});
					}
				});

				// 设置控件集到convertView
				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}
			// The position is set before the listener can fire, so a click always resolves to the
			// row now shown.
			listItemView.button.setTag(position);
			listItemView.title.setText((String) listItems.get(position).get(
					"title"));
			listItemView.text_time.setText((String) listItems.get(position)
					.get("text_time"));
			// If the URL is empty or loading fails, the launcher icon is shown. The image is
			// cached in memory and on disk.
			ImageLoader.getInstance().displayImage(
					(String) listItems.get(position).get("icon"),
					listItemView.icon, new DisplayImageOptions.Builder()
							.showImageForEmptyUri(R.drawable.ic_launcher)
							.showImageOnFail(R.drawable.ic_launcher)
							.cacheInMemory(true).cacheOnDisc(true).build(),
					new AnimateFirstDisplayListener());

			return convertView;
		}

		/**
		 * Logs in again only when both tel and password are saved and "zhuxiaoorzhuce" is not "6".
		 * Otherwise it does nothing.
		 */
		private void Loginhttp() {
			if (!settings.getString("tel", "").equals("")
					&& !settings.getString("password", "").equals("")
					&& !settings.getString("zhuxiaoorzhuce", "").equals("6")) {
				AsyncHttpClient client = new AsyncHttpClient();
				client.setTimeout(30 * 1000);
				RequestParams params = new RequestParams();
				params.put("tel", settings.getString("tel", ""));
				params.put("password", settings.getString("password", ""));
				// 个推SDK添加用户id
				params.put("clientId", PushDemoReceiver.cid);
				params.put("client_device", "Android");
				//登陆
				client.post(httpUrl.Login_URL, params, new AirclassJsonHttpResponseHandler() {

					@Override
					public void onSuccess(String json) {
						// 创建ObjectMapper对象接受数据
						ObjectMapper objectMapper = new ObjectMapper();
						// On status "200", the "user" object is parsed into a LoginBean that
						// replaces loginUserInfo, so later readers see the refreshed grade and
						// points.
						try {
							// 得到响应
							JSONObject jsonObject = new JSONObject(json);
							// 验证登录响应链接值
							if (jsonObject.getString("status").equals("200")) {
								// 登陆成功，提取响应的用户信息赋值
								String user_login = jsonObject.getString("user");// 用户信息
								// 转换用户信息到LoginBean
								LoginBean o = objectMapper.readValue(user_login,
										new TypeReference<LoginBean>() {
										});
								// 将用户信息存入转换的bean对象
								AriclassDataPersistence.loginUserInfo = o;

							}else {
								// A rejected login keeps the saved tel and password but blanks the
								// stored "id".
								edit = settings.edit();
								edit.putString("id","");
								edit.commit();
							}
						} catch (Exception e) {
							// Parse failures are only logged; no toast is shown for them.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailures() {
						Prompt.Toast(ExchangeGiftActivity.this, "数据请求超时,请检查您的当前网络！");
					}
				});
			}
		}

		/**
		 * Holds the four child views of a row so that reused rows skip findViewById.
		 */
		public final class ListItemView { // 自定义控件集合
			public ImageView icon;
			public TextView title;
			public TextView text_time;
			public Button button;
		}
	}
}
