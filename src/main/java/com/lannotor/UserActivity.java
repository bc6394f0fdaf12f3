/*
 * Shows the user screen: a title, the logged-in user's avatar, and a fragment tab host with info,
 * report and settings tabs switched from a radio group. initView registers the tabs with hidden
 * indicators, so the radio group is the only visible switch. The checked id is mapped to a tab tag
 * taken from string resources, and the tab-change listener then hides all three fragments, shows
 * the selected one and sets the title. The listener and the initial selection use literal tags,
 * which must equal those resource strings.
 */
package com.lannotor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.lannotor.fragment.ReportFragment;
import com.lannotor.fragment.SetFragment;
import com.lannotor.fragment.UserFragment;
import de.hdodenhof.circleimageview.CircleImageView;
import com.lannotor.model.UserInfoModel;
import com.lannotor.util.BitmapHelper;
import com.lannotor.view.MyFragmentTabHost;

/**
 * 用户页面
 * 
 */
public class UserActivity extends FragmentActivity {

	private Context mContext = null;

	private MyFragmentTabHost mTabHost = null;
	private RadioGroup mRadioGroup = null;
	private TextView mTitleTv = null;
	private ImageView mUserHeadIv = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_user);

		mContext = this;

		this.initView();
	}

	/**
	 * 初始化控件
	 */
	public void initView() {
		// Closes the screen with a left-to-right transition.
		this.findViewById(R.id.back_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						UserActivity.this.finish();
						UserActivity.this.overridePendingTransition(
								R.anim.left_to_right_enter,
								R.anim.left_to_right_exit);
					}
				});

		mTitleTv = (TextView) this.findViewById(R.id.title_tv);
		mUserHeadIv = (CircleImageView) this.findViewById(R.id.user_head_civ);

		mTabHost = (MyFragmentTabHost) findViewById(R.id.content_mfth);
		// Fragments are placed in the standard android.R.id.tabcontent container.
		mTabHost.setup(mContext, getSupportFragmentManager(),
				android.R.id.tabcontent);

		this.addCustomTab(mContext,
				getResources().getString(R.string.user_frag_tag),
				R.layout.user_frag, UserFragment.class, mTabHost);
		this.addCustomTab(mContext,
				getResources().getString(R.string.report_frag_tag),
				R.layout.report_frag, ReportFragment.class, mTabHost);
		this.addCustomTab(mContext,
				getResources().getString(R.string.set_frag_tag),
				R.layout.set_frag, SetFragment.class, mTabHost);

		// All three fragments are hidden first, then only the one for tabId is shown, in one
		// transaction committed at the end; fragments not created yet are null and skipped.
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				FragmentManager fragmentManager = UserActivity.this
						.getSupportFragmentManager();
				Fragment tabUserInfoFragment = fragmentManager
						.findFragmentByTag("user_info_tab");
				Fragment tabUserReportFragment = fragmentManager
						.findFragmentByTag("user_report_tab");
				Fragment tabUserSetFragment = fragmentManager
						.findFragmentByTag("user_set_tab");

				FragmentTransaction fragmentTransaction = fragmentManager
						.beginTransaction();
				if (tabUserInfoFragment != null) {
					fragmentTransaction.hide(tabUserInfoFragment);
				}
				if (tabUserReportFragment != null) {
					fragmentTransaction.hide(tabUserReportFragment);
				}
				if (tabUserSetFragment != null) {
					fragmentTransaction.hide(tabUserSetFragment);
				}

				// Tags are compared ignoring case, and an unknown tabId leaves every fragment
				// hidden and the title unchanged.
				if (tabId.equalsIgnoreCase("user_info_tab")) {
					mTitleTv.setText(getResources().getString(
							R.string.user_frag_title));

					if (tabUserInfoFragment != null) {
						fragmentTransaction.show(tabUserInfoFragment);
					}
				} else if (tabId.equalsIgnoreCase("user_report_tab")) {
					mTitleTv.setText(getResources().getString(
							R.string.report_frag_title));
					
					if (tabUserReportFragment != null) {
						fragmentTransaction.show(tabUserReportFragment);
					}
				} else if (tabId.equalsIgnoreCase("user_set_tab")) {
					mTitleTv.setText(getResources().getString(
							R.string.set_frag_title));

					if (tabUserSetFragment != null) {
						fragmentTransaction.show(tabUserSetFragment);
					}
				}

				fragmentTransaction.commit();
			}
		});

		mRadioGroup = (RadioGroup) this.findViewById(R.id.menu_rg);
		mRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {
						// An unmapped radio id keeps the tag empty, which shows 非法标签 instead of
						// switching tabs.
						String tabTag = "";
						switch (checkedId) {
						case R.id.user_info_rb: {
							tabTag = getResources().getString(
									R.string.user_frag_tag);
							break;
						}
						case R.id.user_report_rb: {
							tabTag = getResources().getString(
									R.string.report_frag_tag);
							break;
						}
						case R.id.user_set_rb: {
							tabTag = getResources().getString(
									R.string.set_frag_tag);
							break;
						}
						default:
							break;
						}

						if (tabTag.length() > 0) {
							mTabHost.setCurrentTabByTag(tabTag);
						} else {
							Toast.makeText(mContext, "非法标签", Toast.LENGTH_SHORT)
									.show();
						}
					}
				});

		// The first tab is selected here, and its title is written directly instead of coming from
		// the listener.
		mTabHost.setCurrentTabByTag("user_info_tab");
		mTitleTv.setText(getResources().getString(R.string.user_frag_title));

		// The avatar is loaded only for a logged-in user, from getLogo through BitmapHelper.
		if (UserInfoModel.isLogin()) {
			BitmapHelper.getBitmapUtils(mContext).display(mUserHeadIv,
					UserInfoModel.getLogo());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	/**
	 * labelId becomes the tab tag that the radio group and onTabChanged match against, and the
	 * tab's fragment gets no arguments.
	 */
	private void addCustomTab(Context context, String labelId, int inflaterID,
			Class<?> c, MyFragmentTabHost fth) {
		View view = LayoutInflater.from(context).inflate(inflaterID, null);
		// the indicator is a copy of the tab's layout: hidden, so it is never drawn over the tab
		view.setVisibility(View.GONE);
		TabHost.TabSpec spec = fth.newTabSpec(labelId);
		spec.setIndicator(view);
		fth.addTab(spec, c, null);
	}
}
