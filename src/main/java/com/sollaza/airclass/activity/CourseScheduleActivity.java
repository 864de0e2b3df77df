/*
 * Lists the course timetable, fetched by a POST with no parameters. onCreate loads the shared font
 * before init, so the header and later rows can use it. init wires the back button and sends the
 * request. The success callback copies each CourseList entry into three parallel arrays sized by
 * iSize. getListItems then turns those arrays into row maps, which ListViewAdapter binds to
 * notification_list_item rows. The list and its adapter exist only after a response parses.
 */
package com.sollaza.airclass.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.sollaza.airclass.R;
import com.sollaza.airclass.prompt.Prompt;
import com.sollaza.ariclass.http.AirclassJsonHttpResponseHandler;
import com.sollaza.ariclass.http.httpUrl;
import com.sollaza.ariclass.pattern.MyApplication;
import com.sollaza.ariclass.pattern.SysApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @todo 课程时间表页面
 */

public class CourseScheduleActivity  extends Activity{
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.courseschedule);
		// Must be set before init, which applies it to the header. The adapter also reads this
		// field when it builds rows.
		fontFace = MyApplication.fontFace;
		init();
		// The request is asynchronous, so showing the prompt after init still comes before any
		// callback runs.
		Prompt.jiazai(this, "数据加载中...");
	}
	ListView list;
	Typeface fontFace;
	private void init(){
		TextView tv_heard_title = (TextView) findViewById(R.id.tv_heard_title);
		tv_heard_title.setText("半年课程");
		tv_heard_title.setTypeface(fontFace);
		
		Button registration = (Button) findViewById(R.id.registration);
		registration.setVisibility(View.INVISIBLE);
		
		ImageButton drawer = (ImageButton) findViewById(R.id.drawer);
		drawer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10000);// 设置连接超时
		RequestParams params = new RequestParams();
		client.post(httpUrl.courseschedule,params, new AirclassJsonHttpResponseHandler(){
			@Override
			public void onSuccess(String jsonData) {
				System.out.println("啥子情况呢？？"+jsonData);
				try {
					JSONObject arr = new JSONObject(jsonData);
					// CourseList is read as a string and parsed again as an array. Each element
					// needs CourseTitle, CourseTime and CourseAuthor, or get throws and the whole
					// list is abandoned with the toast. An empty array gives iSize 0 and an empty
					// list.
					JSONArray jsonArray = new JSONArray(arr.getString("CourseList"));
					iSize = jsonArray.length();
					CourseTitle = new String[iSize];
					CourseTime = new String[iSize];
					CourseAuthor = new String[iSize];
					
					// The three arrays share index i, so entry i of each describes the same
					// course.
					for(int i=0;i<iSize;i++){
						JSONObject jsonObj = jsonArray.getJSONObject(i);
						CourseTitle[i] = jsonObj.get("CourseTitle").toString();
						CourseTime[i] = jsonObj.get("CourseTime").toString();
						CourseAuthor[i] = jsonObj.get("CourseAuthor").toString();
					}
					
					list = (ListView) findViewById(R.id.listview);
			    	listViewAdapter = new ListViewAdapter(CourseScheduleActivity.this, getListItems());
			    	list.setAdapter(listViewAdapter);
			    	list.setFocusable(false);  
			    	list.setDividerHeight(0); 
			    	
				} catch (JSONException e) {
					e.printStackTrace();
					Prompt.Toast(CourseScheduleActivity.this, "数据请求超时,请检查您的当前网络！");
				}
				
			}
			@Override
			public void onFailures() {
				Prompt.Toast(CourseScheduleActivity.this, "数据请求超时,请检查您的当前网络！");
			}
		});
	}
	
	public ListViewAdapter listViewAdapter;
	
	private String[] CourseTitle;
	private String[] CourseTime;
	private String[] CourseAuthor;
	int iSize;
	
	/**
	 * Replaced on every getListItems call. The adapter keeps its own reference to whichever list
	 * it was constructed with.
	 */
	public static List<Map<String, Object>> listItems;
	
	/**
	 * Builds one map per course, in array order. "title" holds the time, "content" holds the title
	 * after the 讲题: label, and "zuozhe" holds the author after the 讲者: label. It relies on iSize
	 * and all three arrays having been filled together; for example, an iSize of 3 yields three
	 * maps.
	 */
	private List<Map<String, Object>> getListItems(){ 
    	listItems = new ArrayList<Map<String, Object>>(); 
    	for(int i = 0; i < iSize; i++) { 
    		Map<String, Object> map = new HashMap<String, Object>(); 
    		map.put("title", CourseTime[i]); 
    		map.put("content", "讲题:"+CourseTitle[i] ); 
    		map.put("zuozhe", "讲者:"+CourseAuthor[i]); 
    		listItems.add(map); 
    		} 
    	return listItems; 
    } 
	
	/**
	 * Binds the maps to rows by position. Only getCount and getView read the data it holds.
	 */
	class ListViewAdapter extends BaseAdapter{
        private Context context;
        private LayoutInflater listContainer;
	    private List<Map<String, Object>> listItems;
	    public ListViewAdapter(Context context, List<Map<String, Object>> listItems) { 
	    	this.context = context; 
	    	listContainer = LayoutInflater.from(context); 
	    	this.listItems = listItems; 
	    }
		public int getCount() {
			return listItems.size();
		}
		public Object getItem(int position) {
			return null;
		}
		public long getItemId(int position) {
			return 0;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			ListItemView listItemView;
			// A new row inflates the layout, looks up its three text views, applies the font and
			// stores this holder in the tag. A recycled row reuses the stored holder, so only the
			// text below is rebound.
			if(convertView == null){
				listItemView = new ListItemView();
				convertView = listContainer.inflate(R.layout.notification_list_item, null); //根据布局文件notification_list_item.xml定义Item视图
				listItemView.title = (TextView)convertView.findViewById(R.id.title); 
				listItemView.zuozhe = (TextView)convertView.findViewById(R.id.zuozhe); 
				listItemView.content = (TextView)convertView.findViewById(R.id.content); 
				listItemView.title.setTypeface(fontFace);
				listItemView.content.setTypeface(fontFace);
				listItemView.zuozhe.setTypeface(fontFace);
				convertView.setTag(listItemView);
			}else{
				listItemView = (ListItemView)convertView.getTag();
			}
			// The casts hold because getListItems stores only Strings under these three keys.
			listItemView.title.setText((String) listItems.get(position).get("title")); 
            listItemView.content.setText((String) listItems.get(position).get("content"));
            listItemView.zuozhe.setText((String) listItems.get(position).get("zuozhe")); 
			return convertView;
		}
		public final class ListItemView{ //自定义控件集合
            public TextView title; 
            public TextView content;
            public TextView zuozhe; 
	    }
    }
}
