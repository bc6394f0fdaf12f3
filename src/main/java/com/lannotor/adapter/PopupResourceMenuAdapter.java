/*
 * Adapter for a row of subject names built from IdNameBean entries. Each bind marks the text view
 * selected from the bean's checked flag, so the layout's state styling can highlight it. Item ids
 * are the beans' own ids, and refresh swaps in a new list.
 */
package com.lannotor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannotor.R;
import com.lannotor.bean.IdNameBean;

import java.util.ArrayList;

/**
 * 素材学科菜单：选中的学科高亮
 */
public class PopupResourceMenuAdapter extends BaseAdapter {

	private Context context = null;
	private ArrayList<IdNameBean> mList = null;

	public PopupResourceMenuAdapter(Context context, ArrayList<IdNameBean> list) {
		this.context = context;
		mList = list;
	}

	public int getCount() {
		return mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		// Returning the bean id lets click listeners receive the subject id directly, not a
		// position.
		return mList.get(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.resource_menu_item, null);
		}
		TextView nameTv = (TextView) convertView.findViewById(R.id.name_tv);
		nameTv.setText(mList.get(position).name);
		// The selected state is set on every bind, so a recycled view never keeps an old
		// highlight.
		nameTv.setSelected(mList.get(position).checked);
		return convertView;
	}

	// 重新刷新数据显示
	public void refresh(ArrayList<IdNameBean> list) {
		mList = list;
		notifyDataSetChanged();
	}
}
