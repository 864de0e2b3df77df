/*
 * Shows one exchanged gift and the user's mailing addresses, and submits a shipping request for
 * that gift to the chosen address. On create, the gift is fetched by the intent's "id" extra,
 * stored in AriclassDataPersistence.sendgift and shown as a single row. Every onResume fetches the
 * address list again, so addresses added in AddressActivity appear on return. Tapping an address
 * writes its id to the "Sendgift" preferences file and asks the server to make it the default,
 * then reloads the list. The apply button reads that stored id and posts it with the user id and
 * the "exchanges_id" extra.
 */
package com.sollaza.airclass.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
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
import com.sollaza.airclass.bean.SendGiftBean;
import com.sollaza.airclass.bean.StatusBean;
import com.sollaza.airclass.prompt.Prompt;
import com.sollaza.ariclass.http.AirclassJsonHttpResponseHandler;
import com.sollaza.ariclass.http.AriclassDataPersistence;
import com.sollaza.ariclass.http.httpUrl;
import com.sollaza.ariclass.pattern.SysApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SendGiftActivity extends Activity {
	/**
	 * A fresh editor is taken from settings on each address tap and committed at once.
	 */
	SharedPreferences.Editor sendgift;
	/**
	 * Opened in onCreate, which runs before onResume loads the address rows that write through it.
	 */
	SharedPreferences settings;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		SysApplication.getInstance().addActivity(this);//关闭页面统一操作
		setContentView(R.layout.sendgift);
		// The preferences file persists on disk, so a stored address id outlives this screen, and
		// a later visit can apply without tapping an address.
		settings=getSharedPreferences("Sendgift", MODE_PRIVATE);//保存选中的寄送地址
		Prompt.jiazai(SendGiftActivity.this, "加载中...");
		init();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate on first show and again after each return from another screen, so
		// new addresses and default changes are picked up.
		Addresshttp();
	}

	private void init(){
		TextView tv_heard_title = (TextView) findViewById(R.id.tv_heard_title);//添加页面Title
		tv_heard_title.setText("纪念品寄送");
		Button registration=(Button)findViewById(R.id.registration);//标题右侧按钮
		registration.setVisibility(View.INVISIBLE);
		ImageButton  	drawer=(ImageButton)findViewById(R.id.drawer);//标题左侧按钮
		drawer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		TextView song=(TextView)findViewById(R.id.song);//寄送所需积分
		TextView jifen=(TextView)findViewById(R.id.jifen);//当前积分
		song.setText(Html.fromHtml("申请快递需要消耗积分：<font color=#840073>10</font>积分"));
		// The points are read once from the static login record when the screen is built and are
		// not refreshed after a request.
		jifen.setText(Html.fromHtml("您的当前积分:<font color=#840073>"+AriclassDataPersistence.loginUserInfo.getIntegral()+"</font>分"));
		AsyncHttpClient client = new AsyncHttpClient();
		// The gift and application requests wait up to 10000 ms, while the address request below
		// allows 60000 ms.
		client.setTimeout(10000);
		RequestParams params = new RequestParams();
		// The "id" extra is appended directly to the URL. The reply's "gift" field holds JSON that
		// Jackson parses on its own.
		client.get(httpUrl.SendGift+getIntent().getSerializableExtra("id"), params,new AirclassJsonHttpResponseHandler() {
			@Override
			public void onSuccess(String jsonData) {
				ObjectMapper mapper = new ObjectMapper();
				try {
					JSONObject arr =new JSONObject(jsonData);
					SendGiftBean bean=mapper.readValue(arr.getString("gift"),new TypeReference<SendGiftBean>() {});
					// This must be stored before getListItems runs, because that method reads the
					// static field instead of taking the bean.
					AriclassDataPersistence.sendgift=bean;
					ListView list = (ListView) findViewById(R.id.list);
					list.setFocusable(false);
					list.setDividerHeight(0);
					if(AriclassDataPersistence.mygift.getGifts().size()>=0){
						listViewAdapter = new ListViewAdapter(SendGiftActivity.this, getListItems());
						list.setAdapter(listViewAdapter);
					}
				} catch (Exception e) {
					// Any parse error is only logged, so the gift list stays empty with no
					// message.
					e.printStackTrace();
				}
			}
			@Override
			public void onFailures() {
				Prompt.Toast(SendGiftActivity.this, "数据请求超时,请检查您的当前网络！");
			}
		});
		TextView address=(TextView)findViewById(R.id.address);//添加地址
		address.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(SendGiftActivity.this,AddressActivity.class);
				startActivity(intent);
			}
		});
		RelativeLayout rlt=(RelativeLayout)findViewById(R.id.lll);//申请按钮
		rlt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SharedPreferences sharedPre=getSharedPreferences("Sendgift", MODE_PRIVATE);
				// An empty string means no address id has been stored in this preferences file
				// yet.
				if(sharedPre.getString("address_id","").equals("")){
					Prompt.Toast(SendGiftActivity.this, "请选择寄送地址！");
				}else{
					Prompt.jiazai(SendGiftActivity.this, "申请中...");
					AsyncHttpClient client = new AsyncHttpClient();
					client.setTimeout(10000);
					RequestParams params = new RequestParams();
					params.put("user_id",AriclassDataPersistence.loginUserInfo.getId());
					params.put("address_id",sharedPre.getString("address_id",""));
					// exchanges_id is a separate intent extra from the "id" used to load the gift.
					params.put("exchanges_id",SendGiftActivity.this.getIntent().getSerializableExtra("exchanges_id"));
					System.out.println("申请的参数"+params);
					client.post(httpUrl.sendgift_bao, params,new AirclassJsonHttpResponseHandler() {
						@Override
						public void onSuccess(String jsonData) {
							try {
								JSONObject arr= new JSONObject(jsonData);
								// Any other status gets the generic failure toast. A reply without
								// a "status" field throws and is only logged.
								if (arr.getString("status").equals("200")) {
									showSuccessDialog();
								} else {
									Prompt.Toast(SendGiftActivity.this, "寄送失败！");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						@Override
						public void onFailures() {
							Prompt.Toast(SendGiftActivity.this, "数据请求超时,请检查您的当前网络！");
						}
					});
				}
			}
		});
	}
	/**
	 * The static lists outlive the activity instance. Each time a list is rebuilt, the previous
	 * adapter and list are replaced.
	 */
	public ListViewAdapter listViewAdapter;
	public static List<Map<String, Object>> listItems;
	private List<Map<String, Object>> getListItems() {
		listItems = new ArrayList<Map<String, Object>>();
		// The loop runs exactly once, giving a single row for the one gift in
		// AriclassDataPersistence.sendgift.
		for (int i = 0; i <1; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", AriclassDataPersistence.sendgift.getName());
			map.put("text_time", "兑换时间:"+AriclassDataPersistence.sendgift.getAddTime());
			// The icon entry is a full URL, made from the Icon base plus the gift's relative image
			// path, which ListViewAdapter later hands to ImageLoader.
			map.put("icon", httpUrl.Icon + AriclassDataPersistence.sendgift.getImgUrl());
			listItems.add(map);
		}
		return listItems;
	}
	//地址开始
	public AddressListAdapter addressListAdapter;
	public static List<Map<String, Object>> addressItems;
	private void Addresshttp() {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(60000);
		RequestParams params = new RequestParams();
		client.get(httpUrl.Address + AriclassDataPersistence.loginUserInfo.getId(), params,new AirclassJsonHttpResponseHandler() {
			@Override
			public void onSuccess(String jsonData) {
				ObjectMapper mapper = new ObjectMapper();
				try {
					// The whole reply maps to AddressBean and replaces the static
					// AriclassDataPersistence.address, which both getAddressItems and the click
					// listener below read.
					final AddressBean bean=mapper.readValue(jsonData,new TypeReference<AddressBean>() {});
					AriclassDataPersistence.address=bean;
					if (AriclassDataPersistence.address.getAddreses().size() >= 0) {
						addressListAdapter = new AddressListAdapter(SendGiftActivity.this, getAddressItems());
						ListView addressList = (ListView) findViewById(R.id.listview);
						addressList.setOnItemClickListener(new AdapterView.OnItemClickListener() {//监听事件点击
							@Override
							public void onItemClick(AdapterView<?> arg0,View v, int arg2, long arg3) {
								Prompt.jiazai(SendGiftActivity.this, "加载中...");
								AsyncHttpClient client = new AsyncHttpClient();
								RequestParams params = new RequestParams();
								// arg2 is the tapped row's position and indexes the static address
								// list directly. This works because getAddressItems builds the
								// rows in that same order.
								params.put("id", AriclassDataPersistence.address.getAddreses().get(arg2).getId());
								// The id is committed before the server replies, so it stays
								// selected for the apply button even if setting the default fails.
								sendgift=settings.edit();
								sendgift.putString("address_id", AriclassDataPersistence.address.getAddreses().get(arg2).getId());
								sendgift.commit();
								params.put("user_id", AriclassDataPersistence.loginUserInfo.getId());
								client.get(httpUrl.Morengdizhi,params,new AirclassJsonHttpResponseHandler() {
									boolean refused; // 服务器拒绝设置默认地址
									@Override
									public void onSuccess(String jsonData) {
										// Returns early if onErrorStatus has already run on this
										// handler, so a refusal shows only the failure toast and
										// skips the reload.
										if (refused)
											return;
										Prompt.Toast(SendGiftActivity.this, "设置默认地址成功！");
										// Reloading rebuilds the rows so the default marker
										// follows the server's new default.
										Addresshttp();
									}
									@Override
									public void onErrorStatus(StatusBean status) {
										refused = true;
										Prompt.Toast(SendGiftActivity.this, "设置默认地址失败！");
									}
								});
							}
						});
						addressList.setFocusable(false);
						addressList.setDividerHeight(0);
						addressList.setAdapter(addressListAdapter);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A malformed reply is reported with the same network-timeout toast as
					// onFailures.
					Prompt.Toast(SendGiftActivity.this, "数据请求超时,请检查您的当前网络！");
				}
			}

			@Override
			public void onFailures() {
				Prompt.Toast(SendGiftActivity.this, "数据请求超时,请检查您的当前网络！");
			}
		});

	}
	private List<Map<String, Object>> getAddressItems() {
		addressItems = new ArrayList<Map<String, Object>>();
		// One row per address in server order. An empty list gives an adapter with zero rows.
		for (int i = 0; i <AriclassDataPersistence.address.getAddreses().size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			// The title joins the recipient and phone with a comma, e.g. "Li,13800000000".
			map.put("title", AriclassDataPersistence.address.getAddreses().get(i).getRecipients()+","+AriclassDataPersistence.address.getAddreses().get(i).getTel());
			map.put("text_time", AriclassDataPersistence.address.getAddreses().get(i).getAddress());
			map.put("code", "邮编："+AriclassDataPersistence.address.getAddreses().get(i).getCode());
			map.put("id", AriclassDataPersistence.address.getAddreses().get(i).getId());
			map.put("defaultad", AriclassDataPersistence.address.getAddreses().get(i).getDefaultad());
			addressItems.add(map);
		}
		return addressItems;
	}
	/**
	 * Shows a modal success dialog and finishes the activity when its button is pressed.
	 */
	private void showSuccessDialog(){
		AlertDialog.Builder dialog=new AlertDialog.Builder(this);
		dialog.setTitle("温馨提示！").setMessage("申请成功！我们会尽快处理您的寄送申请，谢谢您对我们的支持。").setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		dialog.setCancelable(false);
		dialog.create().show();
	}
	/**
	 * Binds the address maps to address_list_item rows. Row positions match indexes in the static
	 * address list, which the click listener depends on.
	 */
	class AddressListAdapter extends BaseAdapter {
		private List<Map<String, Object>> addressItems;
		private LayoutInflater listContainer;

		public final class ListItemView {
			public TextView title;
			public TextView text_time;
			public TextView code;
			public ImageView icon;
			public ImageView delete;
			public ImageView modify;
		}

		public AddressListAdapter(Context context,List<Map<String, Object>> addressItems) {
			listContainer = LayoutInflater.from(context);
			this.addressItems = addressItems;
		}

		@Override
		public int getCount() {
			return addressItems.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ListItemView listItemView = null;
			// Views are inflated and looked up only for a new row. A recycled convertView reuses
			// its tagged holder, so every field must be set again below.
			if (convertView == null) {
				listItemView = new ListItemView();
				convertView = listContainer.inflate(R.layout.address_list_item,null);
				listItemView.title = (TextView) convertView.findViewById(R.id.title);
				listItemView.text_time = (TextView) convertView.findViewById(R.id.text_time);
				listItemView.code = (TextView) convertView.findViewById(R.id.code);
				listItemView.icon = (ImageView) convertView.findViewById(R.id.icon);
				listItemView.delete = (ImageView) convertView.findViewById(R.id.delete);
				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}
			listItemView.title.setText((String) addressItems.get(position).get("title"));
			// Addresses longer than 16 chars are cut: a 20-char address shows its first 16 plus
			// "...", while one of exactly 16 shows in full.
			if(addressItems.get(position).get("text_time").toString().length()>16){
                listItemView.text_time.setText((addressItems.get(position).get("text_time").toString().substring(0,16))+"...");
			}else{
                listItemView.text_time.setText((String) addressItems.get(position).get("text_time"));
			}
			listItemView.code.setText((String) addressItems.get(position).get("code"));
			if (addressItems.get(position).get("defaultad").equals("0")) { // 非默认地址不显示标记
				// The else branch matters for recycled rows, which may still show a marker from an
				// earlier position. Any value other than "0" shows it.
				listItemView.icon.setVisibility(View.INVISIBLE);
			} else {
				listItemView.icon.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

	}
	//地址结束
	class ListViewAdapter extends BaseAdapter {
		private List<Map<String, Object>> listItems;
		private LayoutInflater listContainer;

		public final class ListItemView {
			public TextView title;
			public TextView text_time;
			public ImageView icon;
			public Button button;
		}
		public ListViewAdapter(Context context,List<Map<String, Object>> listItems) {
			listContainer = LayoutInflater.from(context);
			this.listItems = listItems;
		}

		@Override
		public int getCount() {
			return listItems.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,ViewGroup parent) {
			ListItemView listItemView = null;
			if (convertView == null) {
				listItemView = new ListItemView();
				convertView = listContainer.inflate(R.layout.mygift_list_item,null);
				listItemView.icon = (ImageView) convertView.findViewById(R.id.icon);
				listItemView.title = (TextView) convertView.findViewById(R.id.title);
				listItemView.text_time = (TextView) convertView.findViewById(R.id.text_time);
				listItemView.button = (Button) convertView.findViewById(R.id.button);
				// The button is hidden once, when the row is inflated. Recycled rows keep it
				// hidden because nothing shows it again.
				listItemView.button.setVisibility(View.INVISIBLE);
				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}
			listItemView.title.setText((String) listItems.get(position).get("title"));
			listItemView.text_time.setText((String) listItems.get(position).get("text_time"));
			// ImageLoader's shared instance loads the full URL built in getListItems into the
			// row's icon.
			ImageLoader.getInstance().displayImage((String)listItems.get(position).get("icon"),listItemView.icon);
			return convertView;
		}
	}
}
