/*
 * Abstract BaseAdapter that forwards getView unchanged to getCoverFlowItem, passing the recycled
 * view on as reusableView. Subclasses still supply the count, the items and the ids.
 */
package com.lannotor.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 左右滑动封面的适配器，子类在getCoverFlowItem中生成每一项
 */
public abstract class FancyCoverFlowAdapter extends BaseAdapter {

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getCoverFlowItem(position, convertView, parent);
	}

	public abstract View getCoverFlowItem(int position, View reusableView, ViewGroup parent);
}
