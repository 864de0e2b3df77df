/*
 * Lists the logged-in user's gifts, reloading them from the server each time the screen resumes.
 * The parsed MygiftBean is kept in AriclassDataPersistence.mygift. getListItems turns it into
 * display maps for ListViewAdapter, and each row's send button reads the gift id and exchanges id
 * back from that same shared list by position. Tapping the ll area opens AddressActivity. A row's
 * status decides whether its send button opens SendGiftActivity.
 */
package com.sollaza.airclass.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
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
import com.sollaza.airclass.bean.MygiftBean;
import com.sollaza.airclass.cache.AnimateFirstDisplayListener;
import com.sollaza.airclass.prompt.Prompt;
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

/**
 * 我的纪念品
 *
 */
public class MygiftActivity extends Activity {

	/**
	 * Static, so it is shared by every instance of this activity. It is rebuilt from scratch by
	 * getListItems on each successful load.
	 */
	public static List<Map<String, Object>> listItems;
	public static ListViewAdapter listViewAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        SysApplication.getInstance().addActivity(this);
        setContentView(R.layout.mygift);
        init();
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on the first show and on every return, so exchange statuses changed on other
		// screens are refetched.
		httpmygift();
	}
	
	private void init() {
		TextView tv_heard_title = (TextView)findViewById(R.id.tv_heard_title);
		tv_heard_title.setText("我的纪念品");
		Button registration = (Button)findViewById(R.id.registration);
        registration.setVisibility(View.INVISIBLE);

        ImageButton drawer = (ImageButton)findViewById(R.id.drawer);
        drawer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
        RelativeLayout ll = (RelativeLayout)findViewById(R.id.ll);
        ll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent addressIntent = new Intent(MygiftActivity.this,AddressActivity.class);
				MygiftActivity.this.startActivity(addressIntent);
			}
		});
	}
	
	private void httpmygift(){
		Prompt.jiazai(this, "加载中...");
		AsyncHttpClient client = new AsyncHttpClient();
		// Ten-second timeout. Requests that time out reach onFailures.
		client.setTimeout(10000);
		RequestParams params = new RequestParams();
		// The user id is appended directly to the Mygift URL, so loginUserInfo must be set.
		client.get(httpUrl.Mygift+AriclassDataPersistence.loginUserInfo.getId(), params, new AirclassJsonHttpResponseHandler(){
			@Override
			public void onSuccess(String jsonData) {
				ObjectMapper mp = new ObjectMapper();
				try {
					// Jackson maps the whole response to MygiftBean. It is stored globally before
					// the list is built because both getListItems and the row buttons read from
					// that stored copy.
					MygiftBean mb = mp.readValue(jsonData, new TypeReference<MygiftBean>() {});
					AriclassDataPersistence.mygift = mb;
					ListView list = (ListView)findViewById(R.id.list);
					list.setFocusable(false); 
					list.setDividerHeight(0);
					if(AriclassDataPersistence.mygift.getGifts().size()>=0){
						listViewAdapter = new ListViewAdapter(MygiftActivity.this,getListItems());
						list.setAdapter(listViewAdapter);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailures() {
				Prompt.Toast(MygiftActivity.this, "数据请求超时,请检查您的当前网络！");
			}
		});
	}
	
	/**
	 * Builds one map per gift, in the same order as getGifts(), so a row's position also indexes
	 * the gift used by its button. For example, grade 3 becomes the label "会员等级:3级", and the icon
	 * becomes httpUrl.Icon joined with the image path.
	 */
	private List<Map<String, Object>> getListItems() {
		listItems = new ArrayList<Map<String,Object>>();
		for(int i=0;i<AriclassDataPersistence.mygift.getGifts().size();i++){
			Map<String, Object> listItem = new HashMap<String,Object>();
			listItem.put("title", AriclassDataPersistence.mygift.getGifts().get(i).getName());
			listItem.put("text_time", "会员等级:"+AriclassDataPersistence.mygift.getGifts().get(i).getGrade()+"级");
			listItem.put("icon", httpUrl.Icon+AriclassDataPersistence.mygift.getGifts().get(i).getImgUrl());
			listItem.put("exchangesStatus", AriclassDataPersistence.mygift.getGifts().get(i).getExchangesStatus());
			listItems.add(listItem);
		}
		return listItems;
	}

	/**
	 * Binds the display maps to mygift_list_item rows. It reuses recycled views through a
	 * ListItemView kept in each row's tag.
	 */
	class ListViewAdapter extends BaseAdapter {
		private LayoutInflater listContainer;
		private Context context;
		private List<Map<String, Object>> listItems;

		public ListViewAdapter(Context context, List<Map<String, Object>> listItems) {
			this.context = context;
			this.listContainer = LayoutInflater.from(context);
			this.listItems = listItems;
		}

		@Override
		public int getCount() {
			return listItems.size();
		}

		@Override
		public Object getItem(int arg0) {
			// Rows never ask for items or ids, so getItem returns null and getItemId returns 0.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			final int itemPosition=position;
			ListItemView listItemView=null;
			// A row is inflated and its child views are looked up only when no recycled view is
			// supplied. Recycled views take their holder back from the tag.
			if(convertView==null){
				listItemView=new ListItemView();
				convertView=listContainer.inflate(R.layout.mygift_list_item,null);
				listItemView.icon=(ImageView) convertView.findViewById(R.id.icon);
				listItemView.title=(TextView)convertView.findViewById(R.id.title);
				listItemView.text_time=(TextView)convertView.findViewById(R.id.text_time);
				listItemView.button=(Button)convertView.findViewById(R.id.button);
				convertView.setTag(listItemView);
			}
			else{
				listItemView = (ListItemView)convertView.getTag();
			}
			// bound on every call so recycled rows open the gift at their current position
			listItemView.button.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent sendGiftIntent = new Intent(MygiftActivity.this,SendGiftActivity.class);
					// Reads the gift from the shared mygift, not from this adapter's maps. The two
					// match only while mygift is the list these maps were built from.
					sendGiftIntent.putExtra("id", AriclassDataPersistence.mygift.getGifts().get(itemPosition).getId());
					sendGiftIntent.putExtra("exchanges_id", AriclassDataPersistence.mygift.getGifts().get(itemPosition).getExchanges_id());
					MygiftActivity.this.startActivity(sendGiftIntent);
				}
			});
			
			/*获取整体数据*/
			listItemView.title.setText((String)listItems.get(position).get("title"));
			listItemView.text_time.setText((String) listItems.get(position).get("text_time"));
			// Status "0" gives an enabled send button. "1" shows an applied label, and any other
			// value a processed label, both greyed out and disabled. Text, background and enabled
			// state are all set in every branch, because a recycled row may still carry another
			// row's state.
			if(listItems.get(position).get("exchangesStatus").toString().equals("0")){
				listItemView.button.setText("寄送");
				listItemView.button.setBackgroundResource(R.color.tab_indicator_text_selected);
				listItemView.button.setEnabled(true);
			}
			else if(listItems.get(position).get("exchangesStatus").toString().equals("1")){
				listItemView.button.setText("已申请");
				listItemView.button.setBackgroundResource(R.color.hui);
				listItemView.button.setEnabled(false);
			}
			else{
				listItemView.button.setText("已处理");
				listItemView.button.setBackgroundResource(R.color.hui);
				listItemView.button.setEnabled(false);
			}
			// An empty URI or a failed load shows the launcher icon instead. Images are cached in
			// memory and on disk, and AnimateFirstDisplayListener is called on each display.
			ImageLoader.getInstance().displayImage((String)listItems.get(position).get("icon"), listItemView.icon, new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.ic_launcher)
			.showImageOnFail(R.drawable.ic_launcher)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.build(), new AnimateFirstDisplayListener());
			return convertView;
		}
		
		public final class ListItemView { //自定义控件集合
			public ImageView icon;
			public TextView title;
			public TextView text_time;
			public Button button;
		}
	}
}
