/*
 * Shows the logged-in user's notifications in a list and keeps track of which ones have been read
 * in a local database. On creation it opens the database, and init fetches the notification list
 * from the server and stores it in AriclassDataPersistence.notification. It then adds a hasRecord
 * "0" row for each inform the user has no row for, and builds the adapter from getListItems.
 * Clicking an item writes a hasRecord "1" row, then Refresh fetches the list again, rebuilds the
 * adapter so that item's indicator image hides, and opens NewsDetailActivity.
 */
package com.sollaza.ariclass.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.sollaza.airclass.R;
import com.sollaza.airclass.activity.NewsDetailActivity;
import com.sollaza.airclass.bean.NotificationBean;
import com.sollaza.airclass.database.DBAdapter;
import com.sollaza.airclass.database.People;
import com.sollaza.airclass.prompt.Prompt;
import com.sollaza.ariclass.http.AirclassJsonHttpResponseHandler;
import com.sollaza.ariclass.http.AriclassDataPersistence;
import com.sollaza.ariclass.http.httpUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通知
 */
public class NotificationFragment extends Fragment {
	View view;
	/**
	 * Static, and getListItems replaces it with a new list on every rebuild.
	 */
	public static List<Map<String, Object>> listItems;
	public ListViewAdapter listViewAdapter;
	ListView list;
	/**
	 * Opened in onCreateView and closed in onDestroyView; the network callbacks and the adapter
	 * query it in between.
	 */
	private DBAdapter dbAdapter;
	/**
	 * Read only in init, to check whether an "id" is stored, which decides whether any request is
	 * made.
	 */
	SharedPreferences settings;
	SharedPreferences.Editor edit;
	int clickedPosition;
	String clickedId;
	/**
	 * Inflates the layout, opens the database, wires the click handler and starts the first fetch;
	 * init's callback later fills the returned view's list.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.notification_fragment, container, false);
		dbAdapter=new DBAdapter(getActivity());
		dbAdapter.open();
	    settings= getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		list = (ListView) view.findViewById(R.id.listview);
		list.setFocusable(false);
		list.setDividerHeight(0);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View clickedView,
					int position, long id) {
				Prompt.jiazai(getActivity(), "加载中...");
				// 标记为已读：删除旧记录后插入 hasRecord 为 "1" 的记录
				dbAdapter.deletePiliangData(AriclassDataPersistence.notification.getInforms().get(position).getId(),AriclassDataPersistence.loginUserInfo.getId());
				// The click position indexes the informs directly, which holds because
				// getListItems adds one row per inform in the same order.
				People people=new People();
				people.list_id=AriclassDataPersistence.notification.getInforms().get(position).getId();
				people.uid=AriclassDataPersistence.loginUserInfo.getId();
				people.hasRecord="1";
				dbAdapter.insert(people);
				// Kept because the async callback in Refresh runs after this handler returns; it
				// finds the clicked id's position in the reloaded list for the detail screen.
				clickedPosition = position;
				clickedId = people.list_id;
				// Runs after the read row is written, so getListItems in Refresh's callback reads
				// hasRecord "1" for this inform and its image is hidden.
				Refresh();
				
				
			}
			
		});
		
		init();
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		dbAdapter.close();// onCreateView 每次打开新的数据库连接
	}
	
	/**
	 * Fetches the same URL as init and rebuilds the list from the new data, then opens the detail
	 * screen. Unlike init it inserts no rows, so an inform that is new since the last load shows
	 * as unread through getListItems' null case.
	 */
	private void Refresh()
	{
		AsyncHttpClient client = new AsyncHttpClient();
		// Timeout in milliseconds, so 60 seconds.
		client.setTimeout(60000);
		RequestParams params = new RequestParams();
		client.get(httpUrl.Notification+"&user_id="
				+AriclassDataPersistence.loginUserInfo.getId(), params, new AirclassJsonHttpResponseHandler() {
				@Override
				public void onSuccess(String jsonData) {
					
					ObjectMapper mapper = new ObjectMapper();
					
				    try {

					    NotificationBean bean = mapper.readValue(jsonData, new TypeReference<NotificationBean>(){});
					    AriclassDataPersistence.notification = bean;
					    listViewAdapter = new ListViewAdapter(getActivity(), getListItems());
					    list.setAdapter(listViewAdapter);
					    // Scans every inform without breaking, so if an id repeats the last match
					    // wins, and if none matches clickedPosition keeps the clicked position.
					    // Example: item 2 with id "x" is clicked and the reloaded list has "x" at
					    // index 3, so the detail screen gets 3.
					    for(int i=0;i<bean.getInforms().size();i++){
					    	if(bean.getInforms().get(i).getId().equals(clickedId)){
					    		clickedPosition = i;
					    	}
					    }
					    Intent intent=new Intent(getActivity(),NewsDetailActivity.class);
						// The extra is an index into the informs of the notification object just
						// replaced above, not the inform's id.
						intent.putExtra("id", clickedPosition);
						startActivity(intent);
				    } catch (Exception e) {
				        e.printStackTrace();
				        if (isAdded()) {// 已离开此页时碎片没有 activity
				        	Prompt.Toast(getActivity(), "数据请求超时,请检查您的当前网络！");
				        }
				    }
				}
				
				@Override
				public void onFailures() {
					if (isAdded()) {// 已离开此页时碎片没有 activity
						Prompt.Toast(getActivity(), "数据请求超时,请检查您的当前网络！");
					}
				}
				});
	}
	 
	/**
	 * Loads the notification list for the logged-in user and gives every inform a row in the local
	 * database before the list is shown.
	 */
	private void init()
	{
		
		Prompt.jiazai(getActivity(), "数据获取中...");
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		
		// Without an "id" stored under "userInfo" no one is logged in: nothing is requested.
		String url = null;
		// A missing "id" and an empty one both give "", so in either case the empty toast shows
		// and the method returns before any request.
		if(!settings.getString("id", "").equals("")){
	    	url=httpUrl.Notification+"&user_id="+AriclassDataPersistence.loginUserInfo.getId();
		}else{
			Prompt.cloase();
			Prompt.Toast(getActivity(), "没有任何通知!");
			return;
		}
		client.get(url, params, new AirclassJsonHttpResponseHandler() {
		@Override
		public void onSuccess(String jsonData) {
			
			ObjectMapper mapper = new ObjectMapper();
		    try {
			    NotificationBean bean = mapper.readValue(jsonData, new TypeReference<NotificationBean>(){});
			    AriclassDataPersistence.notification = bean;
			    // With an empty inform list the adapter is left unchanged and only the empty toast
			    // is shown.
			    if(AriclassDataPersistence.notification.getInforms().size()>0){
			    	// When queryAllData returns null, every inform gets a new unread row with no
			    	// per-item check. Otherwise only informs with no row for this user are added,
			    	// so existing read rows stay.
			    	if(dbAdapter.queryAllData()!=null){
			    		for(int i=0;i<AriclassDataPersistence.notification.getInforms().size();i++){
				    		// Example: for informs a, b and c, where b already has a row with
				    		// hasRecord "1", unread rows are inserted for a and c, and b stays
				    		// read.
				    		if(dbAdapter.queryOneData(AriclassDataPersistence.notification.getInforms().get(i).getId(), AriclassDataPersistence.loginUserInfo.getId())==null){
				    			People peopleinsert=new People();
				    			peopleinsert.list_id=AriclassDataPersistence.notification.getInforms().get(i).getId();
				    			peopleinsert.uid=AriclassDataPersistence.loginUserInfo.getId();
				    			peopleinsert.hasRecord="0";
				    			dbAdapter.insert(peopleinsert);
				    		}
				    	}
			    	}else{
			    		for(int i=0;i<AriclassDataPersistence.notification.getInforms().size();i++){
				    		People people=new People();
				    		people.list_id=AriclassDataPersistence.notification.getInforms().get(i).getId();
			    			people.uid=AriclassDataPersistence.loginUserInfo.getId();
			    			people.hasRecord="0";
			    			dbAdapter.insert(people);	
				    	}
			    	}
			  	    // Runs after the inserts, so getListItems finds a row for each inform.
			  	    listViewAdapter = new ListViewAdapter(getActivity(), getListItems());
				    list.setAdapter(listViewAdapter);
			    }else{
			    	Prompt.Toast(getActivity(), "没有任何通知!");
			    }
		    } catch (Exception e) {
		        e.printStackTrace();
		        if (isAdded()) {// 已离开此页时碎片没有 activity
		        	Prompt.Toast(getActivity(), "数据请求超时,请检查您的当前网络！");
		        }
		    }
		}
		
		@Override
		public void onFailures() {
			if (isAdded()) {// 已离开此页时碎片没有 activity
				Prompt.Toast(getActivity(), "数据请求超时,请检查您的当前网络！");
			}
		}
		});

	}
	
	/**
	 * Rebuilds the shared listItems from the current notification data; an inform without a database
	 * row for this user (one that reached the server after the list was loaded) shows as unread.
	 */
	private List<Map<String, Object>> getListItems()
	{
		// A new list is created rather than the old one cleared, so an adapter built earlier keeps
		// the list object it was given.
		listItems = new ArrayList<Map<String, Object>>();
		for(int i=0; i<AriclassDataPersistence.notification.getInforms().size(); i++)
		{
			Map<String, Object> map = new HashMap<String, Object>();
			// The send time goes under "title" and is shown in the item's title view.
			map.put("title",AriclassDataPersistence.notification.getInforms().get(i).getSendTime());
			map.put("content", AriclassDataPersistence.notification.getInforms().get(i).getContent());
			People people=dbAdapter.queryOneData(AriclassDataPersistence.notification.getInforms().get(i).getId(), AriclassDataPersistence.loginUserInfo.getId());
			map.put("xianshi", people == null ? "0" : people.hasRecord);
			listItems.add(map);
		}
		return listItems;
	}
	
	/**
	 * Binds each map from getListItems to a notification_list_item row and shows the image only
	 * for items not marked read.
	 */
	class ListViewAdapter extends BaseAdapter
	{
		private LayoutInflater listContainer;
		/**
		 * Shadows the fragment's static listItems; the adapter reads only the list passed to its
		 * constructor.
		 */
		private List<Map<String, Object>> listItems;
		
		public ListViewAdapter(Context context, List<Map<String,Object>> listItems)
		{
			this.listContainer = LayoutInflater.from(context);		// 创建视图容器并设置上下文
			this.listItems = listItems;
		}
		 
		@Override
		public int getCount()
		{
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
			ListItemView listItemView = null;
			
			// Recycled rows carry their ListItemView holder in the view tag, so findViewById runs
			// only when a row is first inflated.
			if(convertView == null)
			{
				
				listItemView = new ListItemView();
				// 使用自定义的notification_list_item作为Layout
				convertView = listContainer.inflate(R.layout.notification_list_item, null);
				listItemView.title = (TextView) convertView.findViewById(R.id.title);
				listItemView.content = (TextView) convertView.findViewById(R.id.content);
				listItemView.imageview = (ImageView) convertView.findViewById(R.id.imageview);
				
				listItemView.imageview.setVisibility(View.VISIBLE);

				
				convertView.setTag(listItemView);
			}else{
				listItemView = (ListItemView)convertView.getTag();
			}		
			
			// Visibility is updated only when queryAllData is non-null; otherwise the row keeps
			// its current visibility, which is VISIBLE for a newly inflated row.
			if(dbAdapter.queryAllData()!=null){
				// "1" marks a read item and hides the image; "0" or any other value shows it.
				if(listItems.get(position).get("xianshi").equals("1")){
					listItemView.imageview.setVisibility(View.INVISIBLE);
				}else{
					listItemView.imageview.setVisibility(View.VISIBLE);
				}
			}
			
			listItemView.title.setText((String) listItems.get(position).get("title"));
			listItemView.content.setText((String) listItems.get(position).get("content"));
		
			return convertView;
		}

		public final class ListItemView{				//自定义控件集合  
			public TextView title;
			public TextView content;
			public ImageView  imageview;
		}
	}
}
