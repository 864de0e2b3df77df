/*
 * Shows a form for entering or editing one postal address and submits it to the server. onCreate
 * reads a QueryBean from the launching Intent. init then uses that bean's getUser_id value to pick
 * the title, the button text and whether the fields start filled. When the button is pressed, the
 * fields are checked in a fixed order. If all pass, one POST goes either to the modify endpoint
 * with the record id or to the add endpoint with the logged-in user's id. checkMobileNumber is the
 * phone-format test used by that validation.
 */
package com.sollaza.airclass.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.sollaza.airclass.R;
import com.sollaza.airclass.bean.QueryBean;
import com.sollaza.airclass.prompt.Prompt;
import com.sollaza.ariclass.http.AirclassJsonHttpResponseHandler;
import com.sollaza.ariclass.http.AriclassDataPersistence;
import com.sollaza.ariclass.http.httpUrl;
import com.sollaza.ariclass.pattern.SysApplication;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyActivity extends Activity {

	/**
	 * Replaced in onCreate by the bean passed in the Intent. Its getUser_id value is compared with
	 * "2" when the form is built and with "1" when it is submitted, to choose between add and
	 * modify behaviour.
	 */
	QueryBean qb = new QueryBean();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Android only accepts a window feature request before setContentView, so this call must
        // stay above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        SysApplication.getInstance().addActivity(this);
        setContentView(R.layout.modify);
        
        // init reads qb right away, so this must run before init. A missing extra leaves qb null,
        // and the first getUser_id call would throw.
        qb = (QueryBean) this.getIntent().getSerializableExtra("id");
        
        init();
    }
	
	private void init()
	{
		TextView tv_heard_title = (TextView)findViewById(R.id.tv_heard_title);
		final Button modifyButton = (Button)findViewById(R.id.modify);
		final EditText recipients = (EditText)findViewById(R.id.recipients);
		final EditText code = (EditText)findViewById(R.id.code);
		final EditText tel = (EditText)findViewById(R.id.tel);
		final EditText address = (EditText)findViewById(R.id.address);
		// "2" puts the screen in add mode: the title reads add address, the button reads add, and
		// the fields stay empty. Any other value shows the modify labels and copies the bean's
		// current recipient, postcode, phone and address into the fields.
		if(qb.getUser_id().equals("2")){
			tv_heard_title.setText("添加地址");
			modifyButton.setText("添加");
		}
		else{
			tv_heard_title.setText("修改地址");
			modifyButton.setText("完成");

			/*获取整体数据*/
			recipients.setText(qb.getRecipients());
			code.setText(qb.getCode());
			tel.setText(qb.getTel());
			address.setText(qb.getAddress());
		}
       
        Button registration = (Button)findViewById(R.id.registration);
        registration.setVisibility(View.INVISIBLE);
        
        ImageButton drawer = (ImageButton)findViewById(R.id.drawer);
        drawer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
        //完成
        modifyButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in this order: recipient, postcode, phone present, phone format,
				// address. Only the first failure shows a toast, and nothing is sent until every
				// check passes.
				if(recipients.getText().toString().equals("") || recipients.getText().toString() == null)
				{
					Prompt.Toast(ModifyActivity.this, "收件人姓名不能为空！");
				}
				else if(code.getText().toString().equals("") || code.getText().toString() == null)
				{
					Prompt.Toast(ModifyActivity.this, "邮编不能为空！");
				}
				else if(tel.getText().toString().equals("") || tel.getText().toString() == null)
				{
					Prompt.Toast(ModifyActivity.this, "联系方式不能为空！");
				}
				else if(checkMobileNumber(tel.getText().toString())==false)
				{
					Prompt.Toast(ModifyActivity.this, "手机号码格式错误！");
				}
				else if(address.getText().toString().equals("") || address.getText().toString() == null)
				{
					Prompt.Toast(ModifyActivity.this, "寄送详细地址不能为空！");
				}
				else
				{
					// Shows a loading prompt before the asynchronous request starts.
					Prompt.jiazai(ModifyActivity.this, "数据提交中...");
					AsyncHttpClient client = new AsyncHttpClient();
					RequestParams params = new RequestParams();
					String URL = "";
					// "1" posts to the modify URL keyed by the record's id. Any other value posts
					// to the add URL keyed by the logged-in user's id, which needs loginUserInfo
					// to be set.
					if(qb.getUser_id().equals("1")){
						URL = httpUrl.Modify;
						params.put("id", qb.getId());
					}
					else{
						URL = httpUrl.addAddress;
						params.put("user_id", AriclassDataPersistence.loginUserInfo.getId());
					}
					params.put("recipients", recipients.getText().toString());
					params.put("code", code.getText().toString());
					params.put("tel", tel.getText().toString());
					params.put("address", address.getText().toString());
					// A "status" of "200" closes the screen so the previous one shows again. Any
					// other status shows a modify-failed or add-failed toast, chosen by the same
					// "1" check. A body that is not valid JSON is only printed, with no toast.
					client.post(URL, params, new AirclassJsonHttpResponseHandler(){
						@Override
						public void onSuccess(String jsonData) {
							JSONObject object;
							try {
								object = new JSONObject(jsonData);
								if(object.getString("status").equals("200")){
									finish();
								}else{
									if(qb.getUser_id().equals("1")){
										Prompt.Toast(ModifyActivity.this, "修改失败！");
									}
									else{
										Prompt.Toast(ModifyActivity.this, "添加失败！");
									}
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
	 * 验证手机号码是否正确
	 */
    public boolean checkMobileNumber(String mobileNumber)
    {
    	boolean flag = false;	    	 
	    try
	    {
	        // Whole-string patterns accepted: 11-digit mobile numbers starting with 13x, 150–153,
	        // 155–159, 180, 182 or 185–189. Also accepted: "0" plus 2 digits, a dash and 8 digits
	        // (e.g. "010-12345678"), or "0" plus 3 digits, a dash and 7 digits. "14812345678"
	        // fails.
	        Pattern regex = Pattern.compile("^(((13[0-9])|(15([0-3]|[5-9]))|(18[025-9]))\\d{8})|(0\\d{2}-\\d{8})|(0\\d{3}-\\d{7})$");
	        Matcher matcher = regex.matcher(mobileNumber);
	        flag = matcher.matches();
	    }
	    catch (Exception e)
	    {
	        // Any exception while compiling or matching, such as a null input, counts as an
	        // invalid number.
	        flag = false;
	    }
	    return flag;
    }
}
