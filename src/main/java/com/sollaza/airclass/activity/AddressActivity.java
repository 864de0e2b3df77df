/*
 * Shows the logged-in user's mailing addresses in a list and lets the user pick a default, delete
 * one or edit one. onCreate runs init() only when a network is active. onResume then calls
 * Addresshttp(), which downloads the addresses into AriclassDataPersistence.address, flattens them
 * through getListItems() into row maps and hands those to ListViewAdapter. Row taps, deletes and
 * the automatic default for a lone address all end by reloading the list, so the shared
 * AriclassDataPersistence.address and the row positions stay in the same order. The chosen default
 * id is also kept in the "Sendgift" preferences under address_id.
 */
package com.sollaza.airclass.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.sollaza.airclass.R;
import com.sollaza.airclass.bean.AddresesBean;
import com.sollaza.airclass.bean.AddressBean;
import com.sollaza.airclass.bean.QueryBean;
import com.sollaza.airclass.bean.StatusBean;
import com.sollaza.airclass.prompt.Prompt;
import com.sollaza.ariclass.http.AirclassJsonHttpResponseHandler;
import com.sollaza.ariclass.http.AriclassDataPersistence;
import com.sollaza.ariclass.http.httpUrl;
import com.sollaza.ariclass.pattern.MyApplication;
import com.sollaza.ariclass.pattern.SysApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Address list screen: shows the logged-in user's addresses, lets one be picked as default, and
 * offers delete and edit per row. The list is static, so it outlives this instance.
 */
public class AddressActivity extends Activity {
	ListView list;
	/**
	 * Replaced by a new list on each getListItems() call; the adapter keeps its own reference to
	 * whichever list it was built with.
	 */
	public static List<Map<String, Object>> listItems;
	public ListViewAdapter listViewAdapter;
	/**
	 * Set in init() and applied to every text view the adapter inflates.
	 */
	Typeface fontFace;
	SharedPreferences settings;
	/**
	 * A new editor is taken for each default selection, and commit() writes address_id before the
	 * server request is sent.
	 */
	SharedPreferences.Editor sendgift;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		SysApplication.getInstance().addActivity(this);
		this.setContentView(R.layout.address);

		// The same preference file later receives address_id for the chosen default.
		settings = getSharedPreferences("Sendgift", Context.MODE_PRIVATE);

		// Without an active network only NetworkActivity is opened; init() waits for a resume with
		// a network.
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info != null) {
			init();
		} else {
			Intent intent = new Intent(AddressActivity.this,
					NetworkActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Wires the header, the add-address row and the list's tap handler. It is reached from
	 * onCreate or, after a missing network, from onResume, which runs it only while list is still
	 * null so the listeners are not attached twice.
	 */
	private void init() {

		Prompt.jiazai(AddressActivity.this, "数据加载中...");

		fontFace = MyApplication.fontFace;

		TextView tv_heard_title = (TextView) findViewById(R.id.tv_heard_title);
		tv_heard_title.setText("寄送地址");
		tv_heard_title.setTypeface(fontFace);
		Button registration = (Button) findViewById(R.id.registration);
		// Only the header's back button and title are used on this screen.
		registration.setVisibility(View.INVISIBLE);

		ImageButton drawer = (ImageButton) findViewById(R.id.drawer);
		drawer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishing returns to the screen below; nothing is saved here.
				AddressActivity.this.finish();
			}
		});

		RelativeLayout ll = (RelativeLayout) findViewById(R.id.ll);
		// Opens ModifyActivity with a QueryBean that carries only user_id "2" and no address
		// fields, whereas the row's edit button passes "1" together with that row's data.
		ll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(AddressActivity.this,
						ModifyActivity.class);
				QueryBean qb = new QueryBean();
				qb.setUser_id("2");
				intent.putExtra("id", qb);
				AddressActivity.this.startActivity(intent);
			}
		});

		list = (ListView) findViewById(R.id.list);
		list.setFocusable(false);
		list.setDividerHeight(0);
		// Tapping a row makes that address the default on the server, then reloads the list so the
		// default icon moves.
		list.setOnItemClickListener(new OnItemClickListener() {

			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Prompt.jiazai(AddressActivity.this, "加载中...");

				AsyncHttpClient client = new AsyncHttpClient();
				client.setTimeout(30000);
				RequestParams params = new RequestParams();
				// position indexes AriclassDataPersistence.address directly; this works because
				// getListItems() builds exactly one row per address, in the same order.
				params.put(
						"id",
						AriclassDataPersistence.address.getAddreses()
								.get(position).getId());
				// The id is stored locally before the server replies, so it stays stored even when
				// the request times out or is refused.
				sendgift = settings.edit();
				sendgift.putString(
						"address_id",
						AriclassDataPersistence.address.getAddreses()
								.get(position).getId());
				sendgift.commit();
				params.put("user_id",
						AriclassDataPersistence.loginUserInfo.getId());
				client.get(httpUrl.Morengdizhi, params,
						new AirclassJsonHttpResponseHandler() {


							// Once onErrorStatus has set this flag, a later onSuccess on the same
							// handler shows no success toast and skips the reload.
							boolean refused; // 服务器拒绝设置默认地址
							@Override
							public void onSuccess(String jsonData) {
								if (refused)
									return;
								Prompt.Toast(AddressActivity.this,"设置默认地址成功！");
								Addresshttp();
							}
							@Override
							public void onErrorStatus(StatusBean status) {
								refused = true;
								Prompt.Toast(AddressActivity.this,"设置默认地址失败！");
							}
							@Override
							public void onFailures() {
								Prompt.Toast(AddressActivity.this,"数据请求超时,请检查您的当前网络！");
							}
						});
			}
		});
	}

	/**
	 * Loading in onResume rather than onCreate means the list is refreshed after returning from
	 * ModifyActivity. If init() was skipped for lack of network, it runs here once a network is up.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// list is assigned only inside init(), so null means init() has not run yet.
		if (list == null) {
			if (((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo() == null)
				return;
			init();
		}
		Addresshttp();
	}

	/**
	 * Fetches the user's addresses, stores them in AriclassDataPersistence.address and rebuilds
	 * the adapter. A parse error leaves the previous list on screen and tells the user.
	 */
	@SuppressWarnings("unchecked")
	private void Addresshttp() {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(30000);
		RequestParams params = new RequestParams();
		client.get(
				httpUrl.Address
						+ AriclassDataPersistence.loginUserInfo.getId(),
				params, new AirclassJsonHttpResponseHandler() {

					@Override
					public void onSuccess(String jsonData) {
						// Jackson maps the body into AddressBean; a body of another shape throws
						// and ends in the catch below, which keeps the old adapter.
						ObjectMapper mapper = new ObjectMapper();
						try {
							AddressBean bean = mapper.readValue(jsonData,
									new TypeReference<AddressBean>() {
									});
							AriclassDataPersistence.address = bean;
							if (AriclassDataPersistence.address.getAddreses()
									.size() >= 0) {
								// A fresh adapter is built on every load, so the rows always
								// reflect the AddressBean just stored.
								listViewAdapter = new ListViewAdapter(
										AddressActivity.this, getListItems());
								list.setAdapter(listViewAdapter);
								
								// A single address is made the default one automatically
								if(	AriclassDataPersistence.address.getAddreses().size() == 1){
									// Mirrors the row-tap request, using index 0. It sets no
									// timeout, unlike the other requests in this file.
									AsyncHttpClient client = new AsyncHttpClient();
									RequestParams params = new RequestParams();
									params.put(
											"id",
											AriclassDataPersistence.address.getAddreses()
													.get(0).getId());
									sendgift = settings.edit();
									sendgift.putString(
											"address_id",
											AriclassDataPersistence.address.getAddreses()
													.get(0).getId());
									sendgift.commit();
									params.put("user_id",
											AriclassDataPersistence.loginUserInfo.getId());
									client.get(httpUrl.Morengdizhi, params,
											new AirclassJsonHttpResponseHandler() {


												boolean refused; // 服务器拒绝设置默认地址
												@Override
												public void onSuccess(String jsonData) {
													if (refused)
														return;
													Prompt.Toast(AddressActivity.this,"设置默认地址成功！");
													AsyncHttpClient client = new AsyncHttpClient();
													client.setTimeout(30000);
													RequestParams params = new RequestParams();
													// The list is reloaded inline rather than by calling
													// Addresshttp(). If it did call Addresshttp(), a
													// list that still held one address would send the
													// default request again, and this would repeat
													// without end.
													client.get(
															httpUrl.Address
																	+ AriclassDataPersistence.loginUserInfo.getId(),
															params, new AirclassJsonHttpResponseHandler() {


																@Override
																public void onSuccess(String jsonData) {
																	ObjectMapper mapper = new ObjectMapper();
																	try {
																		AddressBean bean = mapper.readValue(jsonData,
																				new TypeReference<AddressBean>() {
																				});
																		AriclassDataPersistence.address = bean;
																		if (AriclassDataPersistence.address.getAddreses()
																				.size() >= 0) {
																			listViewAdapter = new ListViewAdapter(
																					AddressActivity.this, getListItems());
																			list.setAdapter(listViewAdapter);
																		}

																	} catch (Exception e) {
																		e.printStackTrace();
																		Prompt.Toast(AddressActivity.this,"数据请求超时,请检查您的当前网络！");
																	}
																}
																@Override
																public void onFailures() {
																	Prompt.Toast(AddressActivity.this,"数据请求超时,请检查您的当前网络！");
																}
															});
												}
												@Override
												public void onErrorStatus(StatusBean status) {
													refused = true;
													Prompt.Toast(AddressActivity.this,"设置默认地址失败！");
												}
												@Override
												public void onFailures() {
													Prompt.Toast(AddressActivity.this,"数据请求超时,请检查您的当前网络！");
												}
											});
								}
							}
							// Debug output of the address count after each successful parse.
							System.out
									.println("AriclassDataPersistence.address.getAddreses().size()"
											+ AriclassDataPersistence.address
													.getAddreses().size());

						} catch (Exception e) {
							e.printStackTrace();
							Prompt.Toast(AddressActivity.this,"数据请求超时,请检查您的当前网络！");
						}

					}
					// A "300" status is matched, but its branch does nothing; the status reply then
					// fails to map in onSuccess, which tells the user.
					@Override
					public void onErrorStatus(StatusBean status) {
						if (status.getStatus().equals("300")){

						}
					}
				});
	}

	/**
	 * Builds one map per address. For recipients "A", tel "555" and code "100000", title becomes
	 * "A,555" and code becomes "邮编：100000". text_time holds the street address, and id and
	 * defaultad are copied unchanged for the adapter.
	 */
	private List<Map<String, Object>> getListItems() {

		listItems = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < AriclassDataPersistence.address.getAddreses()
				.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", AriclassDataPersistence.address.getAddreses()
					.get(i).getRecipients() + "," +AriclassDataPersistence.address.getAddreses()
					.get(i).getTel());
			map.put("text_time",AriclassDataPersistence.address.getAddreses()
					.get(i).getAddress());
			map.put("code","邮编：" + AriclassDataPersistence.address.getAddreses()
					.get(i).getCode());
			map.put("id", AriclassDataPersistence.address.getAddreses()
					.get(i).getId());
			map.put("defaultad", AriclassDataPersistence.address
					.getAddreses().get(i).getDefaultad());
			listItems.add(map);
		}
		return listItems;
	}

	/**
	 * Rows are looked up by position in the list it was given. getItem and getItemId return
	 * placeholders that the click handlers in this file never use.
	 */
	class ListViewAdapter extends BaseAdapter {

		private Context context;

		private LayoutInflater listContainer;

		/**
		 * Shadows the activity's static listItems; it keeps the list passed to the constructor
		 * even after a later load replaces the static one.
		 */
		private List<Map<String, Object>> listItems;

		public ListViewAdapter(Context context,
				List<Map<String, Object>> listItems) {
			this.context = context;
			listContainer = LayoutInflater.from(context);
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ListItemView listItemView;
			// Listeners are attached only when a view is first inflated; recycled views keep them,
			// so per-row data must come from the tags set below.
			if (convertView == null) {

				listItemView = new ListItemView();
				convertView = listContainer.inflate(R.layout.address_list_item,
						null);

				listItemView.title = (TextView) convertView
						.findViewById(R.id.title);
				listItemView.title.setTypeface(fontFace);
				listItemView.text_time = (TextView) convertView
						.findViewById(R.id.text_time);
				listItemView.text_time.setTypeface(fontFace);

				listItemView.code = (TextView) convertView
						.findViewById(R.id.code);
				listItemView.code.setTypeface(fontFace);

				listItemView.icon = (ImageView) convertView
						.findViewById(R.id.icon);

				listItemView.delete = (ImageView) convertView
						.findViewById(R.id.delete);
				listItemView.delete.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The row comes from the tag rebound on every getView call, not from the
						// captured position, which would be stale once this view is recycled for
						// another row.
						final int row = (Integer) v.getTag();
						System.out.println("点击了么？？"
								+ listItems.get(row).get("text_time"));
						AlertDialog.Builder dialog = new AlertDialog.Builder(
								context);
						dialog.setTitle("温馨提示！")
								.setMessage("确定要删除该地址么？")
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {

												Prompt.jiazai(AddressActivity.this, "加载中...");

												AsyncHttpClient client = new AsyncHttpClient();
												client.setTimeout(30000);
												RequestParams params = new RequestParams();
												// The address id is appended to httpUrl.Delete. Only
												// a successful reply reloads the list, and that
												// reload shifts later rows up a position.
												client.get(
														httpUrl.Delete
																+ listItems
																		.get(row)
																		.get("id"),
														params,
														new AirclassJsonHttpResponseHandler() {


															@Override
															public void onSuccess(String jsonData) {
																Addresshttp();
															}
															@Override
															public void onFailures() {
																Prompt.Toast(AddressActivity.this,"数据请求超时,请检查您的当前网络！");
															}
														});

											}
										});
						dialog.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						// The dialog cannot be dismissed by back or outside taps, only by its two
						// buttons.
						dialog.setCancelable(false);
						dialog.create().show();

					}
				});

				listItemView.modify = (ImageView) convertView
						.findViewById(R.id.modify);
				listItemView.modify.setOnClickListener(new OnClickListener() {


					@Override
					public void onClick(View v) {
						int row = (Integer) v.getTag();
						Prompt.jiazai(AddressActivity.this, "加载中...");
						Intent intent = new Intent(AddressActivity.this,
								ModifyActivity.class);
						QueryBean qb = new QueryBean();
						// The id comes from the row map, while the other fields are read from
						// AriclassDataPersistence at the same index; both lists share one order.
						qb.setId((String) listItems.get(row).get("id"));
						qb.setCode(AriclassDataPersistence.address
								.getAddreses().get(row).getCode());
						qb.setTel(AriclassDataPersistence.address.getAddreses()
								.get(row).getTel());
						qb.setAddress(AriclassDataPersistence.address
								.getAddreses().get(row).getAddress());
						qb.setRecipients(AriclassDataPersistence.address
								.getAddreses().get(row).getRecipients());
						qb.setUser_id("1");
						intent.putExtra("id", qb);
						AddressActivity.this.startActivity(intent);
						
						// Closes the prompt opened a few lines above as soon as ModifyActivity has
						// been started.
						Prompt.cloase();
					}

				});

				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}
			// The tags are rebound on each call because the view may have previously shown a
			// different row.
			listItemView.delete.setTag(position);
			listItemView.modify.setTag(position);

			listItemView.title.setText((String) listItems.get(position).get(
					"title"));
			// Long addresses are cut to 16 characters plus "...": a 20-character address shows its
			// first 16 characters followed by "...", while a 16-character one shows whole.
			if (listItems.get(position).get("text_time").toString().length() > 16) {
				listItemView.text_time.setText(listItems.get(position)
						.get("text_time").toString().substring(0, 16 )+"...");
			} else {
				listItemView.text_time.setText((String) listItems.get(position)
						.get("text_time"));
			}

			listItemView.code.setText((String) listItems.get(position).get(
					"code"));
			// Any defaultad value other than "0" shows the default icon; INVISIBLE keeps the row
			// layout the same width either way.
			if (!listItems.get(position).get("defaultad").equals("0")) {
				listItemView.icon.setVisibility(View.VISIBLE);
			} else {
				listItemView.icon.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}

		/**
		 * Holds one row's views so that a recycled view skips the findViewById calls.
		 */
		public final class ListItemView {

			public TextView title;

			public TextView text_time;

			public TextView code;

			public ImageView icon;

			public ImageView delete;

			public ImageView modify;
		}
	}

}
