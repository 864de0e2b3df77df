/*
 * Lets the logged-in user change the password. The three fields are checked locally in a fixed
 * order, and only when every check passes are the current password and the confirmed new one
 * posted with the user's id to the reset endpoint. Each field's focus listener shows its own
 * marker image and hides the other two through the imageview helper. The server reply then leads
 * either to a blocking success dialog that closes the screen or to a toast.
 */
package com.sollaza.airclass.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.sollaza.airclass.R;
import com.sollaza.airclass.bean.StatusBean;
import com.sollaza.airclass.prompt.Prompt;
import com.sollaza.ariclass.http.AirclassJsonHttpResponseHandler;
import com.sollaza.ariclass.http.AriclassDataPersistence;
import com.sollaza.ariclass.http.httpUrl;
import com.sollaza.ariclass.pattern.MyApplication;
import com.sollaza.ariclass.pattern.SysApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for changing the logged-in user's password. The layout ids do not match their roles:
 * "number" holds the current password, while "name" and "mailbox" hold the new password and its
 * confirmation.
 */
public class ResetPswActivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, because Android throws if a window
		// feature is requested after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		SysApplication.getInstance().addActivity(this);//关闭页面统一操作
		setContentView(R.layout.resetpsw);
		init();
	}
	private void init(){
		Typeface typeface=MyApplication.fontFace;
		TextView tv_heard_title = (TextView) findViewById(R.id.tv_heard_title);//添加页面Title
		tv_heard_title.setText("重置密码");
		tv_heard_title.setTypeface(typeface);
		Button registration=(Button)findViewById(R.id.registration);//标题右侧按钮
		registration.setVisibility(View.INVISIBLE);
		ImageButton  	drawer=(ImageButton)findViewById(R.id.drawer);//标题左侧按钮
		drawer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		final ImageView imageview1=(ImageView)findViewById(R.id.imageview);//输入框获得焦点时显示的标记
		final ImageView imageview2=(ImageView)findViewById(R.id.imageview1);
		final ImageView imageview3=(ImageView)findViewById(R.id.imageview2);
		final EditText oldPassword=(EditText)findViewById(R.id.number);
		oldPassword.setTypeface(typeface);
		// Focusing this field shows marker 1 and hides markers 2 and 3. Losing focus hides only
		// its own marker, because the field that gains focus sets the others.
		oldPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					System.out.println("焦点了么？？");
					imageview(imageview1,"1");
					imageview(imageview2,"2");
					imageview(imageview3,"2");
				} else {
					imageview(imageview1,"2");
				}
			}
		});
		final EditText newPassword=(EditText)findViewById(R.id.name);
		newPassword.setTypeface(typeface);
		newPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					System.out.println("焦点了么？？");
					imageview(imageview1,"2");
					imageview(imageview2,"1");
					imageview(imageview3,"2");
				} else {
					imageview(imageview2,"2");
				}
			}
		});
		final EditText confirmPassword=(EditText)findViewById(R.id.mailbox);
		confirmPassword.setTypeface(typeface);
		confirmPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					System.out.println("焦点了么？？");
					imageview(imageview1,"2");
					imageview(imageview2,"2");
					imageview(imageview3,"1");
				} else {
					imageview(imageview3,"2");
				}
			}
		});
		Button submit=(Button)findViewById(R.id.submit);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The checks run in order and stop at the first failure, so an empty current
				// password is reported even when the new fields are also wrong.
				if(oldPassword.getText().toString().equals("")||oldPassword.getText().toString().length()==0){
					Prompt.Toast(ResetPswActivity.this, "账号密码不能为空!");
				} else if(newPassword.getText().toString().equals("")||newPassword.getText().toString().length()==0||confirmPassword.getText().toString().equals("")||confirmPassword.getText().toString().length()==0) {
					Prompt.Toast(ResetPswActivity.this, "新密码不能为空!");
				} else if (newPassword.getText().toString().length()<6||confirmPassword.getText().toString().length()<6){
					Prompt.Toast(ResetPswActivity.this, "新密码位数不能小于6位！");
				} else if(!newPassword.getText().toString().equals(confirmPassword.getText().toString())){
					Prompt.Toast(ResetPswActivity.this, "两次密码输入的密码不一致！");
					newPassword.setText("");
					confirmPassword.setText("");
				} else {
					Prompt.jiazai(ResetPswActivity.this, "数据提交中...");
					AsyncHttpClient client = new AsyncHttpClient();
					RequestParams params = new RequestParams();
					// The id comes from the static login record, so this screen needs a user who
					// is already logged in.
					params.put("user_id", AriclassDataPersistence.loginUserInfo.getId());
					params.put("pwd", oldPassword.getText().toString());
					// The confirmation field is sent as the new password. That is fine only
					// because the check above guarantees it equals newPassword.
					params.put("newpwd", confirmPassword.getText().toString());
					client.post(httpUrl.resetpsw, params,new AirclassJsonHttpResponseHandler() {
						@Override
						public void onSuccess(String jsonData) {
							System.out.println("啥子情况呢？？"+jsonData);
							try {
								JSONObject arr = new JSONObject(jsonData);
								// Only status "200" closes the screen, and only through the
								// dialog. "300" shows a toast here, any other status one from
								// onErrorStatus. A JSON parse failure leaves the screen open with no message.
								if (arr.getString("status").equals("200")) {
									AlertDialog.Builder dialog = new AlertDialog.Builder(ResetPswActivity.this);
									dialog.setTitle("温馨提示！")
											.setMessage("密码重置成功！")
											.setPositiveButton("确定", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
													finish();
												}
											});
									// Because the dialog is not cancelable, back cannot dismiss
									// it, and the button, which finishes the activity, is the only
									// way out.
									dialog.setCancelable(false);
									dialog.create().show();
								} else if (arr.getString("status").equals("300")){
									Prompt.Toast(ResetPswActivity.this, "账号密码错误!");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onErrorStatus(StatusBean status) {
							// "300" is skipped here so that status gets only the wrong-password
							// toast and not this generic failure one as well.
							if (!status.getStatus().equals("300")) {
								Prompt.Toast(ResetPswActivity.this, "密码重置失败！");
							}
						}
					});
				}
			}
		});
	}
	/**
	 * INVISIBLE keeps each marker's space in the layout, so showing or hiding one does not move
	 * the fields.
	 */
	public void imageview(ImageView im,String st){//"1"显示，其他隐藏
		if(st.equals("1")){
			im.setVisibility(View.VISIBLE);
		}else{
			im.setVisibility(View.INVISIBLE);
		}
	}
}
