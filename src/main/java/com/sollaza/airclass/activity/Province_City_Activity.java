/*
 * Lets the user pick a province or a city from a bundled SQLite database. onCreate copies the raw
 * db_weather resource into the app's databases directory as db_weather1.db, then init picks a mode
 * from the "user" extra. In province mode a pick writes the name into MeDetailActivity's or
 * SignUpActivity's static province view, chosen by the "class" extra, and saves the list position
 * as pro_id in the userInfo_if preferences. City mode reads pro_id back to filter cities by
 * province_id, falling back to 1 when none is saved.
 */
package com.sollaza.airclass.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.sollaza.airclass.R;
import com.sollaza.airclass.bean.Province_City;
import com.sollaza.ariclass.pattern.SysApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class Province_City_Activity extends Activity {
	SharedPreferences settings;
	SharedPreferences.Editor edit;
	Province_City bean;
	/**
	 * mkdirs in onCreate creates this directory if it is missing.
	 */
	private String path = "/data/data/com.sollaza.airclass/databases";
	private File f;
	/**
	 * getProSet only appends to this list; it is called once per activity, from init.
	 */
	private List<String> proset = new ArrayList<String>();
	private List<String> citset = new ArrayList<String>();
	FileOutputStream fos = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.department);
		 f = new File(path);
		 System.out.println("执行么？？？");
	        f.mkdirs();
			try {
				// Runs on every onCreate; the output stream truncates, so the database file is
				// rewritten each time, and a copy failure is only printed.
				InputStream is = getResources().openRawResource(R.raw.db_weather);
				//将获取的文件拷贝到特定的文件夹中
				//打开一个文件用于写入，如果该文件不存在，则创建一个新文件
		        fos = new FileOutputStream(path+"/db_weather1.db");
		        
		       //建立一个缓冲区，将复制进来的流先放到缓存中
		        byte[] buffer = new byte[1024*10];
		        int count = 0;//循环写出
		        //开始复制，read方法会向数组中装入数据，并返回装入数据的长度，以判断是否读到文件结尾
		        
		        //在这个循环中，如果读到文件结尾，流将返回-1,终止循环read（）方法是InputStream类的方法
		        while ((count = is.read(buffer)) != -1) {
		        	fos.write(buffer, 0, count);
		        	System.out.println("????????????");
		        }
		        is.close();
		        fos.close();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
	        
		// Shared with later city screens, which read the pro_id saved here.
		settings = getSharedPreferences("userInfo_if", Context.MODE_PRIVATE);
		init();
	}

	private void init() {
		final ListView list = (ListView) findViewById(R.id.list);
		TextView tv_heard_title = (TextView) findViewById(R.id.tv_heard_title);
		// Any "user" value other than "province" gives city mode.
		if (getIntent().getExtras().getString("user").equals("province")) {
			tv_heard_title.setText("省份选择");
			list.setAdapter(new ArrayAdapter<String>(this,
					android.R.layout.simple_list_item_1, getProSet()));
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					String cityname = parent.getItemAtPosition(position)
							.toString();
					// Any "class" value other than "signup" sends the name to MeDetailActivity's
					// static view.
					if(!getIntent().getExtras().getString("class").equals("signup")){
						MeDetailActivity.province.setText(cityname);
					}else{
						SignUpActivity.province.setText(cityname);
					}
					
					edit = settings.edit();
					// The zero-based row position is saved as text, e.g. the third row saves "2",
					// and city mode later uses it directly as province_id.
					edit.putString("pro_id", position + "");
					edit.commit();
					finish();
				}
			});
		} else {
			tv_heard_title.setText("城市选择");
			// An empty string means no province has been picked yet.
			if (!settings.getString("pro_id", "").equals("")) {
				list.setAdapter(new ArrayAdapter<String>(this,
						android.R.layout.simple_list_item_1, getCitSet(Integer
								.valueOf(settings.getString("pro_id", "")))));
			} else {
				list.setAdapter(new ArrayAdapter<String>(this,
						android.R.layout.simple_list_item_1, getCitSet(1)));
			}

			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					String cityname = parent.getItemAtPosition(position)
							.toString();
					if(!getIntent().getExtras().getString("class").equals("signup")){
						MeDetailActivity.city.setText(cityname);
					}else{
						SignUpActivity.city.setText(cityname);
					}
					finish();
				}
			});
		}
		Button registration=(Button) findViewById(R.id.registration);
		registration.setVisibility(View.INVISIBLE);
		ImageButton drawer = (ImageButton) findViewById(R.id.drawer);
		drawer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
	}

	public List<String> getProSet() {
		System.out.println("=============>>f"+f);
		if (!f.equals("")) {
			//打开或创建db_weather1.db数据库
			final SQLiteDatabase db1 = SQLiteDatabase.openOrCreateDatabase(f+"/db_weather1.db", null);
			Cursor cursor = db1.query("provinces", null, null, null, null, null,
					null);
			while (cursor.moveToNext()) {
				// 遍历出名称
				String pro = cursor.getString(cursor
						.getColumnIndexOrThrow("name"));
				proset.add(pro);
			}
			cursor.close();
			db1.close();
		}
		return proset;

	}
    
	public List<String> getCitSet(int pro_id) {
		if (!f.equals("")) {
			// Cleared first so a second call does not add duplicate names.
			citset.clear();
			//打开或创建db_weather1.db数据库
			final SQLiteDatabase db1 = SQLiteDatabase.openOrCreateDatabase(f+"/db_weather1.db", null);	
				// The province id is concatenated into the where clause, so pro_id "2" selects
				// rows with province_id=2.
				Cursor cursor = db1.query("citys", null, "province_id=" + pro_id,
						null, null, null, null);
				while (cursor.moveToNext()) {
					// 遍历出名称
					String pro = cursor.getString(cursor
							.getColumnIndexOrThrow("name"));
					citset.add(pro);
				}
				cursor.close();
				db1.close();
			
		}
		return citset;
	}
}
