/*
 * Binds course records to list rows and reuses each inflated row through a Holder kept in the
 * row's tag, so findViewById runs once per new row. getView fills in the cover image, an
 * upload-state label, a mark image chosen by checkFlag, and the name, type, subject and
 * creation-time texts. refresh swaps in a new list and notifies observers so rows are rebuilt from
 * it.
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
import com.lannotor.bean.CourseInfoBean;
import com.lannotor.util.BitmapHelper;

import java.util.List;

public class CourseInfoAdapter extends BaseAdapter {

	private Context context;//运行上下文
	private List<CourseInfoBean> mList;//微课信息列表
	
	public CourseInfoAdapter(Context context, List<CourseInfoBean> list) {      
        this.context = context; 
        mList = list;
    }
  
    @Override  
    public int getCount() {  
        // The row count comes straight from the list, so the list passed to the constructor or to
        // refresh must not be null.
        return mList.size();  
    }  
  
    @Override  
    public Object getItem(int position) {  
        return null;  
    }  
  
    @Override  
    public long getItemId(int position) {  
        return 0;  
    }  
  
    @Override  
    public View getView(int position, View convertView, ViewGroup parent) {  
    	LayoutInflater mInflater = (LayoutInflater) context  
        		.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
    	
    	Holder holder = null;
    	
    	// A null convertView means there is no row to recycle, so a row is inflated and its child
    	// views are cached. Otherwise the cached Holder is reused, and every view below is set
    	// again because the recycled row may have shown another course.
    	if (convertView == null) {
    		convertView = (RelativeLayout) mInflater.inflate(R.layout.course_info, null);
    		holder = new Holder();
    		holder.coverImageview = (ImageView) convertView.findViewById(R.id.cover_imageview);
    		holder.recoverImageview = (ImageView) convertView.findViewById(R.id.recover_imageview);
    		holder.nameTextview = (TextView) convertView.findViewById(R.id.name_textview);
    		holder.typeTextview = (TextView) convertView.findViewById(R.id.type_textview);
    		holder.timeTextview = (TextView) convertView.findViewById(R.id.time_textview);
    		holder.subjectTextview = (TextView) convertView.findViewById(R.id.subject_textview);
    		holder.uploadTv = (TextView) convertView.findViewById(R.id.upload_tv);
    		convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
    	
    	if(null == mList || mList.size() > 0){
    		CourseInfoBean tmpCourseInfoBean = mList.get(position);
    		
    		BitmapHelper.getBitmapUtils(context).display(holder.coverImageview, tmpCourseInfoBean.coverPath);
    		
    		// Status 2 labels the row as uploading and status 3 as upload failed; any other status
    		// hides the label. The explicit GONE keeps a recycled row from keeping the previous
    		// course's label.
    		if(2 == tmpCourseInfoBean.status){
    			holder.uploadTv.setVisibility(View.VISIBLE);
    			holder.uploadTv.setText("上传中...");
    		}else if(3 == tmpCourseInfoBean.status){
    			holder.uploadTv.setVisibility(View.VISIBLE);
    			holder.uploadTv.setText("上传失败");
    		}else{
    			holder.uploadTv.setVisibility(View.GONE);
    		}
    		
    		// checkFlag 0 hides the mark image, 1 shows the first drawable and any other value
    		// shows the second. Each case sets visibility, so a recycled row never keeps a stale
    		// mark.
    		if(0 == tmpCourseInfoBean.checkFlag){
    			holder.recoverImageview.setVisibility(View.GONE);
    		}else{
    			holder.recoverImageview.setVisibility(View.VISIBLE);
    			if(1 == tmpCourseInfoBean.checkFlag){
    				holder.recoverImageview.setImageResource(R.drawable.obj_select_1x_03);
    			}else{
    				holder.recoverImageview.setImageResource(R.drawable.obj_select_ed_1x_03);
    			}
    		}
    		
    		holder.nameTextview.setText(tmpCourseInfoBean.name);
    		holder.typeTextview.setText(tmpCourseInfoBean.getTypeDesc(context));
    		holder.subjectTextview.setText(tmpCourseInfoBean.getSubjectDesc(context));
    		holder.timeTextview.setText(tmpCourseInfoBean.getCreatedTime());
    	}
		
        return convertView; 
    }
  
    /**
     * The new list reference is stored, not copied, and notifyDataSetChanged makes getCount and
     * getView read from it.
     */
    public void refresh(List<CourseInfoBean> list) {  
        this.mList = list;  
        this.notifyDataSetChanged();  
    }  
  
    final class Holder {  
        ImageView coverImageview;
        ImageView recoverImageview;
        TextView nameTextview;
        TextView typeTextview;
        TextView timeTextview;
        TextView subjectTextview;
        TextView uploadTv;
	}  
}
