/*
 * Lets the user pick a department from a list fetched by POST and writes the chosen name into a
 * TextView held statically by another screen. init wires the back button and sends the request.
 * The success callback parses DepartmentList into parallel ID and name arrays and shows the names.
 * A tap copies the chosen name and finishes. The launching intent's "department" extra decides
 * which screen's field receives the name.
 */
package com.sollaza.airclass.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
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
import com.sollaza.ariclass.pattern.SysApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @todo 科室选择页
 */
public class DepartmentActivity  extends Activity{
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.department);
		
		Prompt.jiazai(this, "数据获取中...");
		
		init();
	}
	/**
	 * @todo 初始化
	 */
	private void init(){
		TextView tv_heard_title = (TextView) findViewById(R.id.tv_heard_title);
		tv_heard_title.setText("科室选择");
		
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
		client.setTimeout(60000);// 设置连接超时
		RequestParams params = new RequestParams();
		client.post(httpUrl.Department_url,params, new AirclassJsonHttpResponseHandler(){
			@Override
			public void onSuccess(String jsonData) {
				System.out.println("这里表示可以么？？"+jsonData);
				JSONArray jsonArray = null;
				try {
					JSONObject arr = new JSONObject(jsonData);
					// A malformed body or a missing key stops here with the toast, and no list is
					// shown.
					jsonArray = new JSONArray(arr.getString("DepartmentList"));
				} catch (JSONException e) {
					e.printStackTrace();
					Prompt.Toast(DepartmentActivity.this, "数据请求超时,请检查您的当前网络！");
					return;
				}
				int iSize = jsonArray.length();
				final String[] DepartmentID = new String[iSize];
				final String[] DepartmentName = new String[iSize];
				// Each element is parsed in its own try. An element lacking a key leaves its slot
				// null while the rest still fill.
				for(int i=0;i<iSize;i++){
					try {
						JSONObject jsonObj = jsonArray.getJSONObject(i);
						DepartmentID[i] = jsonObj.get("DepartmentID").toString();
						DepartmentName[i] = jsonObj.get("DepartmentName").toString();
					} catch (JSONException e) {
						e.printStackTrace();
					} 
				}
				ListView list = (ListView) findViewById(R.id.list);
				
				ArrayAdapter adapter = new ArrayAdapter(DepartmentActivity.this,android.R.layout.simple_list_item_1,DepartmentName);
				list.setAdapter(adapter);
				
				list.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The loop matches only when i equals the position, so the chosen name is
						// DepartmentName[position]. Any extra value other than "department" sends
						// it to MeDetailActivity's field, and exactly "department" sends it to
						// SignUpActivity's. The extras must hold that key: getString returns null
						// for a missing key, and equals would then throw.
						for(int i=0;i<DepartmentName.length;i++){
							if(position == i){
								//查看是否是从注册页面跳转而来
								if(!getIntent().getExtras().getString("department").equals("department")){
									MeDetailActivity.department.setText(DepartmentName[i]);
								}else{
									SignUpActivity.department.setText(DepartmentName[i]);
								}
								
								// Finishing right after setting the text returns the user to the
								// caller with its field already filled.
								finish();
							}
						}
					}
				});
			}
			@Override
			public void onFailures() {
				Prompt.Toast(DepartmentActivity.this, "数据请求超时,请检查您的当前网络！");
			}
		});
	}
}
