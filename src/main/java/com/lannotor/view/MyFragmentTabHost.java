/*
 * TabHost that pairs each tab with a Fragment class. setup must run before addTab, because addTab
 * builds an empty tab view from mContext, and tab changes need the FragmentManager and the
 * container id. setup also registers this host as TabHost's own listener. On a tab change, a
 * fragment tagged with the tab id is created and added if it is missing, and then the outside
 * listener is called.
 */
package com.lannotor.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabHost;

import java.util.ArrayList;

/**
 * 每个标签对应一个Fragment：标签第一次选中时把Fragment以标签名加入容器，再通知外部的监听
 */
public class MyFragmentTabHost extends TabHost implements TabHost.OnTabChangeListener {

	private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
	private Context mContext;
	private FragmentManager mFragmentManager;
	private int mContainerId;
	/**
	 * The outside listener, called only after any fragment for the new tab exists.
	 */
	private TabHost.OnTabChangeListener mOnTabChangeListener;

	static final class TabInfo {
		final String tag;
		final Class<?> clss;
		final Bundle args;

		TabInfo(String tag, Class<?> clss, Bundle args) {
			this.tag = tag;
			this.clss = clss;
			this.args = args;
		}
	}

	/**
	 * 标签自身的内容是空视图，界面由Fragment提供
	 */
	static class DummyTabFactory implements TabHost.TabContentFactory {
		private final Context mContext;

		public DummyTabFactory(Context context) {
			mContext = context;
		}

		@Override
		public View createTabContent(String tag) {
			return new View(mContext);
		}
	}

	public MyFragmentTabHost(Context context) {
		super(context);
	}

	public MyFragmentTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setup(Context context, FragmentManager manager, int containerId) {
		super.setup();
		mContext = context;
		mFragmentManager = manager;
		mContainerId = containerId;
		// super is called directly because this class's override only stores the listener.
		super.setOnTabChangedListener(this);
	}

	@Override
	public void setOnTabChangedListener(TabHost.OnTabChangeListener l) {
		// The listener is stored rather than passed to TabHost, so this host stays the registered
		// listener and can add fragments first.
		mOnTabChangeListener = l;
	}

	public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
		tabSpec.setContent(new DummyTabFactory(mContext));
		mTabs.add(new TabInfo(tabSpec.getTag(), clss, args));
		addTab(tabSpec);
	}

	@Override
	public void onTabChanged(String tabId) {
		// Fragments that already exist are left as they are; other tabs' fragments are not hidden
		// or removed here.
		if (mFragmentManager.findFragmentByTag(tabId) == null) {
			for (TabInfo info : mTabs) {
				if (info.tag.equals(tabId)) {
					Fragment fragment = Fragment.instantiate(mContext, info.clss.getName(), info.args);
					mFragmentManager.beginTransaction().add(mContainerId, fragment, tabId).commit();
					// Running the commit now lets findFragmentByTag and the outside listener see
					// the fragment at once.
					mFragmentManager.executePendingTransactions();
				}
			}
		}
		if (mOnTabChangeListener != null) {
			mOnTabChangeListener.onTabChanged(tabId);
		}
	}
}
