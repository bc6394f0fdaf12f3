/*
 * Shows a popup with two tabs: one lists the device's images in three sections by modification
 * time, the other starts a pair of server requests. Requests run on the popup's own ThreadPool
 * through RunThread and report to the handler the owner supplied; refreshRequest, given a request
 * code and the response data, chains the second request after the first. showPop must come first,
 * since it shows the window and then wires the buttons and tabs.
 */
package com.lannotor.view;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.provider.MediaStore.Images.Media;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lannotor.AndroidApp;
import com.lannotor.R;
import com.lannotor.adapter.TabImageAdapter;
import com.lannotor.data.GeneralUtil;
import com.lannotor.data.MEnum;
import com.lannotor.util.net.RunThread;
import com.lannotor.util.net.ThreadPool;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SourcePopu {

	private PopupWindow popu;
	private View view;
	private View parent;
	private int tabID;
	ThreadPool pool;
	Context context;
	Handler handler;
	private AndroidApp app;
	
	public SourcePopu(Context context, View v, Handler handler) {
		view = LayoutInflater.from(context)
				.inflate(
						R.layout.lay_source1,
						null);
		popu = new PopupWindow(view,
				1400, LayoutParams.MATCH_PARENT);
		popu.setOutsideTouchable(false);
		this.context = context;
		this.handler = handler;
		parent = v;
		pool = new ThreadPool();
		app = (AndroidApp)context.getApplicationContext();
	}

	public void showPop() {
		// Listeners are bound after the window is shown; disPop sets view to null, so an instance
		// cannot be shown again after dismissal.
		popu.showAtLocation(parent, Gravity.CENTER, 0, 25);
		initView();
	}

	private void initView() {
		view.findViewById(R.id.ok).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// OK and cancel both just dismiss; no choice is passed back.
						disPop();
					}
				});
		view.findViewById(R.id.cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						disPop();
					}
				});
		initTab();
	}
	
	private void initTab() {
		tabID = R.id.loc_radio;
		initLoc();
		RadioGroup group = (RadioGroup)view.findViewById(R.id.radioGroup);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch(checkedId) {
					case R.id.loc_radio:
						initLoc();
						break;
					case R.id.res_radio:
						// The image sections are removed before the user-message request starts.
						clearTab();
						requestUserMsg();
						break;
				}
			}
		});
	}
	
	private void clearTab() {
		LinearLayout scroll = (LinearLayout)view.findViewById(R.id.scroll_linear);
		scroll.removeAllViews();
	}
	
	private void initLoc() {
		String [] projection = new String[]  
			    {  
			        Media._ID,  
			        Media.BUCKET_ID,  
			        Media.BUCKET_DISPLAY_NAME,  
			        Media.DISPLAY_NAME,
			        Media.DATA,
			        Media.DATE_MODIFIED 
			    };
		// The empty selection with null arguments matches every image in external storage, newest
		// first; DATE_MODIFIED is in seconds, which is why the bounds below are divided by 1000.
		Cursor cursor = context.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, projection, "", null, Media.DATE_MODIFIED + " DESC");
		int bucketId = cursor.getColumnIndex(Media.BUCKET_ID);
		int bucketDispalyNameId = cursor.getColumnIndex(Media.BUCKET_DISPLAY_NAME);
		int imageId = cursor.getColumnIndex(Media._ID);
		int name = cursor.getColumnIndex(Media.DISPLAY_NAME);
		int fileModefy = cursor.getColumnIndex(Media.DATE_MODIFIED);
		int pathColumn = cursor.getColumnIndex(Media.DATA);
		List<String> nowMon = new ArrayList<String>();
		List<String> lastMon = new ArrayList<String>();
		List<String> longMon = new ArrayList<String>();
		Calendar c = Calendar.getInstance();
		// Hours, minutes and seconds are zeroed, so lastL is today's midnight to the second and
		// longL the same moment one month back; the first section holds images modified since that
		// midnight, the second those from one month earlier up to it, the third anything older. On
		// a 31st, Calendar clamps to the previous month's last day.
		c.set(Calendar.HOUR_OF_DAY, 0);
	    c.set(Calendar.MINUTE, 0);
	    c.set(Calendar.SECOND, 0);
	    long lastL = c.getTimeInMillis() / 1000;
	    // MONTH is zero-based, hence the +1; the first title is taken before the calendar moves
	    // back a month.
	    String titleNow = c.get(Calendar.YEAR) + "年" + (c.get(Calendar.MONTH) + 1) + "月";
	    c.add(Calendar.MONTH, -1);
		long longL = c.getTimeInMillis() / 1000;
		String titleLast = c.get(Calendar.YEAR) + "年" + (c.get(Calendar.MONTH) + 1) + "月";
		while(cursor.moveToNext()) {
			String path = cursor.getString(pathColumn);
	        long tempL = cursor.getLong(fileModefy);
	        if(tempL >= lastL) {
	        	nowMon.add(path);
	        } else if(tempL >= longL && tempL < lastL) {
	        	lastMon.add(path);
	        } else {
	        	longMon.add(path);
	        }
		}
		cursor.close();
		LinearLayout scroll = (LinearLayout)view.findViewById(R.id.scroll_linear);
		// Three sections are always added in this order, each a title and a MyGridView with its
		// own TabImageAdapter, even when a list is empty.
		for(int i = 0; i < 3; i ++) {
			View tempV = LayoutInflater.from(context)
					.inflate(
							R.layout.lay_tab_image,
							null);
			scroll.addView(tempV);
			TextView t = (TextView)tempV.findViewById(R.id.title);
			MyGridView g = (MyGridView)tempV.findViewById(R.id.grid);
			TabImageAdapter adapter = null;
			if(i == 0) {
				t.setText(titleNow);
				adapter = new TabImageAdapter(context, nowMon);
			} else if(i == 1) {
				t.setText(titleLast);
				adapter = new TabImageAdapter(context, lastMon);
			} else if(i == 2) {
				t.setText("更久");
				adapter = new TabImageAdapter(context, longMon);
			} 
			g.setAdapter(adapter);
		}
	}

	public void disPop() {
		if (popu != null && popu.isShowing()) {
			view = null;
			popu.dismiss();
		}
	}
	
	private void requestKnowledge() {
    	// app.token is appended to the URL as is, without encoding.
    	String url = GeneralUtil.HTTP_URL
    			+ GeneralUtil.REQUEST_KNOWLEDGE
    			+ app.token;
    	
    	pool.addThreads(
    			new RunThread(url,
    					MEnum.REQUEST_KNOWLEDGE.getIndex(),
    					handler,
    					MEnum.METHOD_GET.getName()));
    }
	
    private void requestUserMsg() {
    	// requestPost splits at "?", so this URL must contain one to yield its form fields.
    	String url = GeneralUtil.HTTP_URL
    			+ GeneralUtil.REQUEST_GETUSERMSG;
    	pool.addThreads(
    			new RunThread(url,
    					MEnum.REQUEST_GETUSERMSG.getIndex(),
    					handler,
    					MEnum.METHOD_POST.getName()));
    }
    
    /**
     * A user-message reply only triggers requestKnowledge and ignores data; the knowledge reply is
     * printed to standard output. Any other code does nothing.
     */
    public void refreshRequest(int code, String data) {
    	if(code == MEnum.REQUEST_KNOWLEDGE.getIndex()) {
    		System.out.println(data);
    	} else if(code == MEnum.REQUEST_GETUSERMSG.getIndex()) {
    		requestKnowledge();
    	}
    }
}
