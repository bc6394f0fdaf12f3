/*
 * Shows the courses passed in by the launching intent as a cover-flow carousel, opened at the
 * chosen course, with a back button that closes the screen. onCreate reads the course_list and
 * choose_position extras and builds the adapter before initView attaches it to the carousel.
 */
package com.lannotor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.lannotor.R;
import com.lannotor.adapter.FancyCoverFlowCourseInfoAdapter;
import com.lannotor.bean.CourseInfoBean;
import com.lannotor.view.FancyCoverFlow;

import java.util.ArrayList;

public class CourseListActivity extends Activity {

	Context context;

	ArrayList<CourseInfoBean> mCourseInfoList = null;

	private FancyCoverFlow fancyCoverFlow;
	private FancyCoverFlowCourseInfoAdapter mAdapter = null;

	ImageButton mBackIb = null;

	/**
	 * Index of the course to show first; 0 when the intent sends no choose_position extra.
	 */
	private int mChoose = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.courselist);

		context = this;

		Intent parentIntent = getIntent();
		// Precondition: the intent carries an extras bundle holding a parcelable array list under
		// course_list.
		mCourseInfoList = parentIntent.getExtras().getParcelableArrayList("course_list");
		mChoose = parentIntent.getIntExtra("choose_position", 0);

		mAdapter = new FancyCoverFlowCourseInfoAdapter(context, mCourseInfoList);

		initView();
	}

	private void initView() {
		fancyCoverFlow = (FancyCoverFlow) findViewById(R.id.course_list_fcf);

		mBackIb = (ImageButton) findViewById(R.id.back_ib);
		mBackIb.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		fancyCoverFlow.setAdapter(mAdapter);
		fancyCoverFlow.setUnselectedAlpha(1.0f);
		fancyCoverFlow.setUnselectedSaturation(0.0f);
		fancyCoverFlow.setUnselectedScale(0.8f);
		fancyCoverFlow.setMaxRotation(0);
		fancyCoverFlow.setScaleDownGravity(0.5f);
		fancyCoverFlow.setActionDistance(Integer.MAX_VALUE);

		// Index 0 skips setSelection, and that also covers the case where no choose_position extra
		// was sent.
		if (0 != mChoose) {
			fancyCoverFlow.setSelection(mChoose);
		}
	}
}
