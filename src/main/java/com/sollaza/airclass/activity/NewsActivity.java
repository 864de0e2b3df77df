/*
 * Shows a paged, pull-to-refresh list of news items fetched over HTTP and opens a detail screen
 * for a tapped item. Each response is parsed into AriclassDataPersistence.newsbean, which the
 * click handler, getListItems and geneItems all read. The field data is both the number appended
 * to the request URL and the page cursor. A first response, or one after onRefresh resets data to
 * 10, builds a new adapter over the static listItems; each load-more response appends to that same
 * list and notifies the adapter. onLoad stops the XListView indicators after appends, empty
 * responses and failures.
 */
package com.sollaza.airclass.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.sollaza.airclass.R;
import com.sollaza.airclass.application.AirclassApp;
import com.sollaza.airclass.bean.NewsBean;
import com.sollaza.airclass.cache.AnimateFirstDisplayListener;
import com.sollaza.airclass.prompt.Prompt;
import com.sollaza.airclass.view.XListView;
import com.sollaza.ariclass.http.AriclassDataPersistence;
import com.sollaza.ariclass.http.NoAirclassJsonHttpResponseHandler;
import com.sollaza.ariclass.http.httpUrl;
import com.sollaza.ariclass.pattern.MyApplication;
import com.sollaza.ariclass.pattern.SysApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsActivity extends Activity implements
		XListView.IXListViewListener {
	XListView list;

	Typeface fontFace;
	/**
	 * Page cursor: starts at 10, is appended to the request URL, and grows by 10 after each
	 * non-empty page is shown; onRefresh puts it back to 10.
	 */
	private int data = 10;

	/**
	 * Row list shared with the adapter: geneItems appends to this same object, so
	 * notifyDataSetChanged shows the new rows without a new adapter.
	 */
	public static List<Map<String, Object>> listItems;
	public ListViewAdapter listViewAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before setContentView, or Android rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activitynews);
		fontFace = MyApplication.fontFace;
		init();
	}

	/**
	 * Sets up the views and starts loading the news list.
	 */
	private void init() {
		TextView tv_heard_title = (TextView) findViewById(R.id.tv_heard_title);
		tv_heard_title.setText("医学资讯");
		tv_heard_title.setTypeface(fontFace);
		Button registration = (Button) findViewById(R.id.registration);
		registration.setVisibility(View.INVISIBLE);
		ImageButton drawer = (ImageButton) findViewById(R.id.drawer);
		drawer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		list = (XListView) findViewById(R.id.listview);
		// Shows the load-more footer; with the next line, this activity receives onRefresh and
		// onLoadMore.
		list.setPullLoadEnable(true);
		list.setXListViewListener(this);
		list.setFocusable(false);
		list.setDividerHeight(0);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The prompt is opened and closed around startActivity, so it only spans the
				// launch of the detail screen.
				Prompt.jiazai(NewsActivity.this, "加载中...");
				Intent intent = new Intent(NewsActivity.this,
						NotificationDetailActivity.class);
				// The list has a header row, so item positions start at 1
				intent.putExtra("id",
						AriclassDataPersistence.newsbean.getInformations()
								.get(position - 1).getId());
				startActivity(intent);
				Prompt.cloase();
			}
		});
		// Closed by the adapter's getView once rows are drawn, or by the empty and parse-error
		// paths of http().
		Prompt.jiazai(NewsActivity.this, "数据加载中...");
		http();
	}

	/**
	 * Requests the first {@code data} news items.
	 */
	private void http() {

		AsyncHttpClient client = new AsyncHttpClient();
		// Timeout in milliseconds, so a request may wait up to 60 seconds before onFailures runs.
		client.setTimeout(60000);
		RequestParams params = new RequestParams();
		// The URL ends with the current data value, for example News_url followed by 20 on the
		// second load.
		client.get(httpUrl.News_url + data, params,

		new NoAirclassJsonHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {

				ObjectMapper objectMapper = new ObjectMapper();

				try {
					NewsBean jobs = objectMapper.readValue(response,
							new TypeReference<NewsBean>() {
							});
					// Replaces the previous response, so the click handler always indexes the most
					// recent one.
					AriclassDataPersistence.newsbean = jobs;

					if (AriclassDataPersistence.newsbean.getInformations()
							.size() > 0) {
						// data is above 10 only after a first page has been built, so later
						// responses append rows. At 10 (first load or after a refresh) a new
						// adapter is created instead. An empty response only closes the prompt
						// and stops the indicators.
						if (data > 10) {

							geneItems();
						} else {
							listViewAdapter = new ListViewAdapter(
									NewsActivity.this, getListItems());
							list.setAdapter(listViewAdapter);
						}
					} else {
						Prompt.cloase();
						onLoad();
					}
				} catch (Exception e) {
					// A parse failure keeps the list's previous rows and is told like a failed request.
					e.printStackTrace();
					Prompt.cloase();
					onLoad();
					Prompt.Toast(NewsActivity.this, "数据请求超时,请检查您的当前网络！");
				}

			}

			@Override
			public void onFailures() {

				onLoad();
				Prompt.Toast(NewsActivity.this, "数据请求超时,请检查您的当前网络！");
			}
		});
	}

	/**
	 * Builds the list rows from the loaded news.
	 * 
	 * @return the list rows
	 */
	private List<Map<String, Object>> getListItems() {

		// A new list object is created here, so any adapter built earlier keeps its old list.
		listItems = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < AriclassDataPersistence.newsbean.getInformations()
				.size(); i++) {

			Map<String, Object> listItem = new HashMap<String, Object>();
			listItem.put(
					"title",
					AriclassDataPersistence.newsbean.getInformations().get(i)
							.getTitle());
			listItem.put(
					"text_time",
					AriclassDataPersistence.newsbean.getInformations().get(i)
							.getAddTime());
			listItem.put(
					"icon",
					AriclassDataPersistence.newsbean.getInformations().get(i)
							.getImgUrl());
			listItems.add(listItem);
		}
		// After the first page, data goes from 10 to 20, so the next onLoadMore requests 20 and
		// takes the geneItems branch.
		data = data + 10;
		return listItems;
	}

	@Override
	public void onRefresh() {

		// Resetting to 10 makes the next response take the new-adapter branch instead of
		// appending.
		data = 10;
		http();
		// Called right after the request is started, so the refresh indicator stops without
		// waiting for the response.
		onLoad();
	}

	@Override
	public void onLoadMore() {
		// Keeps the current data, so the request asks for the next larger count.
		http();
	}

	/**
	 * Stops the pull-to-refresh and load-more indicators.
	 */
	private void onLoad() {
		list.stopRefresh();
		list.stopLoadMore();
		list.setRefreshTime("刚刚");
	}

	/**
	 * Appends the newly loaded items to the list.
	 */
	private void geneItems() {
		// Treats the response as holding all rows from the start and appends only indexes from
		// data - 10 on. With data 20 and 20 items, indexes 10 to 19 are appended and data becomes
		// 30. With 15 items, only 10 to 14 are appended.
		for (int i = data - 10; i < AriclassDataPersistence.newsbean
				.getInformations().size(); i++) {

			Map<String, Object> listItem = new HashMap<String, Object>();
			listItem.put(
					"title",
					AriclassDataPersistence.newsbean.getInformations().get(i)
							.getTitle());
			listItem.put(
					"text_time",
					AriclassDataPersistence.newsbean.getInformations().get(i)
							.getAddTime());
			listItem.put(
					"icon",
					AriclassDataPersistence.newsbean.getInformations().get(i)
							.getImgUrl());
			listItems.add(listItem);
		}
		listViewAdapter.notifyDataSetChanged();
		onLoad();
		data += 10;
	}

	class ListViewAdapter extends BaseAdapter {

		private LayoutInflater listContainer;
		private List<Map<String, Object>> listItems;

		public ListViewAdapter(Context context,
				List<Map<String, Object>> listItems) {
			this.listContainer = LayoutInflater.from(context);
			this.listItems = listItems;
		}

		@Override
		public int getCount() {
			// Row count comes from the list passed in, which is the same object geneItems appends
			// to.
			return listItems.size();
		}

		@Override
		public Object getItem(int arg0) {
			// Unused by the click handler, which reads newsbean by position instead.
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
				// A new row is inflated only when no recycled view is passed in; otherwise the
				// holder is read back from the view's tag.
				convertView = listContainer.inflate(R.layout.news_list_item,
						null);
				listItemView.icon = (ImageView) convertView
						.findViewById(R.id.icon);
				listItemView.title = (TextView) convertView
						.findViewById(R.id.title);
				listItemView.text_time = (TextView) convertView
						.findViewById(R.id.text_time);

				listItemView.title.setTypeface(fontFace);
				listItemView.text_time.setTypeface(fontFace);
				// Fixes every icon at 130 by 77 dp, converted to pixels for this screen.
				LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
						AirclassApp.Dp2Px(NewsActivity.this, 130),
						AirclassApp.Dp2Px(NewsActivity.this, 77));
				listItemView.icon.setLayoutParams(mParams);
				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}

			// Titles longer than 10 characters are cut, so a 12-character title shows its first 10
			// characters followed by "...".
			if (listItems.get(position).get("title").toString().length() > 10) {
				listItemView.title.setText(listItems.get(position).get("title")
						.toString().substring(0, 10)
						+ "...");

			} else {
				listItemView.title.setText((String) listItems.get(position)
						.get("title"));
			}
			listItemView.text_time.setText((String) listItems.get(position).get(
					"text_time"));

			// Loads the icon URL into the row, with a default drawable for an empty URL or a
			// failed load, and caches it in memory and on disk.
			ImageLoader.getInstance().displayImage(
					(String) listItems.get(position).get("icon"),
					listItemView.icon,
					new DisplayImageOptions.Builder()
							.showImageForEmptyUri(R.drawable.classbgdault)
							.showImageOnFail(R.drawable.classbgdault)
							.cacheInMemory(true).cacheOnDisc(true).build(),
					new AnimateFirstDisplayListener());
			// Closes the loading prompt opened in init once any row is drawn.
			Prompt.cloase();
			return convertView;
		}

		/**
		 * View holder stored as the row's tag so that recycled rows skip findViewById.
		 */
		public final class ListItemView {
			public ImageView icon;
			public TextView title;
			public TextView text_time;

		}
	}
}
