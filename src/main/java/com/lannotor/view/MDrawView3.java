/*
 * Lets the user draw freehand strokes by touch and records every touch step so strokes can be
 * replayed. Finished strokes are painted into an offscreen bitmap, and the stroke in progress is
 * drawn over it from path on each onDraw. Each touch event becomes a PenMoveModel with the page,
 * previous and current points and a begin, move or end type, stored in the application's jsonData
 * with a time; playRecord takes one such JSON object and rebuilds the path with the same smoothing
 * and tolerance.
 */
package com.lannotor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lannotor.AndroidApp;
import com.lannotor.data.ControlUtil;
import com.lannotor.data.MEnum;
import com.lannotor.model.PenMoveModel;

import org.json.JSONException;
import org.json.JSONObject;

public class MDrawView3 extends View {
	
	private Paint paint;  
	private Canvas mcanvas;  
	private Path path;  
	private Bitmap bitmap;  
	private boolean isDrawing = false;
	private final Rect mInvalidRect = new Rect();
	private float mx;
	private float my;
	/**
	 * Moves shorter than 4 pixels on both axes are skipped, both while drawing and in replay.
	 */
	private float TOUCH_TOLERANCE = 4;
	/**
	 * Stays false until the first onDraw creates bitmap and mcanvas; initMsg sets it back, so the
	 * next onDraw allocates a fresh, empty bitmap.
	 */
	private boolean isFirst = false;
	private int alpha = 255;
	private int page;
	public boolean isTouchable = true;

	public boolean isDrawingPanit = true;
	
	private Context context;
	
	public MDrawView3(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initMsg();
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public void initMsg() {
		
		paint = new Paint();  
		paint.setAntiAlias(true);  
		paint.setStyle(Paint.Style.STROKE);  
		paint.setStrokeWidth(5);  
		paint.setColor(Color.RED); 
		
		path = new Path();
		
		isFirst = false;
	}
	
	public void changeColor(int color) {
		paint.setColor(color);
	}
	
	public void changeWidth(int width) {
		paint.setStrokeWidth(width);
	}
	
	public void changePen(int apha) {
		alpha = apha;
		paint.setAlpha(apha);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// The bitmap takes the view's size at its first draw, and that pass draws nothing;
		// actionUp and the end step of playRecord use mcanvas, so they rely on this having run.
		if(!isFirst) {
			bitmap = Bitmap.createBitmap(getWidth(), getHeight(),  
				Bitmap.Config.ARGB_8888);  
			mcanvas = new Canvas(bitmap);
			
			isFirst = true;
		} else {
			canvas.drawBitmap(bitmap,0,0,paint);
	        canvas.drawPath(path, paint);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = true;
		float x = event.getX();
	    float y = event.getY();
		if(!isTouchable) {
			result = super.onTouchEvent(event);
		} else {
			switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					// recordPoint runs before actionDown or actionMove, so it captures mx and my
					// as they were before this event updates them.
					recordPoint(event);
					actionDown(x, y);
		            invalidate();
		    		break;
		    	case MotionEvent.ACTION_MOVE:
		    		// Move and up events count only inside a stroke opened by a down event;
		    		// otherwise View handles them.
		    		if(isDrawing) {
		    			recordPoint(event);
		    			actionMove(x, y);
		        		invalidate();
		    		} else {
		    			result = super.onTouchEvent(event);
		    		}
		    		break;
		    	case MotionEvent.ACTION_UP:
		    		if(isDrawing) {
		    			recordPoint(event);
		    			actionUp(x, y);
		        		invalidate();
		      		} else {
		      			result = super.onTouchEvent(event);
		      		}
		    		break;
		    	default:
		    		result = super.onTouchEvent(event);
		    		break;
			}
		}
		return result;
	}
	
	private void actionDown(float x, float y) {
		isDrawing = true;
		path.reset();
        path.moveTo(x, y);
        mx = x;
        my = y;
	}
	
	private Rect actionMove(float x, float y) {
		Rect areaToRefresh = null;
		
		float dx = Math.abs(x - mx);  
        float dy = Math.abs(y - my);
        // From (10,10), a move to (12,13) is skipped and mx, my stay put; a move to (20,14) adds
        // quadTo(10,10,15,12), with the last point as control and the midpoint as end, which
        // smooths the line.
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {  
        	areaToRefresh = mInvalidRect;

            // Start with the previous left, top, right and bottom coordinates.  
            areaToRefresh.set((int) mx, (int) my, (int) x, (int) y);

        	path.quadTo(mx, my, (x + mx)/2, (y + my)/2);
            mx = x;  
            my = y;  
        }
        return areaToRefresh;
	}
	
	private void actionUp(float x, float y) {
		isDrawing = false;
		mcanvas.drawPath(path, paint);
	}
	
	public boolean recordPoint(MotionEvent event) {
		boolean result = true;
		float x = event.getX();
	    float y = event.getY();
	    // point holds the last accepted position and point2 the raw touch, so moves under the
	    // tolerance are still recorded, each with the same point.
	    PointF point = new PointF(mx, my);
	    PointF point2 = new PointF(x, y);
	    int type = 0;
	    switch(event.getAction()){
	    	case MotionEvent.ACTION_DOWN:
	    		type = MEnum.PENMOVE_TYPEN_BEGIN.getIndex();
				break;
	    	case MotionEvent.ACTION_MOVE:
	    		type = MEnum.PENMOVE_TYPEN_MOVE.getIndex();
	    		break;
	    	case MotionEvent.ACTION_UP:
	    		type = MEnum.PENMOVE_TYPEN_END.getIndex();
	    		break;
	    }
	    
	    PenMoveModel model = new PenMoveModel();
	    model.setP(page);
	    model.setPoint(point);
	    model.setPoint2(point2);
	    model.setType(type);
	    
	    AndroidApp app = (AndroidApp)context.getApplicationContext();
		// While app.isPause holds, the stored time is app.intervalTime alone; otherwise the
		// milliseconds since app.lastTime are added, e.g. intervalTime 5000 with 1200 ms elapsed
		// stores "6200".
		long t = 0;
		if(app.isPause) {
			t = app.intervalTime;
		} else {
			t = (System.currentTimeMillis()
					- app.lastTime) + app.intervalTime;
		}
	    ControlUtil.addCodePenMove(app.jsonData, model, t + "");
	    app.lastTime = System.currentTimeMillis();
		return result;
	}
	
	public void playRecord(JSONObject o) {
		try {
			int type = o.getInt(MEnum.PENMOVE_TYPE.getName());
			String point = o.getString(MEnum.PENMOVE_POINT.getName());
			String point2 = o.getString(MEnum.PENMOVE_POINT2.getName());
			// Each point string loses its first and last characters and is split at commas, so a
			// value like [3.0,4.5] gives 3.0 and 4.5.
			String[] p = point.substring(1, point.length() - 1).split(",");
			mx = Float.parseFloat(p[0]);
			my = Float.parseFloat(p[1]);
			String[] p2 = point2.substring(1, point2.length() - 1).split(",");
			float x = Float.parseFloat(p2[0]);
			float y = Float.parseFloat(p2[1]);
			// Replay takes mx and my from the recorded point, so its tolerance check reaches the
			// same result the live move did.
			if(type == MEnum.PENMOVE_TYPEN_BEGIN.getIndex()) {
				path = new Path();
				path.moveTo(x, y);
			} else if (type == MEnum.PENMOVE_TYPEN_MOVE.getIndex()) {
				float dx = Math.abs(x - mx);  
		        float dy = Math.abs(y - my);
		        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {  
		        	 path.quadTo(mx, my, (x + mx)/2, (y + my)/2);
		        }
			} else if (type == MEnum.PENMOVE_TYPEN_END.getIndex()) {
				mcanvas.drawPath(path, paint);
			}
	        invalidate();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
