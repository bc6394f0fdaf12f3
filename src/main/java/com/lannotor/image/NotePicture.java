/*
 * Puts a bitmap on the note page as a view that can be dragged and resized by touch, and logs each
 * move or resize into the app's recorded JSON data with a timestamp. A NotePictureContent fills
 * the layout inside a margin of mBoundSize and shows the image. Touching it takes focus, and focus
 * toggles the edge handles made in addBounds. Dragging the content or an edge handle rewrites the
 * shared AbsoluteLayout params, then calls recordPos. Resizing keeps each side between the
 * 70-pixel minimum and three times the bitmap's own size.
 */
package com.lannotor.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

import com.lannotor.AndroidApp;
import com.lannotor.data.ControlUtil;
import com.lannotor.data.MEnum;
import com.lannotor.model.ImageModel;

/**
 * addContentView must run before any resize, since the 3× size limits read mActualWidth and
 * mActualHeight, which it sets.
 */
public class NotePicture extends ElementLayout {  
	
	private static final int DEFAULT_WIDTH = 70;
	private static final int DEFAULT_HEIGHT = 70;
	
	/**
	 * Shared by the content and handle touch handlers: each move reads the live params into it,
	 * changes them in place and sets them back.
	 */
	AbsoluteLayout.LayoutParams param;
	
	private String codePath;
	
	private int page;           //录制控制页面是第几页
	
    private int mActualWidth;  
    private int mActualHeight;  
    private Matrix mMatrixPoints;  
    private NotePictureContent mContentView;  
    private double mCenterX = 0;  
    private double mCenterY = 0;  
    private Bitmap mResizedBmp;  
    private Bitmap mTmpBmp;  
    Bitmap bmp;
    private ImageView mIv;
	
	private Context context;
    
    private Path mPath = null;  
    private Paint mLinePaint = null;  
    private Paint mDefaultPaint = null;  
    /**
     * Last raw screen point seen by the content drag, so each ACTION_MOVE shifts the view only by
     * the distance since the previous event.
     */
    public int mTmpX;  
    public int mTmpY; 
    
    
    
	public NotePicture(Context context) {
		super(context);
		this.context = context;
	}
	
    public NotePicture(Context context, int boundSize) {  
        super(context, boundSize);  
        this.context = context;
    } 
	
    public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}


	public String getCodePath() {
		return codePath;
	}

	public void setCodePath(String codePath) {
		this.codePath = codePath;
	}

	@Override
    public void addBounds() {  
        super.addBounds();  
        if(mBoundType == 0) {  
            for(int i=0; i<mBorderList.length; i++) {  
                mBorderList[i] = new NotePictureBorder_Default(getContext(), i);  
                addView(mBorderList[i]);  
            }  
        }  
    } 
    
    public static int getDaultwidth() {  
        return DEFAULT_WIDTH;  
    }  
  
    public static int getDaultheight() {  
        return DEFAULT_HEIGHT;  
    }  
  
    public int getActualWidth() {  
        return mActualWidth;  
    }  
  
    public int getActualHeight() {  
        return mActualHeight;  
    }  
    
    /**
     * Resets and reuses a single Path, so each call returns an empty path and discards what
     * earlier callers drew into it.
     */
    public Path getPath() {  
        if(mPath == null) {  
            mPath = new Path();  
        } else {  
            mPath.reset();  
        }  
        return mPath;  
    }  
  
    public Paint getLinePaint() {  
        if(mLinePaint == null) {  
            mLinePaint = new Paint();  
            mLinePaint.setStyle(Style.STROKE);  
            // Dashes are 5 pixels on and 3 off, starting 1 pixel into the pattern.
            PathEffect effects = new DashPathEffect(new float[]{5,3},1);  
            mLinePaint.setPathEffect(effects);  
        }  
        return mLinePaint;  
    }  
  
    public Paint getDefaultPaint() {  
        if(mDefaultPaint == null) {  
            mDefaultPaint = new Paint();  
            mDefaultPaint.setStyle(Style.STROKE);  
        }  
        return mDefaultPaint;  
    }
    
    @Override
    public void addContentView(long id, Bitmap bitmap) {
    	mContentView = new NotePictureContent(getContext());  
        RelativeLayout.LayoutParams rlLPcontent = new RelativeLayout.LayoutParams(  
                ViewGroup.LayoutParams.MATCH_PARENT,  
                ViewGroup.LayoutParams.MATCH_PARENT);  
        rlLPcontent.setMargins(mBoundSize, mBoundSize, mBoundSize, mBoundSize);  
        mContentView.setLayoutParams(rlLPcontent);  
        mContentView.setBackgroundColor(Color.TRANSPARENT);  
        mContentView.setFocusableInTouchMode(true);  
        // Focus decides whether handles show: losing it removes the bounds, and gaining it
        // rebuilds them as type 0.
        mContentView.setOnFocusChangeListener(new View.OnFocusChangeListener() {  
			    
			@Override  
			public void onFocusChange(View v, boolean hasFocus) {  
			    if(!hasFocus) {  
			        removeBounds();  
			    } else {  
			        setBoundType(0);  
			        addBounds();  
			    }  
			}  	  
        });  
        addView(mContentView);  
        
		// Reads the tag with toString, so the view must already have a tag set or this line throws
		// before the bitmap is shown.
		String path = this.getTag().toString();
		if (path != null) {
			mIv = mContentView;
			mIv.setScaleType(ScaleType.FIT_XY);
			this.bmp = bitmap;
			mMatrixPoints = new Matrix();
			mActualWidth = bmp.getWidth();
			mActualHeight = bmp.getHeight();
		    // Shows a bitmap cut from the whole source area with no matrix, so the image keeps its
		    // full resolution and FIT_XY stretches it to the view.
		    this.mResizedBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), null, true);
		    mIv.setImageBitmap(mResizedBmp);
		}
	}

	@Override
	public void onRemovedFromParent() {
		
	}

	@Override
	public View getContentView() {
		return mContentView;
	}
	
	/**
	 * 录制数据方法
	 * @param param
	 * @param tag
	 * @return boolean
	 */
	public boolean recordPos(AbsoluteLayout.LayoutParams param, String tag){
		// rsl is never changed, so the method returns false every time.
		boolean rsl = false;
		
		// 生成对象
		ImageModel i = new ImageModel();
		i.setName(codePath);                                 // 对应的code源代码文件路径
		i.setTag(this.getTag().toString());
		// Writes the frame as size then origin, for example width 70, height 80 at x 10, y 20
		// gives "{{70,80},{10,20}}".
		i.setFrame("{{"+param.width+","+param.height+"},{"+param.x+","+param.y+"}}");
		i.setItp(tag);
		i.setP(page);                                        // 设置页数
		AndroidApp app = (AndroidApp) context.getApplicationContext();
		long t;
		// While paused the timestamp is just the stored interval. Otherwise the time since
		// lastTime is added to it, so 10 s after lastTime with an interval of 2000 ms gives 12000.
		if(app.isPause) {
			t = app.intervalTime;
		}else {
			t = (System.currentTimeMillis() - app.lastTime) + app.intervalTime;
		}
		
		ControlUtil.addCodeImage(app.jsonData, i, t+"");        // 调用添加数据方法
		return rsl;
	}
	
	/**
	 * 回放移动笔记图片事件
	 * @param param
	 */
	public void playMoveImage(AbsoluteLayout.LayoutParams param) {
		// Replays a recorded move by applying the saved params directly, with no clamping and no
		// new recording.
		setLayoutParams(param);
		invalidate();
	}

    public class NotePictureContent extends ImageView {
    	
    	public NotePictureContent(Context context) {
			super(context);
		}

		@Override  
    	public boolean onTouchEvent(MotionEvent event) {  
    	    System.out.println("focuesssssid" + getTempId());  
    	    // Raw screen coordinates are used because the view moves under the finger, and
    	    // coordinates relative to the view would shift with each move.
    	    int x = (int) event.getRawX();  
    	    int y = (int) event.getRawY();  
    	    switch (event.getAction()) {  
    	    case MotionEvent.ACTION_DOWN:  
    	          
    	        mTmpX = x;  
    	        mTmpY = y;  
    	          
    	        // Taking focus here fires the focus listener, which brings up the resize handles
    	        // on the first touch.
    	        mContentView.requestFocus();  
    	        break;  
    	    case MotionEvent.ACTION_MOVE:  
    	        param = (AbsoluteLayout.LayoutParams) NotePicture.this.getLayoutParams();  
    	        // The offset is added to the existing position, so dragging 15 px right from x 100
    	        // gives x 115.
    	        param.x += x - mTmpX;  
    	        param.y += y - mTmpY;  
    	  
    	        mTmpX = x;  
    	        mTmpY = y;  
    	          
    	        NotePicture.this.setLayoutParams(param);
    	        invalidate();
    	        
    	        /**
    	         * 这里进行数据录制
    	         */
    	        recordPos(param, MEnum.IMAGE_ITP_M.getName());
    	        break;  
    	    default:  
    	        break;  
    	    }  
    	    // Returning true consumes every event, so the later ACTION_MOVE events reach this
    	    // view.
    	    return true;  
    	} 
    }
    
    public class NotePictureBorder_Default extends ElementLayout.ElementBorder  {  
          
        /**
         * Caps each dimension at three times the bitmap's size.
         */
        private final int MULTIPLE = 3;  
  
        int tmpX, tmpY;  
          
        public NotePictureBorder_Default(Context context, int borderType) {  
            super(context, borderType);  
        }  
        
        @Override  
        public void onDraw(Canvas canvas) {  
            super.onDraw(canvas);
            Path path = getPath();  
            if(mBorderType == 0 || mBorderType == 2) {  
                // Types 0 and 2 draw a mBoundSize-wide marker centred across the width. With a
                // width of 100 and mBoundSize 10, it spans x 45 to 54 and y 0 to 9.
                canvas.drawRect(getWidth()/2-mBoundSize/2,0,  
                        getWidth()/2+mBoundSize/2-1,mBoundSize-1,getDefaultPaint());  
            } else if(mBorderType == 1 || mBorderType == 3) {  
                canvas.drawRect(0,getHeight()/2-mBoundSize/2,  
                        mBoundSize-1,getHeight()/2+mBoundSize/2-1,getDefaultPaint());  
            }  
            // The path comes back freshly reset from getPath, so the dashed stroke draws nothing
            // unless segments are added between these calls.
            canvas.drawPath(path,getLinePaint());  
        }  
          
        public boolean onTouchEvent(MotionEvent event) {  
            int x = (int) event.getRawX();  
            int y = (int) event.getRawY();  
            // Params are read on every event, so a handle always works on the current frame even
            // after the content was dragged.
            param = (AbsoluteLayout.LayoutParams) NotePicture.this.getLayoutParams();  
            switch (event.getAction()) {  
            case MotionEvent.ACTION_DOWN:  
                tmpX = x;  
                tmpY = y;  
                break;  
            case MotionEvent.ACTION_MOVE:  
                int mActualWidth = getActualWidth();  
                int mActualHeight = getActualHeight();  
                // Type 0 moves the top edge, so y and height change in opposite directions. With
                // height 100, tmpY 500 and the finger at 540, the drop is clamped to 30 (y = 530):
                // y grows by 30 and height becomes 70.
                if(mBorderType == 0) {  
                    if(param.height-DEFAULT_HEIGHT < y - tmpY) y = param.height-DEFAULT_HEIGHT+tmpY;  
                    if(param.height-y + tmpY > mActualHeight * MULTIPLE)  
                        y = param.height + tmpY - mActualHeight * MULTIPLE;  
          
                    param.y += y - tmpY;   
                    param.height -= y - tmpY;  
                } else if(mBorderType == 1) {  
                    if(param.width-DEFAULT_WIDTH < tmpX - x) x = tmpX-param.width+DEFAULT_WIDTH;  
                    if(param.width + x - tmpX > mActualWidth * MULTIPLE)  
                        x = mActualWidth * MULTIPLE - param.width + tmpX;  
                      
                    param.width += x - tmpX;  
                } else if(mBorderType == 2) {  
                    if(param.height-DEFAULT_HEIGHT < tmpY - y) y = tmpY-param.height+DEFAULT_HEIGHT;  
                    if(param.height+y-tmpY > mActualHeight * MULTIPLE)  
                        y = mActualHeight * MULTIPLE - param.height + tmpY;  
                      
                    param.height += y - tmpY;  
                } else if(mBorderType == 3) {  
                    if(param.width-DEFAULT_WIDTH < x - tmpX) x = param.width-DEFAULT_WIDTH+tmpX;  
                    if(param.width - x + tmpX > mActualWidth * MULTIPLE)  
                        x = param.width + tmpX - mActualWidth * MULTIPLE;  
          
                    param.x += x - tmpX;   
                    param.width -= x - tmpX;  
                }  
                NotePicture.this.setLayoutParams(param);
                invalidate();  
                
                /**
                 * 录制数据
                 */
                recordPos(param, MEnum.IMAGE_ITP_M.getName());
                
                // The clamped point is stored, not the finger's, so the next delta is measured
                // from where the edge actually stopped.
                tmpX = x;  
                tmpY = y;  
                break;  
            default:  
                break;  
            }  
            return true;  
        }  
    }  
    public class NotePictureCorner_Default extends ElementLayout.ElementCorner  {  
        private final int MULTIPLE = 3;  
        private int tmpX,tmpY;  
        /**
         * The move branch runs only while this is 0, and nothing shown here changes it.
         */
        private int flg = 0;    
          
        public NotePictureCorner_Default(Context context, int cornerType) {  
            super(context, cornerType);  
        }  
        
        @Override  
        public void onDraw(Canvas canvas) {  
            super.onDraw(canvas);
            // A new unstyled stroke Paint is made on every draw, giving the corner square the
            // Paint defaults.
            Paint p = new Paint();  
            p.setStyle(Style.STROKE);  
          
            canvas.drawRect(0, 0, mBoundSize-1, mBoundSize-1, p);  
        }  
          
        public boolean onTouchEvent(MotionEvent event) {  
            int x = (int) event.getRawX();  
            int y = (int) event.getRawY();  
            param = (AbsoluteLayout.LayoutParams) NotePicture.this.getLayoutParams();  
            switch (event.getAction()) {  
            case MotionEvent.ACTION_DOWN:  
                tmpX = x;  
                tmpY = y;  
                break;  
            case MotionEvent.ACTION_UP:  
                // Recycles the temporary bitmap only when it is distinct from the one on display
                // and not yet recycled, because recycling the shown bitmap would break its
                // drawing.
                if(mTmpBmp != null && !mTmpBmp.equals(mResizedBmp) && !mTmpBmp.isRecycled()) {  
                    mTmpBmp.recycle();  
                }  
                break;  
                  
            case MotionEvent.ACTION_MOVE:  
                if(flg == 0) {  
                    int mActualWidth = getActualWidth();  
                    int mActualHeight = getActualHeight();  
                      
                    // Corner 0 moves the top-left point, so x, y, width and height all change.
                    // Each axis is clamped like the matching edge handle before any field is
                    // written.
                    if(cornerType == 0) {  
                        if(param.width-DEFAULT_WIDTH < x - tmpX) x = param.width-DEFAULT_WIDTH+tmpX;  
                        if(param.height-DEFAULT_HEIGHT < y - tmpY) y = param.height-DEFAULT_HEIGHT+tmpY;  
                        if(param.width - x + tmpX > mActualWidth * MULTIPLE)  
                            x = param.width + tmpX - mActualWidth * MULTIPLE;  
                        if(param.height-y + tmpY > mActualHeight * MULTIPLE)  
                            y = param.height + tmpY - mActualHeight * MULTIPLE;  
          
                        param.x += x - tmpX;   
                        param.y += y - tmpY;   
                        param.width -= x - tmpX;  
                        param.height -= y - tmpY;  
                    } else if(cornerType == 1) {  
                        if(param.width-DEFAULT_WIDTH < tmpX - x) x = tmpX-param.width+DEFAULT_WIDTH;  
                        if(param.height-DEFAULT_HEIGHT < y - tmpY) y = param.height-DEFAULT_HEIGHT+tmpY;  
                        if(param.width + x - tmpX > mActualWidth * MULTIPLE)  
                            x = mActualWidth * MULTIPLE - param.width + tmpX;  
                        if(param.height - y + tmpY > mActualHeight * MULTIPLE)  
                            y = param.height + tmpY - mActualHeight * MULTIPLE;  
                          
                        param.y += y-tmpY;  
                        param.width += x - tmpX;  
                        param.height -= y-tmpY;  
                    } else if(cornerType == 2) {  
                        if(param.width-DEFAULT_WIDTH < tmpX - x) x = tmpX-param.width+DEFAULT_WIDTH;  
                        if(param.height-DEFAULT_HEIGHT < tmpY - y) y = tmpY-param.height+DEFAULT_HEIGHT;  
                        if(param.width + x - tmpX > mActualWidth * MULTIPLE)  
                            x = mActualWidth * MULTIPLE - param.width + tmpX;  
                        if(param.height + y - tmpY > mActualHeight * MULTIPLE)  
                            y = mActualHeight * MULTIPLE - param.height + tmpY;  
                          
                        param.width += x - tmpX;  
                        param.height += y - tmpY;  
                    } else if(cornerType == 3) {  
                        if(param.width-DEFAULT_WIDTH < x - tmpX) x = param.width-DEFAULT_WIDTH+tmpX;  
                        if(param.height-DEFAULT_HEIGHT < tmpY - y) y = tmpY-param.height+DEFAULT_HEIGHT;  
                        if(param.width - x + tmpX > mActualWidth * MULTIPLE)  
                            x = param.width + tmpX - mActualWidth * MULTIPLE;  
                        if(param.height + y - tmpY > mActualHeight * MULTIPLE)  
                            y = mActualHeight * MULTIPLE - param.height + tmpY;  
          
                        param.x += x - tmpX;   
                        param.width -= x - tmpX;  
                        param.height += y - tmpY;  
                    }  
                    NotePicture.this.setLayoutParams(param);  
                    invalidate();  
                }  
                  
                // These update even when flg blocks the move, so deltas never build up across
                // events that were skipped.
                tmpX = x;  
                tmpY = y;  
                break;  
            default:  
                break;  
            }  
            return true;  
        } 
    }
}
