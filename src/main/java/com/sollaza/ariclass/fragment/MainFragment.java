/*
 * onCreateView returns the package-private view field without inflating anything. While that field
 * is null, the fragment has no UI.
 */
package com.sollaza.ariclass.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MainFragment extends Fragment {

	View view;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return this.view;
	}
	
	
}
