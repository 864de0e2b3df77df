/*
 * Shows a settings screen with the installed app's version name and three text items, each of
 * which opens another screen when tapped. init runs right after the layout is inflated, applies
 * the shared MyApplication typeface to each text view and wires the click listeners.
 */
package com.sollaza.ariclass.fragment;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollaza.airclass.R;
import com.sollaza.airclass.activity.ApageActivity;
import com.sollaza.airclass.activity.OpinionActivity;
import com.sollaza.airclass.activity.ServiceActivity;
import com.sollaza.ariclass.pattern.MyApplication;

/**
 * 系统设置碎片
 */
public class SysFragment extends Fragment{
	View view;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.sys_fragment, container, false); 
		 
	     init();
		return view;
	}
	private void init() {
		// The same typeface object is applied to all four text views.
		Typeface fontFace = MyApplication.fontFace;
		
		TextView system_version=(TextView)view.findViewById(R.id.system_version);
		system_version.setTypeface(fontFace);
		 /*获取当前版本号*/
	    PackageManager packageManager = getActivity().getPackageManager();
	    PackageInfo packInfo;
		try {
			// Looks up this app's own package with flag 0, so no extra data is requested, and
			// shows versionName after a tab.
			packInfo = packageManager.getPackageInfo(getActivity().getPackageName(), 0);
			String version = packInfo.versionName;
			system_version.setText("当前版本\t"+version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// Tapping system_version3 opens ApageActivity.
		TextView imagebutton=(TextView)view.findViewById(R.id.system_version3);
		imagebutton.setTypeface(fontFace);
		imagebutton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getActivity(),ApageActivity.class);
				startActivity(intent);
			}
		});
		
		// system_version1 opens ServiceActivity and system_version2 opens OpinionActivity, each
		// with a fresh Intent built on every tap.
		TextView opinion1=(TextView)view.findViewById(R.id.system_version1);
		opinion1.setTypeface(fontFace);
		opinion1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getActivity(),ServiceActivity.class);
				startActivity(intent);
			}
		});
		TextView opinion=(TextView)view.findViewById(R.id.system_version2);
		opinion.setTypeface(fontFace);
		opinion.setOnClickListener(new View.OnClickListener() {
			
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getActivity(),OpinionActivity.class);
				startActivity(intent);
			}
		});
	}
	
	
}
