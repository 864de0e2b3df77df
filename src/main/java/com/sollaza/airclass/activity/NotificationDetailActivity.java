/*
 * Shows one news item. onCreate shows a loading prompt, then Instantiation sets up the header and
 * requests the item named by the "id" intent extra. On success the JSON "information" field is
 * mapped to a NewsDetailBean, stored in AriclassDataPersistence.newsdetail, and the title, time
 * and header image are filled in. Only after that store does mThread start; it turns the stored
 * HTML content, with its images fetched from the network, into styled text and posts it to
 * myHandler, which puts it into the content view.
 */
package com.sollaza.airclass.activity;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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
import com.sollaza.airclass.bean.NewsDetailBean;
import com.sollaza.airclass.cache.AnimateFirstDisplayListener;
import com.sollaza.airclass.prompt.Prompt;
import com.sollaza.ariclass.http.AirclassJsonHttpResponseHandler;
import com.sollaza.ariclass.http.AriclassDataPersistence;
import com.sollaza.ariclass.http.httpUrl;
import com.sollaza.ariclass.pattern.MyApplication;
import com.sollaza.ariclass.pattern.SysApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONObject;

public class NotificationDetailActivity extends Activity {
	TextView content;
	// 后台线程解析 HTML 内容（含网络图片），完成后交给 myHandler 显示
	Thread mThread = new Thread(new Runnable() {
        // One Message is obtained per thread object, and a Thread can be started only once, so
        // this posts at most one result per activity instance.
        Message msg=Message.obtain();
		@Override
		public void run() {
			// Html.fromHtml calls this once for each image source, on the background thread, which
			// is what allows the blocking openStream call; any failure leaves the drawable null.
			Html.ImageGetter imageGetter = new Html.ImageGetter() {
				@Override
				public Drawable getDrawable(String source) {
					Drawable drawable = null;
					URL url;
					try {
						url = new URL(source);
						InputStream in = url.openStream();
						drawable = Drawable.createFromStream(in,null); 
						in.close();
						WindowManager wm = getWindowManager();
						int w1=wm.getDefaultDisplay().getWidth();
						// Target width is the screen width converted to dp, reduced by 10 dp and
						// converted back to pixels.
						int w= AirclassApp.Dp2Px(NotificationDetailActivity.this,(AirclassApp.Px2Dp(NotificationDetailActivity.this,w1)-10));
						// Height keeps a 380:640 ratio to the width, e.g. a 640 px width gives 380
						// before the dp round trip.
						int h = AirclassApp.Dp2Px(NotificationDetailActivity.this,AirclassApp.Px2Dp(NotificationDetailActivity.this,(w*380/640f)));  
						// The image span is sized from these bounds, so the image takes the
						// computed width and height.
						drawable.setBounds(0, 0, w, h);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return drawable;
				}
			};
			// Reads the bean that onSuccess stored before starting this thread.
			CharSequence test = Html.fromHtml(AriclassDataPersistence.newsdetail.getContent(), imageGetter, null);
			// 0x101 is the only code myHandler acts on.
			msg.what = 0x101;
            msg.obj = test; 
            myHandler.sendMessage(msg);
		}
	});
    /**
     * Created while the activity is constructed on the main thread, so handleMessage and its
     * setText run on the UI thread.
     */
    Handler myHandler = new Handler() {  
        public void handleMessage(Message msg) {   
             switch (msg.what) {
               case 0x101: 
            	   content.setText((CharSequence)msg.obj);
             }
        }
   };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.notificationdetail);
		Prompt.jiazai(NotificationDetailActivity.this, "数据加载中...");
		Instantiation();
	}

	/**
	 * Sets up the header, wires the back button to finish, and issues the detail request whose
	 * callbacks fill in the rest of the screen.
	 */
	private void Instantiation() {
		final Typeface fontFace = MyApplication.fontFace;
		TextView tv_heard_title = (TextView) findViewById(R.id.tv_heard_title);
		tv_heard_title.setText("资讯详情");
		tv_heard_title.setTypeface(fontFace);
		((Button)findViewById(R.id.registration)).setVisibility(View.INVISIBLE);
		ImageButton drawer = (ImageButton) findViewById(R.id.drawer);
		drawer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// A 60000 ms limit, i.e. one minute, before the request fails.
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(60000);
		RequestParams params = new RequestParams();
		// The "id" extra is appended directly to the detail URL, so the intent must carry extras
		// with that key.
		client.get(httpUrl.NewsDetail_url+getIntent().getExtras().getString("id"),params,new AirclassJsonHttpResponseHandler(){
			@Override
			public void onSuccess(String data) {
                ObjectMapper objectMapper = new ObjectMapper(); 
                 try {   
            	 // The response must be a JSON object whose "information" value is the bean's
            	 // JSON; if it is absent, the JSONException goes to the catch below.
            	 JSONObject obj = new JSONObject(data);
                 NewsDetailBean bean=objectMapper.readValue(obj.getString("information"),  
                         new TypeReference<NewsDetailBean>() {});
                 // Must be stored before mThread starts, because the thread reads the content from
                 // here.
                 AriclassDataPersistence.newsdetail=bean;
                 TextView tilet=(TextView) findViewById(R.id.tilet);
 				 tilet.setTypeface(fontFace);
                 tilet.setText(bean.getTitle());
                 TextView time_text=(TextView) findViewById(R.id.time_text);
 				 time_text.setTypeface(fontFace);
 				 time_text.setText(bean.getLastUpdateTime());
 				 // Assigned before the thread starts, so the handler has a view to set.
 				 content=(TextView) findViewById(R.id.content);
                 NotificationDetailActivity.this.mThread.start();
                 ImageView imageview=(ImageView) findViewById(R.id.imageview);
                 WindowManager wm = getWindowManager();
                 // Same sizing as the image getter: screen width less 10 dp, height at 380:640.
                 int w1=wm.getDefaultDisplay().getWidth();
                 int w= AirclassApp.Dp2Px(NotificationDetailActivity.this,(AirclassApp.Px2Dp(NotificationDetailActivity.this,w1)-10));
                 int h = AirclassApp.Dp2Px(NotificationDetailActivity.this,AirclassApp.Px2Dp(NotificationDetailActivity.this,(w*380/640f)));
                 System.out.println("看看高德："+w+"---"+h);
                 LinearLayout.LayoutParams p=new LinearLayout.LayoutParams(w, h);
				 imageview.setLayoutParams(p);
				 // An empty URI or a failed load shows the launcher icon; the image is cached in
				 // memory and on disk.
				 ImageLoader.getInstance().displayImage(bean.getImgUrl(), imageview, 
	  		  	new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_launcher)
	  		  	.showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true).cacheOnDisc(true).build(),
	  		  	new AnimateFirstDisplayListener());
                 }catch(Exception e){
                 e.printStackTrace();
                 Prompt.Toast(NotificationDetailActivity.this,"数据请求超时,请检查您的当前网络！");
                 }
			}
		
			@Override
			public void onFailures() {
				Prompt.Toast(NotificationDetailActivity.this,"数据请求超时,请检查您的当前网络！");
			}

		});
		
	}
}
