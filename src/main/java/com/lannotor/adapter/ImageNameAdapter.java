/*
 * List adapter over StringNameBean rows that inflates one image_name layout per item. It hands str
 * to BitmapHelper to load the image and shows name as text. A Holder stored in each view's tag
 * avoids repeated view lookups, and refresh swaps in a new list and notifies observers.
 */
package com.lannotor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannotor.R;
import com.lannotor.bean.StringNameBean;
import com.lannotor.util.BitmapHelper;

import java.util.ArrayList;

/**
 * 图片加名称：str为图片地址，name为名称
 */
public class ImageNameAdapter extends BaseAdapter {

	private Context context = null;
	/**
	 * This is the caller's list object itself, not a copy; refresh only replaces the reference.
	 */
	private ArrayList<StringNameBean> mList = null;

	public ImageNameAdapter(Context context, ArrayList<StringNameBean> list) {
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
		// Ids are positions, so an item's id changes when it moves.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Only a freshly inflated view gets a new Holder; a recycled view brings its Holder back
		// through getTag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.image_name, null);
			holder = new Holder();
			holder.imageIv = (ImageView) convertView.findViewById(R.id.image_iv);
			holder.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		StringNameBean tmp = mList.get(position);
		BitmapHelper.getBitmapUtils(context).display(holder.imageIv, tmp.str);
		holder.nameTv.setText(tmp.name);
		return convertView;
	}

	// 重新刷新数据显示
	public void refresh(ArrayList<StringNameBean> list) {
		mList = list;
		notifyDataSetChanged();
	}

	final class Holder {
		ImageView imageIv = null;
		TextView nameTv = null;
	}
}
