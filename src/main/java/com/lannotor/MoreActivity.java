/*
 * Screen with a back button and a two-option radio group that switches between two WebViews and
 * sets the matching title. initView starts loading both pages up front, so switching options only
 * changes visibility and never reloads a page.
 */
package com.lannotor;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RadioGroup;
import android.widget.TextView;

/**
 * 更多：帮助和关于我们
 * 
 */
public class MoreActivity extends Activity {

	private TextView mTitleTv = null;
	private WebView mHelpWv = null;
	private WebView mAboutWv = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView adds the content;
		// after that the call throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_more);

		this.initView();
	}

	/**
	 * 初始化控件
	 */
	public void initView() {
		this.findViewById(R.id.back_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The slide animation is set right after finish so it replaces the default
						// closing transition.
						MoreActivity.this.finish();
						MoreActivity.this.overridePendingTransition(
								R.anim.left_to_right_enter,
								R.anim.left_to_right_exit);
					}
				});

		mTitleTv = (TextView) this.findViewById(R.id.title_tv);
		mHelpWv = (WebView) this.findViewById(R.id.help_website_wv);
		mAboutWv = (WebView) this.findViewById(R.id.about_website_wv);
		// Without a WebViewClient, following a link would hand the URL to an outside browser
		// instead of loading it in this view.
		mHelpWv.setWebViewClient(new WebViewClient());
		mAboutWv.setWebViewClient(new WebViewClient());
		mHelpWv.loadUrl(MyContants.HELP_URL.getPath());
		mAboutWv.loadUrl(MyContants.WEBSITE_URL.getPath());

		RadioGroup menuRg = (RadioGroup) this.findViewById(R.id.menu_rg);
		menuRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any checked id other than the help button counts as About.
				boolean isHelp = checkedId == R.id.more_help_rb;
				mHelpWv.setVisibility(isHelp ? View.VISIBLE : View.GONE);
				mAboutWv.setVisibility(isHelp ? View.GONE : View.VISIBLE);
				mTitleTv.setText(getResources().getString(
						isHelp ? R.string.more_help_title : R.string.more_about_title));
			}
		});
		// The check comes after the listener is registered, so the listener sets the initial
		// visibility and title.
		menuRg.check(R.id.more_help_rb);
	}
}
