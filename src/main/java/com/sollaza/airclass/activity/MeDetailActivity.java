/*
 * Loads the logged-in user's profile into a form, lets the user edit it and posts the changes
 * back. onCreate shows a loading prompt and calls init, which binds the fields, wires the
 * listeners and sends a GET keyed by the id in AriclassDataPersistence.loginUserInfo whose reply
 * fills the form. Province, city and department are chosen in separate activities, while focusing
 * name, mailbox, hospital or position shows one marker image beside that field. Submit checks the
 * fields, posts them, and on status "200" calls Loginhttp, which logs in again with the stored
 * credentials to replace the global user object.
 */
package com.sollaza.airclass.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.sollaza.airclass.R;
import com.sollaza.airclass.bean.LoginBean;
import com.sollaza.airclass.bean.StatusBean;
import com.sollaza.airclass.prompt.Prompt;
import com.sollaza.airclass.push.PushDemoReceiver;
import com.sollaza.ariclass.http.AirclassJsonHttpResponseHandler;
import com.sollaza.ariclass.http.AriclassDataPersistence;
import com.sollaza.ariclass.http.httpUrl;
import com.sollaza.ariclass.pattern.MyApplication;
import com.sollaza.ariclass.pattern.SysApplication;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 详细信息
 *
 */
public class MeDetailActivity extends Activity {
	EditText number;
	EditText name;
	EditText mailbox;
	EditText confirmation_pwd;
	/**
	 * Static, so this view can be reached through the class without an instance; each onCreate
	 * rebinds it to the newest layout, as it does for city and department.
	 */
	static EditText province;
	static EditText city;
	EditText hospital;
	static EditText department;
	EditText position;
	/**
	 * Filled from the form on each submit click and only read while building that click's checks
	 * and POST.
	 */
	private String name_string;
	private String mailbox_string;
	private String position_string;
	private String province_string;
	private String city_string;
	private String department_string;
	private String hospital_string;
	/**
	 * The "userInfo" preferences; Loginhttp reads the stored tel, password and "zhuxiaoorzhuce"
	 * from here and writes "id" through edit.
	 */
	SharedPreferences settings;
	SharedPreferences.Editor edit;
	LoginBean bean = new LoginBean();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.medetail);
		settings=getSharedPreferences("userInfo", Context.MODE_PRIVATE); 
		Prompt.jiazai(MeDetailActivity.this, "数据获取中...");
		init();
	}

	private void init() {
		Typeface typeface = MyApplication.fontFace;

		TextView tv_heard_title=(TextView)findViewById(R.id.tv_heard_title);
		tv_heard_title.setText("详细个人信息");
		tv_heard_title.setTypeface(typeface);
		TextView head_text = (TextView) findViewById(R.id.head_text);
		head_text.setTypeface(typeface);
		TextView head_text_2 = (TextView) findViewById(R.id.head_text_2);
		head_text_2.setTypeface(typeface);
		Button tv_heard_registration = (Button) findViewById(R.id.registration);
		tv_heard_registration.setVisibility(View.INVISIBLE);
		ImageButton drawer = (ImageButton) findViewById(R.id.drawer);
		drawer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MeDetailActivity.this.finish();
			}
		});
		// Nine marker images; the focus listeners only ever show img2, img3, img7 and img9, for
		// name, mailbox, hospital and position.
		final ImageView imageview=(ImageView)findViewById(R.id.img1);
		final ImageView imageview1=(ImageView)findViewById(R.id.img2);
		final ImageView imageview2=(ImageView)findViewById(R.id.img3);
		final ImageView imageview3=(ImageView)findViewById(R.id.img4);
		final ImageView imageview4=(ImageView)findViewById(R.id.img5);
		final ImageView imageview5=(ImageView)findViewById(R.id.img6);
		final ImageView imageview6=(ImageView)findViewById(R.id.img7);
		final ImageView imageview7=(ImageView)findViewById(R.id.img8);
		final ImageView imageview8=(ImageView)findViewById(R.id.img9);
		number=(EditText)findViewById(R.id.number);
		number.setTypeface(typeface);
		name=(EditText)findViewById(R.id.name);
		name.setTypeface(typeface);
		// Gaining focus shows only imageview1 and hides the other eight; losing focus hides just
		// imageview1, since the next field to gain focus resets the rest.
		name.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					System.out.println("焦点了么？？");
					MeDetailActivity.this.imageview(imageview, "2");
					MeDetailActivity.this.imageview(imageview1, "1");
					MeDetailActivity.this.imageview(imageview2, "2");
					MeDetailActivity.this.imageview(imageview3, "2");
					MeDetailActivity.this.imageview(imageview4, "2");
					MeDetailActivity.this.imageview(imageview5, "2");
					MeDetailActivity.this.imageview(imageview6, "2");
					MeDetailActivity.this.imageview(imageview7, "2");
					MeDetailActivity.this.imageview(imageview8, "2");
				}else {
					MeDetailActivity.this.imageview(imageview1, "2");
				}
				
			}
		});
		
		
		mailbox=(EditText)findViewById(R.id.mailbox);
		mailbox.setTypeface(typeface);
		mailbox.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					System.out.println("焦点了么？？");
					MeDetailActivity.this.imageview(imageview, "2");
					MeDetailActivity.this.imageview(imageview1, "2");
					MeDetailActivity.this.imageview(imageview2, "1");
					MeDetailActivity.this.imageview(imageview3, "2");
					MeDetailActivity.this.imageview(imageview4, "2");
					MeDetailActivity.this.imageview(imageview5, "2");
					MeDetailActivity.this.imageview(imageview6, "2");
					MeDetailActivity.this.imageview(imageview7, "2");
					MeDetailActivity.this.imageview(imageview8, "2");
				}else {
					MeDetailActivity.this.imageview(imageview2, "2");
				}
				
			}
		});
		confirmation_pwd=(EditText)findViewById(R.id.confirmation_pwd);
		confirmation_pwd.setTypeface(typeface);
		// Acts as a button: the load sets its text to a fixed label and a click opens the
		// reset-password screen.
		confirmation_pwd.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(MeDetailActivity.this, ResetPswActivity.class);
				startActivity(intent);
			}
		});
		province=(EditText)findViewById(R.id.province);
		province.setTypeface(typeface);
		province.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Extras pass "medetail" and the field kind ("province" here, "city" below); this
				// activity reads no result back through onActivityResult.
				Intent intent=new Intent(MeDetailActivity.this,Province_City_Activity.class);
				intent.putExtra("class", "medetail");
				intent.putExtra("user", "province");
				startActivity(intent);
			}
		});
		city=(EditText)findViewById(R.id.city);
		city.setTypeface(typeface);
		city.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(MeDetailActivity.this,Province_City_Activity.class);
				intent.putExtra("user", "city");
				intent.putExtra("class", "medetail");
				startActivity(intent);
				
			}
		});
		hospital=(EditText)findViewById(R.id.hospital);
		hospital.setTypeface(typeface);
		hospital.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					System.out.println("焦点了么？？");
					MeDetailActivity.this.imageview(imageview, "2");
					MeDetailActivity.this.imageview(imageview1, "2");
					MeDetailActivity.this.imageview(imageview2, "2");
					MeDetailActivity.this.imageview(imageview3, "2");
					MeDetailActivity.this.imageview(imageview4, "2");
					MeDetailActivity.this.imageview(imageview5, "2");
					MeDetailActivity.this.imageview(imageview6, "1");
					MeDetailActivity.this.imageview(imageview7, "2");
					MeDetailActivity.this.imageview(imageview8, "2");
				}else {
					MeDetailActivity.this.imageview(imageview6, "2");
				}
				
			}
		});
		department=(EditText)findViewById(R.id.department);
		department.setTypeface(typeface);
		department.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the department picker with "medetail" under the "department" extra; as
				// with province and city, no result is read here.
				Intent intent=new Intent(MeDetailActivity.this,DepartmentActivity.class);
				intent.putExtra("department", "medetail");
				startActivity(intent);
				
			}
		});
		position=(EditText)findViewById(R.id.position);
		position.setTypeface(typeface);
		position.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					System.out.println("焦点了么？？");
					MeDetailActivity.this.imageview(imageview, "2");
					MeDetailActivity.this.imageview(imageview1, "2");
					MeDetailActivity.this.imageview(imageview2, "2");
					MeDetailActivity.this.imageview(imageview3, "2");
					MeDetailActivity.this.imageview(imageview4, "2");
					MeDetailActivity.this.imageview(imageview5, "2");
					MeDetailActivity.this.imageview(imageview6, "2");
					MeDetailActivity.this.imageview(imageview7, "2");
					MeDetailActivity.this.imageview(imageview8, "1");
				}else {
					MeDetailActivity.this.imageview(imageview8, "2");
				}
				
			}
		});
		AsyncHttpClient client=new AsyncHttpClient();
		RequestParams params=new RequestParams();
		// The user id is appended straight onto Medetail_url; the params object is empty.
		client.get(httpUrl.Medetail_url+AriclassDataPersistence.loginUserInfo.getId(), params, new AirclassJsonHttpResponseHandler() {
			@Override
			public void onErrorStatus(StatusBean bean) {
				if (bean.getStatus().equals("300")) {
					
				}
			}
			@Override
			public void onSuccess(String content) {
				System.out.println("啥子情况呢？？"+content);
				ObjectMapper objectMapper=new ObjectMapper();
				JSONObject jsonObject;
				LoginBean bean;
				try {
					// The reply must be a JSON object with a "user" member; getString returns that
					// member as text, which Jackson maps onto a LoginBean. A parse error, missing
					// key or mapping failure all land in the catch and show the network-timeout
					// toast.
					jsonObject = new JSONObject(content);
					String str=jsonObject.getString("user");
					bean=objectMapper.readValue(str,new TypeReference<LoginBean>() {});
					// The login phone is shown with a not-editable suffix, so its text is never
					// sent on submit.
					number.setText(bean.getTel()+"(登录账号不可修改)");
					name.setText(bean.getName());
					mailbox.setText(bean.getEmail());
					confirmation_pwd.setText("重置登录密码");
					hospital.setText(bean.getHospital());
					position.setText(bean.getPositions());
					department.setText(bean.getDepartments());
					province.setText(bean.getProvince());
					city.setText(bean.getCity());
				} catch (Exception e) {
					e.printStackTrace();
					Prompt.Toast(MeDetailActivity.this, "数据请求超时,请检查您的当前网络！");
				}
			}
		});
		Button submit=(Button)findViewById(R.id.submit);
		submit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Values are read at click time, so picker-filled fields count with whatever they
				// hold then.
				name_string=name.getText().toString();
				mailbox_string=mailbox.getText().toString();
				province_string=province.getText().toString();
				city_string=city.getText().toString();
				hospital_string=hospital.getText().toString();
				department_string=department.getText().toString();
				position_string=position.getText().toString();
				// Checks run in order and only the first failure is shown; e.g. an empty name with
				// a bad email shows only the name message, because the format check runs last,
				// once every field is non-empty.
				if (name_string.equals("")||name_string==null) {
					Prompt.Toast(MeDetailActivity.this, "姓名不能为空!");
				}
				else if (mailbox_string.equals("")||mailbox_string==null) {
					Prompt.Toast(MeDetailActivity.this, "邮箱地址不能为空!");
				}
				else if (province_string.equals("")||province_string==null) {
					Prompt.Toast(MeDetailActivity.this, "省份名称不能为空!");
				}
				else if (city_string.equals("")||city_string==null) {
					Prompt.Toast(MeDetailActivity.this, "城市名称不能为空!");
				}
				else if (hospital_string.equals("")||hospital_string==null) {
					Prompt.Toast(MeDetailActivity.this, "医院名称不能为空!");
				}
				else if (department_string.equals("")||department_string==null) {
					Prompt.Toast(MeDetailActivity.this, "科室名称不能为空!");
				}else if (position_string.equals("")||position_string==null) {
					Prompt.Toast(MeDetailActivity.this, "职务名称不能为空!");
				}else if (!isEmail(mailbox_string)) {
					Prompt.Toast(MeDetailActivity.this, "邮箱格式不正确!");
				}
				
				else {
					// Sends the seven edited values plus user_id; the phone number is not part of
					// the update.
					Prompt.jiazai(MeDetailActivity.this, "数据提交中...");
					AsyncHttpClient client = new AsyncHttpClient();
					RequestParams params = new RequestParams();
				    params.put("name", name_string);
				    params.put("email", mailbox_string);
				    params.put("province", province_string);
				    params.put("city", city_string);
				    params.put("hospital", hospital_string);
				    params.put("departments", department_string);
				    params.put("positions", position_string);
				    params.put("user_id", AriclassDataPersistence.loginUserInfo.getId());
			        client.post(httpUrl.medetail, params, new AirclassJsonHttpResponseHandler() {

						@Override
						public void onErrorStatus(StatusBean bean) {
							Prompt.Toast(MeDetailActivity.this, "个人信息修改失败!");
						}

						@Override
						public void onSuccess(String content) {
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(content);
								String status=jsonObject.getString("status");
								// Only "200" gives the success toast and the re-login; any other
								// status shows nothing, and a JSONException is only printed.
								if (status.equals("200")) {
									Prompt.Toast(MeDetailActivity.this, "个人信息修改成功!");
									Loginhttp();
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				}
			}
		});
	}
	/**
	 * "1" makes the image visible; any other string makes it INVISIBLE, which keeps its layout
	 * space so the rows don't shift.
	 */
	public void imageview(ImageView img,String status){
		if (status.equals("1")) {
			img.setVisibility(View.VISIBLE);
		}else {
			img.setVisibility(View.INVISIBLE);
		}
	}
	private boolean isEmail(String email) {

		String regex = "^([a-zA-Z0-9_+\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,}|[0-9]{1,3})(\\]?)$";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(email);
		// matches() needs the whole string to fit, not just a substring.
		return m.matches();
	}
	//重新登录，刷新已保存的用户信息
			private void Loginhttp(){
				// Runs only when both a tel and a password are stored and "zhuxiaoorzhuce" is not
				// "6"; otherwise nothing is sent and the global user stays unchanged.
				if (!settings.getString("tel", "").equals("")&&!settings.getString("password", "").equals("")&&!settings.getString("zhuxiaoorzhuce", "").equals("6")) {
					AsyncHttpClient	client = new AsyncHttpClient();
					// 10 * 1000 ms, a 10-second timeout for this request.
					client.setTimeout(10*1000); 
					RequestParams params=new RequestParams();
					params.put("tel",settings.getString("tel",""));
					params.put("password", settings.getString("password", ""));
			        // The push client id from PushDemoReceiver goes with the login, along with the
			        // fixed device type.
			        params.put("clientId",PushDemoReceiver.cid);
			        params.put("client_device", "Android");
		 	        client.post(httpUrl.Login_URL,params,new AirclassJsonHttpResponseHandler() {

			            @Override
			            public void onSuccess(String content) {
			            	ObjectMapper objectMapper=new ObjectMapper();
			                JSONObject jsonObject;
			                LoginBean bean;
			            	try {
			    					jsonObject = new JSONObject(content);
			    					// On a non-200 status the stored "id" is blanked with commit,
			    					// which writes synchronously.
			    					if (!jsonObject.getString("status").equals("200")) {
			    						edit=settings.edit();
										edit.putString("id", "");
										edit.commit();
				    				}else {
				    					//登录成功，保存全局用户信息
				    					bean=objectMapper.readValue(jsonObject.getString("user"),new TypeReference<LoginBean>() {});
				    					// Replacing the global user object makes later readers of
				    					// loginUserInfo, including the profile GET keyed by its
				    					// id, see the updated fields.
				    					AriclassDataPersistence.loginUserInfo=bean;
				    					
				    				}
			    				} catch (Exception e) {
			    					e.printStackTrace();
			    				}
			            }

			            @Override
			            public void onFailures() {
			            	// Network failure only shows a toast; the stored data and the global
			            	// user are left as they were.
			            	Prompt.Toast(MeDetailActivity.this, "数据请求超时,请检查您的当前网络！");
			            }
			        });
				}
				
			}
}
