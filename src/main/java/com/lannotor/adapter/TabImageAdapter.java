/*
 * Adapter that shows each string in its list as an image. It inflates lay_tab_image_item when no
 * recycled view is given and passes the path to BitmapHelper for display. Ids are positions.
 */
package com.lannotor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lannotor.R;
import com.lannotor.util.BitmapHelper;

import java.util.List;

/**
 * 本地图片网格，每项为一个图片文件路径
 */
public class TabImageAdapter extends BaseAdapter {

	private Context context = null;
	private List<String> mList = null;

	public TabImageAdapter(Context context, List<String> list) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused as it is; the image view is looked up again on every bind
		// because no holder is kept.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.lay_tab_image_item, null);
		}
		ImageView imageIv = (ImageView) convertView.findViewById(R.id.image_iv);
		BitmapHelper.getBitmapUtils(context).display(imageIv, mList.get(position));
		return convertView;
	}
}
