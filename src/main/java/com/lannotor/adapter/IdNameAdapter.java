/*
 * Feeds a list of id/name items to an Android list widget. Each row comes from the id_name layout
 * and shows the item's name, plus a flag image only when the item is checked. refresh swaps in a
 * new list and asks the widget to redraw.
 */
package com.lannotor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannotor.R;
import com.lannotor.bean.IdNameBean;

import java.util.ArrayList;
import java.util.List;

public class IdNameAdapter extends BaseAdapter{
	
	private Context context = null;
	private List<IdNameBean> mList = null;

	public IdNameAdapter(Context context, List<IdNameBean> list) {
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
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Holder holder;
		// A row view is inflated only when the widget has none to recycle. Its child views are
		// cached in a Holder set as the tag, which the else branch reads back, so lookup happens
		// once per row view.
		if (convertView == null) {
			convertView = (RelativeLayout) inflater.inflate(R.layout.id_name, null);
			holder = new Holder();
			holder.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
			holder.flagIv = (ImageView) convertView.findViewById(R.id.flag_iv);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		if (mList == null || mList.size() > 0) {
			IdNameBean tmpIdNameBean = mList.get(position);
			holder.nameTv.setText(tmpIdNameBean.name);
			// Both branches set visibility because a recycled row may still show the flag of the
			// item it held before.
			if (mList.get(position).checked) {
				holder.flagIv.setVisibility(View.VISIBLE);
			} else {
				holder.flagIv.setVisibility(View.GONE);
			}
		}
		return convertView;
	}
	
	// 重新刷新数据显示
	public void refresh(ArrayList<IdNameBean> list){
		mList = list;
        notifyDataSetChanged();  
	}
	
	final class Holder {
		TextView nameTv = null;
		ImageView flagIv = null;
	}
	
}
