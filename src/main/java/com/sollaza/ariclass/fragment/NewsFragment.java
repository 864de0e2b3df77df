/*
 * Shows a paged news list with pull-to-refresh and load-more. Each request appends the current
 * count data to News_url and stores the parsed NewsBean in shared static state. It then builds a
 * new adapter for the first page, or appends the rows from index data-10 onward for later pages.
 * data grows by 10 after each page that is shown. Tapping a row opens the detail activity with
 * that item's id. The loading dialog is closed when a row is drawn, when no items return, or on a
 * parse error.
 */
package com.sollaza.ariclass.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.sollaza.airclass.R;
import com.sollaza.airclass.activity.NotificationDetailActivity;
import com.sollaza.airclass.application.AirclassApp;
import com.sollaza.airclass.bean.NewsBean;
import com.sollaza.airclass.cache.AnimateFirstDisplayListener;
import com.sollaza.airclass.prompt.Prompt;
import com.sollaza.airclass.view.XXXListView;
import com.sollaza.ariclass.http.AriclassDataPersistence;
import com.sollaza.ariclass.http.NoAirclassJsonHttpResponseHandler;
import com.sollaza.ariclass.http.httpUrl;
import com.sollaza.ariclass.pattern.MyApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsFragment extends Fragment implements XXXListView.IXListViewListener {
	View view;
	public ListViewAdapter llistViewAdapter;
	XXXListView list;
	/**
	 * Static and shared. getListItems replaces it and geneItems appends to it. Because the adapter
	 * holds this same list, appended rows appear after notifyDataSetChanged.
	 */
	public static List<Map<String, Object>> listItems;
	Typeface fontFace;
	/**
	 * Number of items requested from the server. It starts at 10 and rises by 10 each time a page
	 * is shown.
	 */
	private int data=10;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		this.view = inflater.inflate(R.layout.news_fragment, container, false);
		fontFace=MyApplication.fontFace;
		list = (XXXListView) view.findViewById(R.id.llistview);
		list.setPullLoadEnable(true);
		list.setXListViewListener(this);
		list.setFocusable(false);
		list.setDividerHeight(0);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int arg2, long arg3) {
				Prompt.jiazai(getActivity(), "加载中...");
				Intent intent = new Intent(getActivity(), NotificationDetailActivity.class);
				// arg2 is reduced by one before indexing the latest response's items. For example,
				// the row at position 1 maps to item 0.
				intent.putExtra("id", AriclassDataPersistence.newsbean.getInformations().get(arg2-1).getId());
				startActivity(intent);
				// Runs right after startActivity returns, which does not wait for the new activity
				// to appear.
				Prompt.cloase();
			}
		});
		Prompt.jiazai(getActivity(), "数据加载中...");
		init();
		return this.view;
	}

	private void init() {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(60000);
		RequestParams params = new RequestParams();
		// The count is appended directly to the URL. For example, data=20 requests News_url
		// followed by "20".
		client.get(httpUrl.News_url+data, params,new NoAirclassJsonHttpResponseHandler() {

			@Override
			public void onSuccess(String jsonData) {
				ObjectMapper mapper = new ObjectMapper();
				try {
					NewsBean newsbean = mapper.readValue(jsonData, new TypeReference<NewsBean>() {});
					AriclassDataPersistence.newsbean = newsbean;
					if (AriclassDataPersistence.newsbean.getInformations().size() > 0) {
						// data>10 means a page has already been shown, so new rows are appended
						// instead of the adapter being rebuilt.
						if (data>10) {
							geneItems();
						}else{
							// getListItems also raises data from 10 to 20, so the next load-more
							// asks for 20 items.
							llistViewAdapter = new ListViewAdapter(getActivity(),getListItems());
							list.setAdapter(llistViewAdapter);
						}
					} else {
						Prompt.cloase();// 没有资讯时列表不会关闭加载提示
					}
				} catch (Exception e) {
					e.printStackTrace();
					Prompt.cloase();
					// Stops the refresh and load-more indicators so the list can be pulled again.
					onLoad();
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
				// Resets the list indicators whether or not the timeout message was shown.
				onLoad();
			}

		});

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Rebuilds the static list from every item in the current response, then moves data up by 10
	 * for the next page.
	 */
	private List<Map<String, Object>> getListItems() {
		listItems = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < AriclassDataPersistence.newsbean.getInformations().size(); i++) {
			System.out.println("执行么？？？");
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", AriclassDataPersistence.newsbean.getInformations().get(i).getTitle());
			map.put("text_time", AriclassDataPersistence.newsbean.getInformations().get(i).getAddTime());
			map.put("icon", AriclassDataPersistence.newsbean.getInformations().get(i).getImgUrl());
			listItems.add(map);
		}
		data+=10;
		return listItems;
	}

	/**
	 * Draws rows from the list of maps it was given, reading the "title", "text_time" and "icon"
	 * keys.
	 */
	class ListViewAdapter extends BaseAdapter {

		private LayoutInflater listContainer; // 视图容器
		private List<Map<String, Object>> listItems;

		public ListViewAdapter(Context context, List<Map<String, Object>> listItems) {

			this.listContainer = LayoutInflater.from(context);
			this.listItems = listItems;
			System.out.println("执行了=======11111==========》》》" + context);
		}

		@Override
		public int getCount() {
			return listItems.size();
		}

		@Override
		public Object getItem(int arg0) {
			return listItems.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ListItemView listItemView = null;

			// Each new row view is inflated and its children are looked up once, then cached in
			// its tag. A recycled row only gets new content.
			if (convertView == null) {
				listItemView = new ListItemView();
				convertView = listContainer.inflate(R.layout.news_list_item, null);

				listItemView.icon = (ImageView) convertView.findViewById(R.id.icon);// 图片控件
				listItemView.title = (TextView) convertView.findViewById(R.id.title);// 文本控件
				listItemView.text_time = (TextView) convertView.findViewById(R.id.text_time);// 文本控件
				
				listItemView.title.setTypeface(fontFace);
				listItemView.text_time.setTypeface(fontFace);
				// The image is fixed at 130 by 77 dp, converted to pixels for the current screen.
				listItemView.icon.setLayoutParams(new LinearLayout.LayoutParams(AirclassApp.Dp2Px(getActivity(), 130),AirclassApp.Dp2Px(getActivity(), 77)));
				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}
			// Titles longer than 10 characters are cut to their first 10 plus "...". For example,
			// a 14-character title shows 10 characters and the ellipsis.
			if(listItems.get(position).get("title").toString().length()>10){
				listItemView.title.setText((listItems.get(position).get("title").toString().substring(0, 10))+"...");
			}else{
				listItemView.title.setText((listItems.get(position).get("title").toString()));
			}
			listItemView.text_time.setText((String) listItems.get(position).get("text_time"));
			// 设置图片来源为可用.
			ImageLoader.getInstance().displayImage((String) listItems.get(position).get("icon"),listItemView.icon, new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.classbgdault).showImageOnFail(R.drawable.classbgdault).cacheInMemory(true).cacheOnDisc(true).build(),new AnimateFirstDisplayListener());
			// Drawing any row closes the loading dialog opened for the request.
			Prompt.cloase();
			return convertView;
		}

		public final class ListItemView {
			public ImageView icon;
			public TextView title;
			public TextView text_time;
		}

	}

	@Override
	public void onRefresh() {
		// Goes back to the first page so the next response rebuilds the adapter instead of
		// appending.
		data=10;
		init();
		// Runs right away, before the request finishes, so the refresh indicator stops at once.
		onLoad();
	}

	@Override
	public void onLoadMore() {
		// Uses the current data, which already counts the next page because it was raised after
		// the last one was shown.
		init();
	}

	private void onLoad() {
		list.stopRefresh();
		list.stopLoadMore();
		list.setRefreshTime("刚刚");
	}
	
	/**
	 * Appends only the items from index data-10 to the end of the response, then raises data by
	 * 10. For example, with data=20 and 20 items returned, items 10 to 19 are added and data
	 * becomes 30.
	 */
	private void geneItems() {
		for (int i = data-10; i < AriclassDataPersistence.newsbean.getInformations().size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", AriclassDataPersistence.newsbean.getInformations().get(i).getTitle());
			map.put("text_time", AriclassDataPersistence.newsbean.getInformations().get(i).getAddTime());
			map.put("icon", AriclassDataPersistence.newsbean.getInformations().get(i).getImgUrl());
			listItems.add(map);
		}
		llistViewAdapter.notifyDataSetChanged();
		onLoad();
		data+=10;
	}

}
