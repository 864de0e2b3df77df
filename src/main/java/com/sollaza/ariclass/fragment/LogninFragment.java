/*
 * Login screen. It checks that the account and password fields are filled and that the account is
 * a valid phone or landline number. It saves both to the userInfo preferences and posts them, with
 * the push client id, to the login URL. On status "200" it parses the nested user JSON into a
 * LoginBean, keeps it in shared static state and preferences, then swaps in SettingFragment. A
 * loading dialog is opened before the request is sent. The forgot-password link opens its own
 * activity.
 */
package com.sollaza.ariclass.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.sollaza.airclass.R;
import com.sollaza.airclass.activity.Forget_passwordActivity;
import com.sollaza.airclass.bean.LoginBean;
import com.sollaza.airclass.prompt.Prompt;
import com.sollaza.airclass.push.PushDemoReceiver;
import com.sollaza.ariclass.http.AirclassJsonHttpResponseHandler;
import com.sollaza.ariclass.http.AriclassDataPersistence;
import com.sollaza.ariclass.http.httpUrl;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class LogninFragment extends Fragment  {
	/**
	 * Set in onCreateView before init runs, because init looks up every child view through it.
	 */
	View view;
	SharedPreferences settings;
	SharedPreferences.Editor edit;
	EditText name,pwd;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.login_fragment_main, container, false);
		settings=getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		init();
		return view;
	}



	/**
	 * Always returns true, reporting any event as consumed.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}

	private void init() {
		name=(EditText) view.findViewById(R.id.name);
		pwd=(EditText) view.findViewById(R.id.pwd);
		Button sign_in=(Button) view.findViewById(R.id.sign_in);
		sign_in.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String name_string=name.getText().toString();
				String pwd_string=pwd.getText().toString();
				// The checks run in order and stop at the first failure, so only one message
				// shows: empty account, then empty password, then bad number format.
				if(name_string.equals("")||name_string==null){
					Prompt.Toast(getActivity(), "登录账号不能为空！");
					return;
				}
				if(pwd_string.equals("")||pwd_string==null){
					Prompt.Toast(getActivity(), "登录密码不能为空！");
					return;
				}
				if(!checkMobileNumber(name_string)){
					Prompt.Toast(getActivity(), "手机号码格式错误！");
					return;
				}
				// The credentials are written before the request, so they stay saved even when the
				// login fails.
				edit=settings.edit();
				edit.putString("tel", name_string);
				edit.putString("password", pwd_string);
				edit.commit();
				Prompt.jiazai(getActivity(), "登录中...");
				AsyncHttpClient client = new AsyncHttpClient();
				RequestParams params = new RequestParams();
				params.put("tel", name_string);
				params.put("password", pwd_string);
				// cid is null if no client-id broadcast has been received yet.
				params.put("clientId", PushDemoReceiver.cid);
				params.put("client_device", "Android");
				client.post(httpUrl.Login_URL, params,
						new AirclassJsonHttpResponseHandler() {

							@Override
							public void onSuccess(String jsonData) {
								System.out.println("啥子情况呢？？"+jsonData);
								ObjectMapper mapper = new ObjectMapper();
								try {
									JSONObject arr = new JSONObject(jsonData);
									String status=arr.getString("status");
									if(status.equals("200")){
										// The user value is read as a string and then deserialized
										// by Jackson. A missing key or malformed JSON lands in the
										// catch below.
										LoginBean loginBean = mapper.readValue(arr.getString("user"),new TypeReference<LoginBean>() {});
										AriclassDataPersistence.loginUserInfo=loginBean;
										edit=settings.edit();
										edit.putString("id", loginBean.getId());
										edit.putString("zhuxiaoorzhuce", loginBean.getStatus());
										edit.commit();
										// No animation is used. The new fragment goes on the back
										// stack, so pressing back returns to this login screen.
										changeFragment(new SettingFragment(), false);
									}else{
										edit=settings.edit();
										// Any status other than "200" clears the stored id to an
										// empty string before the error message.
										edit.putString("id", "");
										edit.commit();
										Prompt.Toast(getActivity(), "账号或密码错误！");
									}
								} catch (Exception e) {
									// Any parse error ends here, including a missing status key,
									// and is reported to the user as a network timeout.
									e.printStackTrace();
									if (isAdded()) {// 已离开此页时碎片没有 activity
										Prompt.Toast(getActivity(), "数据请求超时,请检查您的当前网络!");
									}
								}	
							}

						});
			}
		});
		TextView password=(TextView) view.findViewById(R.id.password);
		password.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(getActivity(), Forget_passwordActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Full-string match against three forms. The first is 11-digit mobiles starting 13x, 150–153,
	 * 155–159, 180, 182 or 185–189. The second is 0dd-dddddddd and the third is 0ddd-ddddddd. For
	 * example, "13812345678" and "010-12345678" pass, while "14012345678" fails.
	 */
	public boolean checkMobileNumber(String mobileNumber) {
		boolean flag = false;
		try {
			Pattern regex = Pattern
					.compile("^(((13[0-9])|(15([0-3]|[5-9]))|(18[025-9]))\\d{8})|(0\\d{2}-\\d{8})|(0\\d{3}-\\d{7})$");
			Matcher matcher = regex.matcher(mobileNumber);
			flag = matcher.matches();
		} catch (Exception e) {
			flag = false;
		}
		return flag;
	}
	
	/**
	 * Replaces the contents of the xxxRl container with targetFragment. The transaction tag and
	 * back-stack name are both the class's simple name. hasAnimation adds the left in/out
	 * animation resources. The fragment must be attached, because getActivity is dereferenced.
	 */
	public void changeFragment(Fragment targetFragment, boolean hasAnimation) {

		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		if (hasAnimation) {
			ft.setCustomAnimations(R.anim.activity_left_in, R.anim.activity_left_out);
		}
		ft.replace(R.id.xxxRl, targetFragment, targetFragment.getClass().getSimpleName());
		ft.addToBackStack(targetFragment.getClass().getSimpleName());
		ft.commit();

	}
}
