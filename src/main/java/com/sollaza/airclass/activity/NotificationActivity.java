/*
 * Lists the logged-in user's system notifications with an unread marker, and keeps the read state
 * in a local database through DBAdapter, keyed by notification id and user id. init fetches the
 * list, records each notification that has no record yet as unread (hasRecord "0"), then builds
 * the adapter; getListItems reads each record back to set the marker. A tap rewrites that record
 * as read ("1"). Refresh then fetches the list again, rebuilds the adapter so the marker is
 * hidden, and opens NewsDetailActivity with the tapped notification's index in the new list. Both
 * paths store the parsed bean in AriclassDataPersistence.notification, which the detail screen
 * reads.
 */
package com.sollaza.airclass.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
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
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.sollaza.airclass.R;
import com.sollaza.airclass.bean.NotificationBean;
import com.sollaza.airclass.database.DBAdapter;
import com.sollaza.airclass.database.People;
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

public class NotificationActivity extends Activity {

	ListView list;

	Typeface fontFace;
	
	public static List<Map<String, Object>> listItems;
	public ListViewAdapter listViewAdapter;

	SharedPreferences.Editor edit = null;
	SharedPreferences settings;
	
	private DBAdapter dbAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_notification);

		fontFace = MyApplication.fontFace;
		// Opened before Instantiation, because init's response handler, getListItems and the click
		// handler all query it.
		dbAdapter = new DBAdapter(this);
		dbAdapter.open();
		
        // init reads the "id" entry of these preferences to decide whether to request anything.
        settings = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		
		Instantiation();
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	/**
	 * Sets up the views and starts loading the notifications.
	 */
	private void Instantiation() {
		TextView tv_heard_title = (TextView) findViewById(R.id.tv_heard_title);
		tv_heard_title.setText("系统通知");
		tv_heard_title.setTypeface(fontFace);
		Button registration = (Button) findViewById(R.id.registration);
		registration.setVisibility(View.INVISIBLE);
		ImageButton drawer = (ImageButton) findViewById(R.id.drawer);
		drawer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		list = (ListView) findViewById(R.id.listview);
		list.setFocusable(false);
		list.setDividerHeight(0);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Prompt.jiazai(NotificationActivity.this, "加载中...");
				// Marks the clicked notification as read for the current user
				dbAdapter.deletePiliangData(
						AriclassDataPersistence.notification.getInforms()
								.get(position).getId(),
						AriclassDataPersistence.loginUserInfo.getId());
				 // Inserted after the delete call, so the record for this notification and user
				 // carries hasRecord "1", which getListItems turns into a hidden marker.
				 People  people =new People();
				 people.list_id=AriclassDataPersistence.notification.getInforms().get(position).getId();
				 people.uid=AriclassDataPersistence.loginUserInfo.getId();
				 people.hasRecord="1";
				 dbAdapter.insert(people);
				
				
				// Kept so that Refresh can pass it to the detail screen. The detail screen uses it
				// as an index into the list that Refresh reloads, so Refresh looks the id up there.
				clickedPosition = position;
				clickedId = people.list_id;
				Refresh();
				
				
			}
		});
		init();
	}
	
	/**
	 * Holds the tapped row's position until Refresh replaces it with that notification's index in
	 * the reloaded list.
	 */
	int clickedPosition = 0;
	String clickedId;
	/**
	 * Fetches the notifications again after a tap, rebuilds the list so the read marker is
	 * updated, and opens the detail screen.
	 */
	private void Refresh() {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(60000);
		RequestParams params = new RequestParams();
		// Same request as init, but with no check of the "id" preference.
		client.get(httpUrl.Notification+"&user_id="+AriclassDataPersistence.loginUserInfo.getId(), params,
				new AirclassJsonHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						ObjectMapper objectMapper = new ObjectMapper();
						try {
							NotificationBean jobs = objectMapper.readValue(
									response,
									new TypeReference<NotificationBean>() {
									});
							AriclassDataPersistence.notification = jobs;
							listViewAdapter = new ListViewAdapter(NotificationActivity.this, getListItems());
							list.setAdapter(listViewAdapter);
							// Finds the tapped id in the new list; the last match wins. If nothing
							// matches, the tapped position is kept. For example, tapping row 3
							// whose id is now at index 4 sends 4.
							for (int i = 0; i < jobs.getInforms().size(); i++) {
								if (jobs.getInforms().get(i).getId().equals(clickedId)) {
									clickedPosition = i;
								}
							}
							// Opens the detail of the clicked notification
							Intent intent = new Intent(NotificationActivity.this,NewsDetailActivity.class);
							// Put as an int because NewsDetailActivity reads it with getInt and
							// indexes the same bean.
							intent.putExtra("id", clickedPosition);
							NotificationActivity.this.startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
							Prompt.Toast(NotificationActivity.this, "数据请求超时,请检查您的当前网络！");
						}
					}

					@Override
					public void onFailures() {

						Prompt.Toast(NotificationActivity.this, "数据请求超时,请检查您的当前网络！");
					}
				});
		
	}
	
	
	/**
	 * Loads the notifications of the logged-in user.
	 */
	private void init() {
		Prompt.jiazai(NotificationActivity.this, "数据获取中...");
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(60000);
		RequestParams params = new RequestParams();
		String url=null;
		// Without an "id" preference no one is logged in: nothing is requested.
		if(!(settings.getString("id", "").equals(""))){
		  // The check reads the preference, but the URL uses the in-memory login user's id.
		  url=httpUrl.Notification+"&user_id="+AriclassDataPersistence.loginUserInfo.getId();
		}else{
			Prompt.cloase();
			Prompt.Toast(NotificationActivity.this, "没有任何通知!");
			return;
		}
		client.get(url, params,

		new AirclassJsonHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				ObjectMapper objectMapper = new ObjectMapper();

				try {
					NotificationBean jobs = objectMapper.readValue(response,
							new TypeReference<NotificationBean>() {
							});
					AriclassDataPersistence.notification = jobs;

					// An empty list only shows a toast; the previous adapter, if any, is left in
					// place.
					if (AriclassDataPersistence.notification.getInforms()
							.size() > 0) {
						
						// Stores every notification not yet recorded as unread
						People people =null;
						
						// When queryAllData returns null, every notification is inserted without a
						// per-item lookup. Otherwise each one is looked up by notification id and
						// user id and inserted only if no record is found, so records already
						// marked "1" keep their value.
						if(dbAdapter.queryAllData()!=null){
							for (int i = 0; i < AriclassDataPersistence.notification
									.getInforms().size(); i++) {
							 people =new People();
							
								if (dbAdapter
										.queryOneData(
												AriclassDataPersistence.notification
														.getInforms().get(i)
														.getId(),
												AriclassDataPersistence.loginUserInfo
														.getId()) == null) {
									people.list_id = AriclassDataPersistence.notification
											.getInforms().get(i).getId();
									people.uid = AriclassDataPersistence.loginUserInfo
											.getId();
									people.hasRecord = "0";
									dbAdapter.insert(people);
								}
							}
						}else{
							for (int i = 0; i < AriclassDataPersistence.notification
									.getInforms().size(); i++) {
							    People p =new People();
							    p.list_id = AriclassDataPersistence.notification
											.getInforms().get(i).getId();
							    p.uid = AriclassDataPersistence.loginUserInfo
										.getId();
							    p.hasRecord = "0";
							    dbAdapter.insert(p);
							}
						}
						
						// Built after the inserts, so getListItems finds a record for every
						// notification.
						listViewAdapter = new ListViewAdapter(NotificationActivity.this, getListItems());
						list.setAdapter(listViewAdapter);
						
					}else{
						Prompt.Toast(NotificationActivity.this, "没有任何通知!");
					}
				} catch (Exception e) {
					e.printStackTrace();
					Prompt.Toast(NotificationActivity.this, "数据请求超时,请检查您的当前网络！");
				}
			}

			@Override
			public void onFailures() {

				Prompt.Toast(NotificationActivity.this, "数据请求超时,请检查您的当前网络！");
			}
		});
	}

	/**
	 * Rebuilds the static listItems from the current bean; each row holds the send time under
	 * "title", the content, and the read flag under "xianshi".
	 */
	private List<Map<String, Object>> getListItems() {
		listItems = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < AriclassDataPersistence.notification.getInforms()
				.size(); i++) {
			Map<String, Object> listItem = new HashMap<String, Object>();
			// The "title" key holds the send time, which is what the row's title view shows.
			listItem.put(
					"title",
					AriclassDataPersistence.notification.getInforms().get(i)
							.getSendTime());
			listItem.put(
					"content",
					AriclassDataPersistence.notification.getInforms().get(i)
							.getContent());
				// init and the click handler store a record for each notification they saw; one
				// that arrived later has none yet and counts as unread.
			People p = dbAdapter.queryOneData(AriclassDataPersistence.notification.getInforms().get(i)
					.getId(),AriclassDataPersistence.loginUserInfo
								.getId());
			listItem.put("xianshi",p == null ? "0" : p.hasRecord);
			listItems.add(listItem);
		}
		return listItems;
	}
	
	class ListViewAdapter extends BaseAdapter{
		private LayoutInflater listContainer;
		private List<Map<String, Object>> listItems;

		public ListViewAdapter(Context context,
				List<Map<String, Object>> listItems) {
			this.listContainer = LayoutInflater.from(context);
			this.listItems = listItems;
		}
		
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
		public View getView(int position, View convertView, ViewGroup parent) {

			ListItemView listItemView = null;
			if (convertView == null) {
				listItemView = new ListItemView();
				convertView = listContainer.inflate(
						R.layout.notification_list_item, null);
				listItemView.title = (TextView) convertView
						.findViewById(R.id.title);
				listItemView.content = (TextView) convertView
						.findViewById(R.id.content);
				listItemView.imageview = (ImageView) convertView
						.findViewById(R.id.imageview);
				// Visible by default; getView sets it on every bind because recycled rows may
				// carry the previous row's state.
				listItemView.imageview.setVisibility(View.VISIBLE);
				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}
			
			// The unread marker is hidden once the notification has been read
			if (listItems.get(position).get("xianshi").equals("1")) {
				// INVISIBLE rather than GONE keeps the row layout the same whether the marker
				// shows or not.
				listItemView.imageview.setVisibility(View.INVISIBLE);
			} else {
				listItemView.imageview.setVisibility(View.VISIBLE);
			}

			listItemView.title.setText((String) listItems.get(position).get(
					"title"));
			listItemView.content.setText((String) listItems.get(position).get(
					"content"));
			return convertView;
		}

		/**
		 * View holder stored as the row's tag so that recycled rows skip findViewById.
		 */
		public final class ListItemView { 
			public TextView title;
			public TextView content;
			public ImageView imageview;
		}
	}
}
