/*
 * Settings fragment that keeps both its instance and its inflated view across activity recreation.
 * Once the activity exists, it fills the version text with the package's versionName.
 */
package com.lannotor.fragment;

import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannotor.R;

/**
 * 设置
 *
 */
public class SetFragment extends Fragment {

	private View mView;

	public SetFragment() {
		// Retaining the instance is what keeps mView alive when the activity is recreated.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A kept view is still attached to the old container, and a view may have only one parent,
		// so it is detached before being returned again.
		if (mView == null) {
			mView = inflater.inflate(R.layout.set_frag, container, false);
		} else {
			( (ViewGroup) mView.getParent()).removeView(mView);
		}
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The view is looked up through the activity, which works because the fragment's view is
		// attached by the time onActivityCreated runs.
		TextView appverTv = (TextView) getActivity().findViewById(R.id.appver_tv);
		try {
			appverTv.setText(getActivity().getPackageManager()
					.getPackageInfo(getActivity().getPackageName(), 0).versionName);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
