/*
 * Runs one lesson-recording session: drawing on a SurfaceView while a chronograph times it and
 * MediaRecorderUtil records audio. Touches, tool choices, page switches, undo/redo and inserted
 * pictures each become a UserOpBean appended to mUserOpModel, stamped with the current page and
 * chronograph time. A background render thread polls the current page's op list and replays ops it
 * has not drawn yet, or all of them when a page's reset flags are set. It draws them into that
 * page's cached image and line bitmaps, then onto the surface and the cover bitmap. Saving
 * collects course details through popups, writes cover, audio and op JSON, and zips the lesson
 * directory.
 */
package com.lannotor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lannotor.adapter.IdNameAdapter;
import com.lannotor.adapter.ImageNameAdapter;
import com.lannotor.adapter.PopupResourceMenuAdapter;
import com.lannotor.adapter.TabImageAdapter;
import com.lannotor.bean.CourseInfoBean;
import com.lannotor.bean.CoursewareInfoBean;
import com.lannotor.bean.GradeInfoBean;
import com.lannotor.bean.IdNameBean;
import com.lannotor.bean.ImageInfoBean;
import com.lannotor.bean.NameBitmapBean;
import com.lannotor.bean.PageCacheBean;
import com.lannotor.bean.StringNameBean;
import com.lannotor.bean.UserOpBean;
import com.lannotor.data.GeneralUtil;
import com.lannotor.data.MEnum;
import com.lannotor.model.ApiModel;
import com.lannotor.model.CourseInfoModel;
import com.lannotor.model.GradeInfoModel;
import com.lannotor.model.ImageModel;
import com.lannotor.model.SubjectInfoModel;
import com.lannotor.model.UserInfoModel;
import com.lannotor.model.UserOpModel;
import com.lannotor.model.WeikeTypeModel;
import com.lannotor.util.BaseUtil;
import com.lannotor.util.Chronograph;
import com.lannotor.util.DensityUtil;
import com.lannotor.util.FileHandlerUtil;
import com.lannotor.util.KeyBoardUtil;
import com.lannotor.util.MediaRecorderUtil;
import com.lannotor.util.TimerUtil;
import com.lannotor.util.ZipUtil;
import com.lannotor.view.HorizontalListView;
import com.lannotor.view.SourcePopu;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds all session state as fields shared between the UI thread, the timer task and the render
 * thread; mIsChanged and mLastPosition are the handshake that tells the render thread whether
 * anything is left to draw.
 */
public class DrawAy extends Activity {
	
	private Context context;
	SourcePopu popu;
	/**
	 * Rebuilt by initMusicRecord on create and on restart, always aimed at data.amr inside the
	 * lesson directory.
	 */
	private MediaRecorderUtil mRecorderUtil = null;
	/**
	 * "lk_" followed by TimerUtil's current time; names the lesson directory under
	 * MyContants.getDir and becomes the course's unique key when saved.
	 */
	String mDirName = "";
	String mRecordFileName = "";
	/**
	 * Surface size read in surfaceCreated; zero until the surface exists. It is written into every
	 * style op and sizes the default frame of a newly inserted picture.
	 */
	private int screenWidth = 0;
	private int screenHeight = 0;
	/**
	 * Picture counter, incremented before each use, so the first picture is index 10000 and file
	 * pic_10000.png; restart deletes files 10000 up to the current value and sets it back to 9999.
	 */
	private int mImageIndex = 9999;
	
	/**
	 * 按钮
	 */
	RadioGroup mControlRadioGroup = null;
	RadioGroup mSizeRadioGroup = null;
	RadioGroup mColorRadioGroup = null;
	Button mImageButton = null;
	Button mCameraButton = null;
	Button mRestartButton = null;
	Button mStartButton = null;
	Button mSaveButton = null;
	Button mUndoButton = null;
	Button mRedoButton = null;
	
	LinearLayout mPageLinearlayout = null;
	TextView mAddBtnTextview = null;
	RelativeLayout mRelativeCenter = null;
	SurfaceView mSurfaceView = null;
	Canvas mSurfaceViewCanvas = null;
	
	/**
	 * One page button per page, in page order, so index n here, in mPageCacheList and in curPage
	 * all mean the same page.
	 */
	ArrayList<TextView> mPageTextviewList = null;

	/**
	 * The op log the render thread replays and showSavePopup writes to data.eg; reset only by the
	 * restart button.
	 */
	UserOpModel mUserOpModel = null;

	/**
	 * Loop condition of the render thread; surfaceCreated sets it and starts the thread only while
	 * it is false, so a recreated surface never starts a second thread. myFinish and onDestroy
	 * clear it to end the loop.
	 */
	private boolean isRun = false;
	/**
	 * Dirty flag set by every recorded op and by tool, page and surface changes; the render thread
	 * clears it after each pass.
	 */
	private boolean mIsChanged = true;
	/**
	 * -1 until the first addPage; afterwards the index of the shown page in mPageCacheList and
	 * mPageTextviewList.
	 */
	private int curPage = -1;
	private int totalPage = 0;
	/**
	 * Tool flags: addUserOpChangeControl clears all three drawing flags and sets one, and the move
	 * radio clears them and sets mIsMove, so at most one tool is active after either.
	 */
	private boolean mIsPencil = false;
	private boolean mIsHighlighter = false;
	private boolean mIsErease = false;
	private boolean mIsMove = false;
	/**
	 * Stroke width 2, 4 or 8 from the size radios; the eraser ignores it and records width 20.
	 */
	private int mSize = 0;
	/**
	 * Color code 1 to 5 from the color radios, written as text into style ops; the render thread
	 * turns it back into a paint color via UserOpBean.getColor.
	 */
	private int mColor = 0;
	/**
	 * Last touch point: the start of each recorded pencil segment and the origin for the deltas
	 * when an image is dragged or resized.
	 */
	private int lastX = 0;
	private int lastY = 0;
	
	AndroidApp app = null;
	PopupWindow mPopu = null;
	Chronograph mChronograph = null;
	Timer mTimer = null;
	TimerTask mTimerTask = null;
	TextView timeTextview = null;
	/**
	 * Per-page cached bitmaps and reset flags; entries are only appended in addPage and cleared on
	 * restart, so the list always has one entry per page button.
	 */
	ArrayList<PageCacheBean> mPageCacheList = new ArrayList<PageCacheBean>();
	/**
	 * Snapshot of the visible canvas, created lazily by the render thread at the center layout's
	 * size and repainted every pass; shown in the save popup and written as cover.png.
	 */
	Bitmap mCoverImg = null;
	ProgressDialog mProgressDialog = null;
	CourseInfoModel mCourseInfoModel = null;
	CourseInfoBean mCourseInfoBean = null;
	/**
	 * Images on the current page as last rebuilt by the render thread, read by the touch hit test;
	 * always swapped as a whole while DrawAy.this is locked.
	 */
	ArrayList<ImageModel> mImgs = null;
	/**
	 * Image grabbed by ACTION_DOWN in move mode; ACTION_UP clears it.
	 */
	ImageModel mSelectImage = null;
	/**
	 * 0 means the last down touch in move mode hit no image; ACTION_UP then switches the tool back
	 * to the pencil.
	 */
	int mSelectImageMoveType = 0;             // -1,删除，1，移动，2、左上，3、右上，4、左下，5、右下 
	/**
	 * Subject id chosen in the online-resource menu, passed to getSourceMaterial with the search
	 * text.
	 */
	private int mResourceMenuCheckId = 0;
	/**
	 * Number of ops of the current page already drawn; a pass starts from here unless a reset flag
	 * forces a replay from op 0. Surface changes and restart set it to 0.
	 */
	private int mLastPosition = 0;
	/**
	 * Line paint reused across passes: color and width change only when a style op is replayed, so
	 * an incremental pass that starts after the last style op still draws with that style.
	 */
	private Paint mPaint = new Paint();
	/**
	 * Whether the user has pressed start; start() resumes only when this is true, so closing a
	 * popup or returning from the camera never begins a recording the user had not started.
	 */
	private Boolean isStarted = false;
	/**
	 * Decoded pictures by file name, shared by the UI and render threads and guarded by its own
	 * monitor; the render thread adds to it on a cache miss.
	 */
	private ArrayList<NameBitmapBean> mNameBitmapList = new ArrayList<NameBitmapBean>();
	
	/**
	 * 开始计时,定时刷新录制时间
	 */
	private void startTimer() {
		// Reuses the Timer made in onCreate when present. The task posts to mHandler every 100 ms
		// after a 100 ms delay, so the time label refreshes about ten times a second on the main
		// thread.
		if (mTimer == null) {
			mTimer = new Timer();
		}

		if (mTimerTask == null) {
			mTimerTask = new TimerTask() { // 新建一个任务类，方便管理
				public void run() {
					if (mHandler != null) {
						mHandler.sendMessage(Message.obtain(mHandler));
					}
				}
			};
		}

		if (mTimer != null && mTimerTask != null)
			mTimer.schedule(mTimerTask, 100, 100);
	}
	
	/**
	 * 停止计时器
	 */
	private void stopTimer() {
		// A cancelled Timer or TimerTask cannot be scheduled again, so both are dropped and a
		// later startTimer builds new ones.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}

		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}
	
	/**
	 * 设置录音时间
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Chronograph time is in milliseconds and is cut to whole seconds before formatting:
			// 65400 ms gives 65.
			timeTextview.setText(TimerUtil.formatTimeByInt(
					(int)(mChronograph.getTime() / 1000), false, true));
		}
	};
	
	/**
	 * 处理网络请求结果
	 */
	Handler handlerRequest = new Handler(){
		// msg.obj is expected to be a map holding a return code and, on success, a response
		// string; knowledge and user-message replies go to popu only when it exists.
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			Map<String, Object> map = (Map<String, Object>) msg.obj;
			if((Integer) map.get(GeneralUtil.HTTP_RETURN_CODE) != MEnum.HTTP_CODE_OK.getIndex()){
				BaseUtil.myToast(context, MEnum.HTTP_CODE_OK.getName());
			}else{
				String data = map.get(GeneralUtil.HTTP_RETURN_STRING).toString();
				if(msg.what == MEnum.REQUEST_KNOWLEDGE.getIndex()){
					if(popu != null){
						popu.refreshRequest(msg.what, data);
					}
				}else if(msg.what == MEnum.REQUEST_GETUSERMSG.getIndex() && popu != null){
					popu.refreshRequest(msg.what, data);
				}
			}
		}
	};
	
	/**
	 * Views, models, the lesson directory and the progress dialog are set up before the pages and
	 * listeners that use them. The surface view is attached last; its surfaceCreated callback
	 * starts the render thread.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.draw1);
		
		context = this;
		timeTextview = (TextView) findViewById(R.id.time);
		// 增加一页
		mAddBtnTextview = (TextView) findViewById(R.id.add_btn);
		mAddBtnTextview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				addPage();
			}
		});
	
		mPageLinearlayout = (LinearLayout) findViewById(R.id.page_ll);
		mPageTextviewList = new ArrayList<TextView>();
		
		//画笔控制 
		mControlRadioGroup = (RadioGroup)findViewById(R.id.draw_pen_group);
		//画笔尺寸
		mSizeRadioGroup = (RadioGroup)findViewById(R.id.draw_line_group);
		//画笔颜色
		mColorRadioGroup = (RadioGroup)findViewById(R.id.draw_color_group);

		
		app = (AndroidApp)getApplication();
		//记录用户输入数据
		mUserOpModel = new UserOpModel();
		mCourseInfoBean = new CourseInfoBean();
		//计时器
		mChronograph = new Chronograph();
		//定时器
		mTimer = new Timer();
		//目录名
		mDirName = "lk_"+TimerUtil.getCurrentTime();
		mRecordFileName = MyContants.getDir(mDirName);
	    mRecordFileName += "data.amr";
	    //中间画布
		mRelativeCenter = (RelativeLayout)findViewById(R.id.relative_center);

		app.lastTime = System.currentTimeMillis();
		
		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置风格为圆形进度条
		mProgressDialog.setTitle("提示");//设置标题
		mProgressDialog.setMessage("处理中，请稍后...");//设置信息
		mProgressDialog.setIndeterminate(false);//设置进度是否为不明确
		mProgressDialog.setCanceledOnTouchOutside(false);// 设置点击进度对话框外的区域对话框不消失
		
		//存放ImageModel
		mImgs = new ArrayList<ImageModel>();
		
		//初始化
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE); 		
		// addPage runs first so curPage is 0 and page 0's cache exists before the radio defaults
		// in intDraw can record style ops against it.
		addPage();
		intDraw();
		initMusicRecord();
		initDrawFun();
		this.startTimer();
		
		mSurfaceView = new MySfView(context);
		// Pencil mode turns each touch event into a stroke op; move mode hit-tests the images and
		// turns drags into frame ops. Returning true claims the gesture so the move and up events
		// keep arriving.
		mSurfaceView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// A down touch records a BEGIN segment whose two points are equal; the render
					// thread skips zero-length segments, so only the start point matters.
					if(!mIsMove){
						lastX = (int) event.getX();
						lastY = (int) event.getY();
						addUserOpPencil(MEnum.PENMOVE_TYPEN_BEGIN.getIndex(),lastX,lastY,lastX,lastY);
					}else{
						lastX = (int) event.getX();
						lastY = (int) event.getY();
						// The list is scanned from the end so the top-most image under the finger
						// wins. The loop breaks at the first hit.
						// The render thread rebuilds mImgs, so the test walks a copy taken under its lock.
						ArrayList<ImageModel> imgs;
						synchronized (DrawAy.this) {
							imgs = new ArrayList<ImageModel>(mImgs);
						}
						for(int i = imgs.size()-1; i >= 0; i--){
							ImageModel tmpImg = imgs.get(i);
							if(lastX >= tmpImg.getX() && lastX <= (tmpImg.getW() + tmpImg.getX()) && lastY >= tmpImg.getY() && lastY <= (tmpImg.getY() + tmpImg.getH())){
								mSelectImage = tmpImg;
								int middleX = tmpImg.getMiddleX();
								int middleY = tmpImg.getMiddleY();
								// Zones are tested in order, center first: within a quarter of the
								// width and height of the middle point means move. For a 200 by
								// 160 image that is a 100 by 80 box. Next comes the 50 px
								// top-right corner where the delete icon is drawn, then the
								// quadrant around the middle point picks the corner to resize.
								if(lastX > (middleX - tmpImg.getW()/4) && lastX < (tmpImg.getW()/4 + middleX) && lastY > (middleY - tmpImg.getH()/4) && lastY < (tmpImg.getH()/4 + middleY)){
									mSelectImageMoveType = 1;  
								}else if(lastX >= (tmpImg.getX() + tmpImg.getW() - 50) && lastY <= (tmpImg.getY() + 50)){
									mSelectImageMoveType = -1;  
								}else if(lastX < middleX && lastY < middleY){
									mSelectImageMoveType = 2;  
								}else if(lastX >= middleX && lastY < middleY){
									mSelectImageMoveType = 3;  
								}else if(lastX < middleX && lastY >= middleY){
									mSelectImageMoveType = 4;  
								}else{
									mSelectImageMoveType = 5;  
								}
								break;
							}
						}
					}
					break;
				// In pencil mode the END segment runs from the last recorded point to where the
				// finger lifted.
				case MotionEvent.ACTION_UP:
					if(!mIsMove){
						addUserOpPencil(MEnum.PENMOVE_TYPEN_END.getIndex(), lastX, lastY, (int) event.getX(),  (int) event.getY());
					}else{
						// Delete takes effect on release in the delete corner by recording a "d"
						// op; the render thread drops that tag on its next pass.
						if(mSelectImageMoveType == -1){
							addUserOpImage("d",mSelectImage.getName(), mSelectImage.getTag(), mSelectImage.getX(), mSelectImage.getY(), mSelectImage.getW(), mSelectImage.getH());
						}else if(mSelectImageMoveType == 0){
							mControlRadioGroup.check(R.id.pen_radio);
						}
						mSelectImage = null;
						mSelectImageMoveType = 0;
					}
					break;
				// lastX and lastY move on at the end of every move event, so each segment or delta
				// covers only the distance since the previous event.
				case MotionEvent.ACTION_MOVE:
					int nowX = (int) event.getX();
					int nowY = (int) event.getY();
					if(!mIsMove){
						addUserOpPencil(MEnum.PENMOVE_TYPEN_MOVE.getIndex(), lastX, lastY, nowX,  nowY);
					}else{
						if(mSelectImageMoveType != 0 && mSelectImage != null){
							int x = nowX - lastX;
							int y = nowY - lastY;
							// Corner resizes move the grabbed corner by the delta and keep the
							// opposite edges fixed. Example for type 5 with frame 100,100,200,160:
							// moving from 300,260 to 310,270 gives 100,100,210,170. Each guard
							// skips a move that would carry the finger past the opposite edges.
							if(mSelectImageMoveType == 1){
								mSelectImage.setFrame(mSelectImage.getX() + x, mSelectImage.getY() + y, mSelectImage.getW(), mSelectImage.getH());
							}else if(mSelectImageMoveType == 2){
								if(nowX < (mSelectImage.getX() + mSelectImage.getW()) && nowY < (mSelectImage.getY() + mSelectImage.getH())){
									mSelectImage.setFrame(mSelectImage.getX() + x, mSelectImage.getY() + y, mSelectImage.getW() - x, mSelectImage.getH() - y);
								}
							}else if(mSelectImageMoveType == 3){
								if(nowX > mSelectImage.getX() && nowY < (mSelectImage.getY() + mSelectImage.getH())){
									mSelectImage.setFrame(mSelectImage.getX(), mSelectImage.getY() + y, mSelectImage.getW() + x, mSelectImage.getH() - y);
								}
							}else if(mSelectImageMoveType == 4){
								if(nowX < (mSelectImage.getX() + mSelectImage.getW()) && nowY > mSelectImage.getY()){
									mSelectImage.setFrame(mSelectImage.getX() + x, mSelectImage.getY(), mSelectImage.getW() - x, mSelectImage.getH() + y);
								}
							}else if(mSelectImageMoveType == 5){
								if(nowX > mSelectImage.getX() && nowY > mSelectImage.getY()){
									mSelectImage.setFrame(mSelectImage.getX(), mSelectImage.getY(), mSelectImage.getW() + x, mSelectImage.getH() + y);
								}
							}
							// Every move or resize step is logged as an "m" op with the new frame,
							// so a replay reproduces the drag; the delete corner (-1) never moves
							// the image.
							if(mSelectImageMoveType > 0){
								addUserOpImage("m",mSelectImage.getName(), mSelectImage.getTag(), mSelectImage.getX(), mSelectImage.getY(), mSelectImage.getW(), mSelectImage.getH());
							}
						}
					}
					lastX = nowX;
					lastY = nowY;
					break;
				default:
					break;
				}
				return true;
			}
		});
		mRelativeCenter.addView(mSurfaceView);
		
	}

	/**
	 * Zero-pads the index to five digits: 42 gives "00042", and 10003 or higher is used as is.
	 * Since indices start at 10000, the tag normally equals the index.
	 */
	private String getImageTag(int index){
		String retName = "";
		if(index >= 10000){
			retName += index;
		}else if(index >= 1000){
			retName += "0"+index;
		}else if(index >= 100){
			retName += "00"+index;
		}else if(index >= 10){
			retName += "000"+index;
		}else{
			retName += "0000"+index;
		}
		Log.d("DrawLog","getImageTag = "+retName);
		return retName;
	}
	
	/**
	 * Builds the picture's file name from its tag, e.g. index 10003 gives pic_10003.png.
	 */
	private String getImageName(int index){
		String retName = "pic_";
		retName += getImageTag(index);
		retName += ".png";
		Log.d("DrawLog","getImageName = "+retName);
		return retName;
	}

	/**
	 * Downloads the URL into the lesson directory as the next picture file. Only on success does
	 * it record a "c" op with the default frame 20,20,(width-40)/2,height-40 (a 1280x720 surface
	 * gives 20,20,620,680) and switch to move mode. The bitmap is not cached here; the render
	 * thread reads the file and caches it on first draw.
	 */
	private void addImagePathToCanvas(String path){
		mImageIndex++;
		// the callback names the picture by the index taken here; another picture may be added meanwhile
		final int imageIndex = mImageIndex;
		String imageFilename = MyContants.getDir(mDirName)+getImageName(mImageIndex);
		ApiModel.getInstance().download(path, imageFilename, new RequestCallBack<File>() {
				@Override
				public void onFailure(HttpException exception, String message) {
					Toast.makeText(context, "请求异常" + message, Toast.LENGTH_SHORT).show();
				}
				@Override
				public void onSuccess(ResponseInfo<File> response) {
					addUserOpImage("c",getImageName(imageIndex), getImageTag(imageIndex),20,20,(screenWidth-40)/2,screenHeight-40);
					mControlRadioGroup.check(R.id.move_raido);
				}
		});
	}
	
	/**
	 * Decodes the chosen gallery file at full size and saves it as PNG under the next picture
	 * name. The counter moves only when decoding succeeds. The bitmap is cached before the "c" op
	 * is recorded, so the render thread finds it without reading the file back.
	 */
	private void addImageFileToCanvas(String path) {
		Bitmap bitmap = null; 
		try {
			FileInputStream fis = new FileInputStream(path);
			bitmap = BitmapFactory.decodeStream(fis);
			fis.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		if(bitmap == null){
			Toast.makeText(context, "图片数据异常", Toast.LENGTH_SHORT).show();
		}else{
			mImageIndex++;
			String imageFilename = MyContants.getDir(mDirName)+getImageName(mImageIndex);
			File imageFile = new File(imageFilename);
			if(!imageFile.exists()){
				try {
					imageFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			FileOutputStream outStream = null;
			try {
				outStream = new FileOutputStream(
						imageFile.getAbsolutePath());
				bitmap.compress(Bitmap.CompressFormat.PNG, 30, outStream); // 把位图输出到指定的文件中
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (outStream != null) {
					try {
						NameBitmapBean tmpNBB = new NameBitmapBean();
						tmpNBB.bitmap = bitmap;
						tmpNBB.name = getImageName(mImageIndex);
						synchronized (mNameBitmapList) {
							mNameBitmapList.add(tmpNBB);
						}
						outStream.flush();
						outStream.close();
						addUserOpImage("c",getImageName(mImageIndex), getImageTag(mImageIndex),20,20,(screenWidth-40)/2,screenHeight-40);
						mControlRadioGroup.check(R.id.move_raido);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * The camera path always resumes recording, whatever the result code, because the camera
	 * button paused it; start() still requires isStarted.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == MEnum.CAMERA.getIndex()){
			start();
		}
		if(resultCode == RESULT_OK){
			// The camera wrote its picture to the temp file named in the capture intent; it is
			// decoded, saved under the next picture name, cached and added as a "c" op like a
			// gallery image.
			if(requestCode == MEnum.CAMERA.getIndex()){
				mImageIndex++;
				String imageFilename = MyContants.getDir(mDirName)+getImageName(mImageIndex);
				File imageFile = new File(imageFilename);
				if(!imageFile.exists()){
					try {
						imageFile.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
				Bitmap bitmap = null;
				try {
					FileInputStream fis = new FileInputStream(MyContants.getTmpFilePath(""));
					bitmap = BitmapFactory.decodeStream(fis);
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				FileOutputStream outStream = null;
				try {
					outStream = new FileOutputStream(
							imageFile.getAbsolutePath());
					bitmap.compress(Bitmap.CompressFormat.PNG, 10, outStream); // 把位图输出到指定的文件中
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (outStream != null) {
						try {
							NameBitmapBean tmpNBB = new NameBitmapBean();
							tmpNBB.bitmap = bitmap;
							tmpNBB.name = getImageName(mImageIndex);
							synchronized (mNameBitmapList) {
								mNameBitmapList.add(tmpNBB);
							}
							outStream.flush();
							outStream.close();
							addUserOpImage("c",getImageName(mImageIndex), getImageTag(mImageIndex),20,20,(screenWidth-40)/2,screenHeight-40);
							mControlRadioGroup.check(R.id.move_raido);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}else if(requestCode == MEnum.PICTURE.getIndex()){
				Uri selectedImage = data.getData();
				String[] filePathColumns = { MediaStore.Images.Media.DATA };
				Cursor c = getContentResolver().query(selectedImage, filePathColumns, null, null, null);
				c.moveToFirst();
				int columnIndex = c.getColumnIndex(filePathColumns[0]);
				String picturePath = c.getString(columnIndex);
				c.close();
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = false;
				options.inSampleSize = 4;
				BitmapFactory.decodeFile(picturePath,options);
			}
		}
	}
	
	/**
	 * Without saving, the lesson directory is removed via FileHandlerUtil. If it still exists
	 * afterwards, its files one level deep and the directory itself are deleted. Clearing isRun
	 * ends the render loop before the activity finishes.
	 */
	private void myFinish(Boolean needSave){
		if(!needSave){
			FileHandlerUtil.rmdir(MyContants.getDir(mDirName));
			File tmpDir = new File(MyContants.getDir(mDirName));
			if(tmpDir.exists()){
				File[] tmpFiles = tmpDir.listFiles();
			    for (int i = 0; i < tmpFiles.length; i++) {
			    	tmpFiles[i].delete();
			    }
			    tmpDir.delete();
			}
		}
		isRun = false;
		finish();
		overridePendingTransition(R.anim.down_entry, R.anim.down_exit);
	}
	
	/**
	 * Color and width are wired before the pen group. Their default checks find no pencil or
	 * highlighter active and only mark the pen radio, because no pen listener is attached yet; the
	 * pencil style itself comes from surfaceCreated.
	 */
	private void intDraw(){
		initColorControl();
		initWidthControl();
		initPenControl();
	}
	
	/**
	 * 控制画笔类型
	 */
	private void initPenControl(){
		// A drawing tool records a style op only when it is not already active, so checking the
		// same tool again logs nothing. The move radio records no op at all: it only switches
		// flags and marks the page's images for a rebuild so the delete icons appear.
		mControlRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.pen_radio: //铅笔
					if(!mIsPencil){
						addUserOpChangeControl("pencil",mSize,mColor);
					}
					break;
				case R.id.ying_radio: //荧光笔
					if(!mIsHighlighter){
						addUserOpChangeControl("highlighter",mSize,mColor);
					}
					break;
				case R.id.eraser_radio: //橡皮擦
					if(!mIsErease){
						addUserOpChangeControl("erease",mSize,mColor);
					}
					break;
				case R.id.move_raido: //移动
					if(!mIsMove){
						mIsPencil = false;
						mIsHighlighter = false;
						mIsErease = false;
						mIsMove = true;
						mIsChanged = true;
					}
					mPageCacheList.get(curPage).imageResetFlag = true;
					break;
				default:
					break;
				}
			}
		});
		mControlRadioGroup.check(R.id.pen_radio);
	}
	/**
	 * 控制尺寸
	 */
	private void initWidthControl(){
		// A new size is logged at once for an active pencil or highlighter. In eraser or move mode
		// the pen is checked instead, and its listener logs a pencil style with the new size.
		mSizeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.line1_radio:
					mSize = 2;
					break;
				case R.id.line2_radio:
					mSize = 4;
					break;
				case R.id.line3_radio:
					mSize = 8;
					break;
				default:
					break;
				}
				if(mIsHighlighter){
					addUserOpChangeControl("highlighter",mSize,mColor);
				}else if(mIsPencil){
					addUserOpChangeControl("pencil",mSize,mColor);
				}else{
					mControlRadioGroup.check(R.id.pen_radio);
				}
			}
		});
		mSizeRadioGroup.check(R.id.line1_radio);
	}
	/**
	 * 控制颜色 
	 */
	private void initColorControl(){
		// Maps each color radio to its code 1 to 5 and then follows the same rule as the size
		// group; red, code 3, is the default.
		mColorRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.black_radio:
					mColor = 1;
					break;
				case R.id.zi_radio:
					mColor = 2;
					break;
				case R.id.red_radio:
					mColor = 3;
					break;
				case R.id.yellow_raido:
					mColor = 4;
					break;
				case R.id.blue_raido:
					mColor = 5;
					break;
				default:
					break;
				}
				if(mIsHighlighter){
					addUserOpChangeControl("highlighter",mSize,mColor);
				}else if(mIsPencil){
					addUserOpChangeControl("pencil",mSize,mColor);
				}else{
					mControlRadioGroup.check(R.id.pen_radio);
				}
			}
		});
		mColorRadioGroup.check(R.id.red_radio);
	}
	/**
	 * 初始化音频录制
	 */
	private void initMusicRecord(){
		// Called again on restart after the old recorder stops, so the next start records into a
		// fresh recorder at the same path.
		mRecorderUtil = new MediaRecorderUtil(MyContants.getDir(mDirName) + "data.amr");
	}
	/**
	 * 初始化拍照,选择图片
	 */
	private void initDrawFun(){
		// Recording is paused before leaving for the camera; onActivityResult resumes it.
		mImageButton = (Button)findViewById(R.id.image_button);
		mCameraButton = (Button)findViewById(R.id.camera_button);
		mRestartButton = (Button)findViewById(R.id.restart_button);
		mStartButton = (Button)findViewById(R.id.start_button);
		mSaveButton = (Button)findViewById(R.id.save_button);
		mUndoButton = (Button)findViewById(R.id.undo_button);
		mRedoButton = (Button)findViewById(R.id.redo_button);
		//照片弹出框
		mImageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showResourcePopup();
			}
		});
		//拍照
		mCameraButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				stop();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes the full picture to the temp file; onActivityResult reads it.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(MyContants.getTmpFilePath(""))));
				startActivityForResult(intent, MEnum.CAMERA.getIndex());
			}
		});
		//重新录制
		mRestartButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mChronograph.restart();
				mRecorderUtil.stop();
				initMusicRecord();
				mStartButton.setBackgroundResource(R.drawable.tools_btn_normal_71);
				synchronized (mNameBitmapList) {
					mNameBitmapList.clear();
				}
				for(int i = 10000; i <= mImageIndex; i++ ){
					File f = new File(MyContants.getDir(mDirName)+getImageName(i));
					if(f.exists()){
						f.delete();
					}
				}
				mImageIndex = 9999;
				mUserOpModel.reset();
				mPageLinearlayout.removeAllViews();
				mPageTextviewList.clear();
				totalPage = 0;
				curPage = -1;
				mPageCacheList.clear();
				addPage();
				addUserOpChangeControl("pencil", mSize, mColor);
				addUserOpChangePage(0, 0);
				mSizeRadioGroup.check(R.id.line1_radio);
				mColorRadioGroup.check(R.id.red_radio);
				mControlRadioGroup.check(R.id.pen_radio);
				mIsChanged = true;
				mLastPosition = 0;
				isStarted = false;
			}
		});
		//开始/暂停录制
		mStartButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mChronograph.isRun()){
					isStarted = false;
					stop();
				}else{
					isStarted = true;
					start();
				}
			}
		});

		
		//保存,进入完善资料页面
		mSaveButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mChronograph.getTime() == 0){
					Toast.makeText(context, "没有开始录课！", Toast.LENGTH_SHORT).show();
				}else{
					stop();
					if(mIsMove){
						mIsMove = false;
						mPageCacheList.get(curPage).imageResetFlag = true;
						mIsChanged = true;
					}
					showSavePopup();
				}
			}
		});
		//上一步
		mUndoButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Undo and redo are only logged, and they force a full replay of the page; the
				// render thread then draws whatever list getCurPageUserOpList returns.
				addUserOpUndo();
			}
		});
		//下一步
		mRedoButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				addUserOpRedo();
			}
		});
	}
	
	/**
	 * 停止录制
	 */
	private void stop(){
		// Only a running chronograph is paused, so repeated calls log a single "stop" playback op.
		if(mChronograph.isRun()){
			mChronograph.stop();
			mStartButton.setBackgroundResource(R.drawable.tools_btn_normal_71);
			mRecorderUtil.stop();
			adduserOpChangePlayback(false);
		}
	}

	/**
	 * 开始录制
	 */
	private void start(){
		// Resumes only when paused and the user has started recording; each resume logs a
		// "playing" playback op at the current time.
		if(!mChronograph.isRun() && isStarted){
			mChronograph.start();
			mStartButton.setBackgroundResource(R.drawable.tools_btn_after_71);
			mRecorderUtil.start();
			adduserOpChangePlayback(true);
			
		}
	}
	
	/**
	 *点击增加一页
	 */
	private void addPage(){
		// The add button is disabled while the page is built, to absorb double taps, and
		// re-enabled on both paths; at most 15 pages exist.
		mAddBtnTextview.setClickable(false);
		if(totalPage >= 15){
			Toast.makeText(context, "最多15页", Toast.LENGTH_SHORT).show();
			mAddBtnTextview.setClickable(true);
		}else{
			//缓存数据初始化
			PageCacheBean tmpPageCacheBean = new PageCacheBean();
			mPageCacheList.add(tmpPageCacheBean);
			// The page op is logged before curPage moves. With 2 pages and page 0 shown, it
			// records 0 to 2, then curPage becomes 2, totalPage 3, and the label reads 3/3. The
			// very first page logs no op.
			if(curPage >= 0){
				addUserOpChangePage(curPage,totalPage);
				mPageTextviewList.get(curPage).setBackgroundColor(getResources().getColor(R.color.page_uncheck));
				mPageTextviewList.get(curPage).setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_uncheck_border));
			}
			//设置页面参数
			curPage = totalPage;
			// Captures this button's page index; curPage changes later, but the click handler must
			// know which page it opens.
			final int pageTag = curPage;
			//页面数目自增
			totalPage++;
			//创建一个页面按钮
			TextView pageTextview = new TextView(context);
			pageTextview.setBackgroundColor(getResources().getColor(R.color.page_check));
			pageTextview.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_border));
			pageTextview.setText(String.valueOf(totalPage));
			pageTextview.setTextColor(Color.BLACK);
			pageTextview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
			pageTextview.setGravity(Gravity.CENTER);
			pageTextview.setWidth(DensityUtil.dip2px(context, 70));
			pageTextview.setHeight(DensityUtil.dip2px(context, 50));
			pageTextview.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(curPage != pageTag){
						mPageTextviewList.get(curPage).setBackgroundColor(getResources().getColor(R.color.page_uncheck));
						mPageTextviewList.get(curPage).setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_uncheck_border));
						v.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_border));
						// Like undo and redo, the page shown next is rebuilt from its first op.
						mPageCacheList.get(pageTag).imageResetFlag = true;
						mPageCacheList.get(pageTag).lineResetFlag = true;
						addUserOpChangePage(curPage, pageTag);
						curPage = pageTag;
						mAddBtnTextview.setText((curPage+1)+"/"+totalPage);
						// Style ops carry a page number, so the active tool is logged again on the
						// page just opened; its replay then starts with the right paint.
						if(mIsPencil){
							addUserOpChangeControl("pencil", mSize, mColor);
						}else if(mIsHighlighter){
							addUserOpChangeControl("highlighter", mSize, mColor);
						}else if(mIsErease){
							addUserOpChangeControl("erease", mSize, mColor);
						}
					}
				}
			});
			mPageTextviewList.add(pageTextview);
			mPageLinearlayout.addView(pageTextview);
			mAddBtnTextview.setText((curPage+1)+"/"+totalPage);
			// Same reason as on a page switch: the new page's op list gets the current tool style
			// first.
			if(mIsPencil){
				addUserOpChangeControl("pencil", mSize, mColor);
			}else if(mIsHighlighter){
				addUserOpChangeControl("highlighter", mSize, mColor);
			}else if(mIsErease){
				addUserOpChangeControl("erease", mSize, mColor);
			}
			mAddBtnTextview.setClickable(true);
		}
	}
	
	/**
	 * Exit discards the lesson directory; cancel leaves the session as is.
	 */
	private void showExitConfirmDialog(){
		new AlertDialog.Builder(this)
		.setTitle("提示")
		.setMessage("数据尚未保存，确定退出？")
		.setPositiveButton("退出", new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		    	myFinish(false);
		    }
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        // Do nothing.
		    }
		}).create().show();
	}
	
	/**
	 * Reads every external image, newest modification first, keeping only its path and modified
	 * time; type 1 marks entries from this query.
	 */
	private ArrayList<ImageInfoBean> getLocImage(){
		ArrayList<ImageInfoBean> ret = new ArrayList<ImageInfoBean>();
		String[] projection = { MediaStore.Images.Media._ID,
				MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
				MediaStore.Images.Media.DISPLAY_NAME,
				MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.DATE_MODIFIED};

		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, "", null, MediaStore.Images.Media.DATE_MODIFIED+" DESC");
        cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
        cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
        cursor.getColumnIndex(MediaStore.Images.Media._ID);
        cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
        int fileModefy = cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED);
        int pathColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        while (cursor.moveToNext()) {
			ImageInfoBean tmp = new ImageInfoBean();
			tmp.path = cursor.getString(pathColumn);
			tmp.mTime = cursor.getLong(fileModefy);
			tmp.type = 1;
			ret.add(tmp);
        }
        cursor.close();
		return ret;
	}
	
	/**
	 * Builds a fresh list and adapter on every call; the request fills them later. Each item shows
	 * the name and uses the url of the first entry in its "resource" array. A tap downloads that
	 * url to the canvas, resumes recording and closes the popup.
	 */
	private void updateResourceGrid(GridView grid,int subjectId,String searchStr){
		final ArrayList<StringNameBean> list = new ArrayList<StringNameBean>();
		final ImageNameAdapter adapter = new ImageNameAdapter(context,list);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				addImagePathToCanvas(list.get(position).str);
				start();
				mPopu.dismiss();
			}
		});
		ApiModel.getInstance().getSourceMaterial(0, 100, subjectId, searchStr, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String message) {
				Toast.makeText(context, "请求失败" + message, Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				try {
					JSONObject dataJo = new JSONObject(response.result);
					if (dataJo.getInt("error_code") == ApiModel.STATUS_OK) {
						JSONArray dataJa = dataJo.getJSONArray("data");
						list.clear();
						for (int i = 0; i < dataJa.length(); i++) {
							JSONObject tmpJo = dataJa.getJSONObject(i);
							StringNameBean tmpBean = new StringNameBean();
							tmpBean.name = tmpJo.getString("name");
							tmpBean.str = tmpJo.getJSONArray("resource").getJSONObject(0).getString("url");
							list.add(tmpBean);
						}
						adapter.refresh(list);
					}else{
						Toast.makeText(context, "返回失败" + dataJo.getString("error_msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Flattens each date's resources into one list, then groups consecutive entries with the same
	 * date string, so dates A,A,B,A give three groups [A,A],[B],[A]. An empty reply leaves no
	 * groups.
	 */
	private void getMyCourseware(final LinearLayout refreshLl){
		final ArrayList<CoursewareInfoBean> coursewareList = new ArrayList<CoursewareInfoBean>();
		final ArrayList<List<CoursewareInfoBean>> coursewareListArr = new ArrayList<List<CoursewareInfoBean>>();
		final ArrayList<String> timeList = new ArrayList<String>();
		coursewareListArr.add(new ArrayList<CoursewareInfoBean>());
		ApiModel.getInstance().getMyCourseware(UserInfoModel.getToken(), new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException exception, String message) {
				Toast.makeText(context, "网络异常" + message, Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				JSONObject resJo;
				try {
					resJo = new JSONObject(response.result);
					if (resJo.getInt("error_code") == ApiModel.STATUS_OK) {
						JSONArray dataJa = resJo.getJSONArray("data");
						coursewareList.clear();
						for(int i = 0; i < dataJa.length(); i++){
							JSONArray resourceJa = dataJa.getJSONObject(i).getJSONArray("resource");
							for(int j = 0; j < resourceJa.length(); j++){
								CoursewareInfoBean tmpCoursewareInfo = new CoursewareInfoBean();
								tmpCoursewareInfo.date = dataJa.getJSONObject(i).getInt("date");
								tmpCoursewareInfo.id = resourceJa.getJSONObject(j).getInt("id");
								tmpCoursewareInfo.type = resourceJa.getJSONObject(j).getInt("type");
								tmpCoursewareInfo.name = resourceJa.getJSONObject(j).getString("name");
								tmpCoursewareInfo.face = resourceJa.getJSONObject(j).getString("face");
								tmpCoursewareInfo.url = resourceJa.getJSONObject(j).getString("url");
								Log.d("DrawLog","tmpcoursewareinfo = "+tmpCoursewareInfo.toString());
								coursewareList.add(tmpCoursewareInfo);
							}
						}
						if(coursewareList.size() == 0){
							coursewareListArr.clear();
						}
						for(int i = 0; i < coursewareList.size(); i++){
							CoursewareInfoBean tmpCoursewareInfoBean = coursewareList.get(i);
							if(timeList.size() == 0){
								timeList.add(tmpCoursewareInfoBean.getDateStr());
								coursewareListArr.get(coursewareListArr.size()-1).add(tmpCoursewareInfoBean);
							}else if(timeList.get(timeList.size()-1).equals(tmpCoursewareInfoBean.getDateStr())){
								coursewareListArr.get(coursewareListArr.size()-1).add(tmpCoursewareInfoBean);
							}else{
								timeList.add(tmpCoursewareInfoBean.getDateStr());
								coursewareListArr.add(new ArrayList<CoursewareInfoBean>());
								coursewareListArr.get(coursewareListArr.size()-1).add(tmpCoursewareInfoBean);
							}
						}
						// the groups of an earlier reply go, so choosing the tab again shows them once
						refreshLl.removeAllViews();
						// One tab per date group shows a grid of cover faces. Tapping one opens a
						// strip of its pages: type 1 has a single page at its url, type 4 fetches
						// its page images, and any other type leaves the strip empty.
						for(int i = 0; i < coursewareListArr.size(); i++){
							View tmpV = LayoutInflater.from(context).inflate(R.layout.courseware_tab, null);
							refreshLl.addView(tmpV);
							TextView t = (TextView)tmpV.findViewById(R.id.title);
							GridView g = (GridView)tmpV.findViewById(R.id.grid);
							final LinearLayout imageLl = (LinearLayout)tmpV.findViewById(R.id.images_ll);
							imageLl.setVisibility(View.GONE);
							final HorizontalListView imageHlv = (HorizontalListView)tmpV.findViewById(R.id.images_hlv);
							final List<CoursewareInfoBean> copyCoursewareList = coursewareListArr.get(i);
							ArrayList<StringNameBean> copyImgList = new ArrayList<StringNameBean>();
							for(int j = 0; j < copyCoursewareList.size(); j++){
								StringNameBean tmpImg = new StringNameBean();
								tmpImg.name = copyCoursewareList.get(j).name;
								tmpImg.str = copyCoursewareList.get(j).face;
								copyImgList.add(tmpImg);
							}
							ImageNameAdapter adapter = new ImageNameAdapter(context,copyImgList);
							t.setText(timeList.get(i));
							g.setAdapter(adapter);
							g.setOnItemClickListener(new OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view,final int position, long id) {
									imageLl.setVisibility(View.VISIBLE);
									final ArrayList<StringNameBean> imgList = new ArrayList<StringNameBean>();
									final ImageNameAdapter imgAdapter = new ImageNameAdapter(context,imgList);
									imageHlv.setAdapter(imgAdapter);
									imageHlv.setOnItemClickListener(new OnItemClickListener() {
										@Override
										public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
											addImagePathToCanvas(imgList.get(position).str);
											start();
											mPopu.dismiss();
										}
									});
									if(copyCoursewareList.get(position).type == 1){
										imgList.clear();
										StringNameBean tmpBean = new StringNameBean();
										tmpBean.name = "第1页";
										tmpBean.str = copyCoursewareList.get(position).url;
										imgList.add(tmpBean);
										imgAdapter.refresh(imgList);
									}else if(copyCoursewareList.get(position).type == 4){
										imgList.clear();
										ApiModel.getInstance().getCoursewareImg(UserInfoModel.getToken(), copyCoursewareList.get(position).id, new RequestCallBack<String>() {
											@Override
											public void onFailure(HttpException exception, String message) {
												Toast.makeText(context, "网络异常" + message, Toast.LENGTH_SHORT).show();
											}
											@Override
											public void onSuccess(ResponseInfo<String> response) {
												JSONObject resJo;
												try {
													resJo = new JSONObject(response.result);
													if (resJo.getInt("error_code") == ApiModel.STATUS_OK) {
														JSONArray dataJa = resJo.getJSONArray("data");
														for(int i = 0; i < dataJa.length(); i++){
															StringNameBean tmpBean = new StringNameBean();
															tmpBean.name = "第"+(i+1)+"页";
															tmpBean.str = dataJa.getJSONObject(i).getString("url");
															imgList.add(tmpBean);
														}
														imgAdapter.refresh(imgList);
													}else{
														Toast.makeText(context, "请求异常" + resJo.getString("error_msg"), Toast.LENGTH_SHORT).show();
													}
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}
										});
									}
								}
							});
						}
					}else{
						Toast.makeText(context, "请求异常" + resJo.getString("error_msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Recording is paused while the 1000x600 popup is open; picking a picture or cancelling
	 * resumes it through start().
	 */
	private void showResourcePopup(){
		stop();
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.lay_source1, null);
		mPopu = new PopupWindow(layout, 1000, 600);
		mPopu.setFocusable(true);
		mPopu.setOutsideTouchable(false);
		mPopu.setAnimationStyle(R.style.AnimationFade);
		mPopu.showAtLocation(mSurfaceView, Gravity.CENTER, 0, 25);
		final ScrollView locScrollView = (ScrollView)layout.findViewById(R.id.loc_scroll);
		locScrollView.setVisibility(View.VISIBLE);
		LinearLayout locScrollLinear = (LinearLayout)layout.findViewById(R.id.scroll_linear);
		
		//滑动框图片初始化，按年月分组
		ArrayList<ImageInfoBean> locImageList = getLocImage();
		// Groups the newest-first gallery images by year and month, appending a label each time a
		// group closes. Months M1,M1,M2 give groups [p0,p1] and [p2]: the change at the last image
		// adds both labels M1 and M2. A single image makes one group with its own label, so labels
		// and groups always match in count.
		int lastYear = 0;
		int lastMonth = 0;
		ArrayList<List<String>> imgListArr = new ArrayList<List<String>>();
		ArrayList<String> timeList = new ArrayList<String>();
		imgListArr.add(new ArrayList<String>());
		if(locImageList.size() == 0){
			imgListArr.clear();
		}
		for(int i = 0; i < locImageList.size(); i++){
			if(i != (locImageList.size()-1) && locImageList.get(i).getYear() == lastYear && locImageList.get(i).getMonth() == lastMonth){
				imgListArr.get(imgListArr.size()-1).add(locImageList.get(i).path);
			}else if(i != 0 && (i != (locImageList.size()-1) || locImageList.get(i).getYear() != lastYear || locImageList.get(i).getMonth() != lastMonth)){
				imgListArr.add(new ArrayList<String>());
				timeList.add(locImageList.get(i-1).getYear()+"年"+locImageList.get(i-1).getMonth()+"月");
				if(i == (locImageList.size()-1)){
					timeList.add(locImageList.get(i).getYear()+"年"+locImageList.get(i).getMonth()+"月");
				}
				imgListArr.get(imgListArr.size()-1).add(locImageList.get(i).path);
				lastYear = locImageList.get(i).getYear();
				lastMonth = locImageList.get(i).getMonth();
			}else{
				imgListArr.get(imgListArr.size()-1).add(locImageList.get(i).path);
				if(i == (locImageList.size()-1)){
					timeList.add(locImageList.get(i).getYear()+"年"+locImageList.get(i).getMonth()+"月");
				}
				lastYear = locImageList.get(i).getYear();
				lastMonth = locImageList.get(i).getMonth();
			}
		}
		for(int i = 0; i < imgListArr.size(); i++){
			View tmpV = LayoutInflater.from(context).inflate(R.layout.lay_tab_image, null);
			locScrollLinear.addView(tmpV);
			TextView t = (TextView)tmpV.findViewById(R.id.title);
			GridView g = (GridView)tmpV.findViewById(R.id.grid);
			final List<String> copyImgList = imgListArr.get(i);
			TabImageAdapter adapter = new TabImageAdapter(context,copyImgList);
			t.setText(timeList.get(i));
			g.setAdapter(adapter);
			g.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					addImageFileToCanvas(copyImgList.get(position));
					start();
					mPopu.dismiss();
				}
			});
		}

		
		//网络资源初始化
		final RelativeLayout resourceRl = (RelativeLayout)layout.findViewById(R.id.resource_rl);
		resourceRl.setVisibility(View.GONE);
		mResourceMenuCheckId = 0;
		final EditText resourceSearchEt = (EditText)layout.findViewById(R.id.resource_search_edittext);
		ImageButton resourceSearchBtn = (ImageButton)layout.findViewById(R.id.resource_search_btn);
		final GridView resourceGrid = (GridView)layout.findViewById(R.id.resource_gridview);
		final SubjectInfoModel subjectModel  = new SubjectInfoModel(context);
		// Top-level subjects from the local SubjectInfoModel; the first is preselected, and its id
		// is the default filter for online resources.
		final ArrayList<IdNameBean> subjectList = subjectModel.getIdNameByPid(0);
		if(subjectList.size() > 0){
			subjectList.get(0).checked = true;
			mResourceMenuCheckId = subjectList.get(0).id;
		}
		final HorizontalListView resourceMenuHlv = (HorizontalListView)layout.findViewById(R.id.resource_menu_hlv);
		final PopupResourceMenuAdapter menuAdapter = new PopupResourceMenuAdapter(context,subjectList);
		resourceMenuHlv.setAdapter(menuAdapter);
		resourceMenuHlv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mResourceMenuCheckId = subjectList.get(position).id;
				for(int i = 0; i < subjectList.size(); i++){
					if(i == position){
						subjectList.get(i).checked = true;
					}else{
						subjectList.get(i).checked = false;
					}
				}
				menuAdapter.refresh(subjectList);
				updateResourceGrid(resourceGrid,mResourceMenuCheckId,resourceSearchEt.getText().toString());
			}
		});
		resourceSearchBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				updateResourceGrid(resourceGrid,mResourceMenuCheckId,resourceSearchEt.getText().toString());
			}
		});
		
		ScrollView coursewareScroll = (ScrollView)layout.findViewById(R.id.courseware_scroll);
		final LinearLayout coursewareScrollLinear = (LinearLayout)layout.findViewById(R.id.courseware_ll);
		coursewareScroll.setVisibility(View.GONE);
		
		RadioGroup group = (RadioGroup)layout.findViewById(R.id.radioGroup);
		// The three tabs share the popup body. The online and courseware tabs reload their content
		// each time they are chosen, and courseware needs a logged-in user.
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.loc_radio:
					locScrollView.setVisibility(View.VISIBLE);
					resourceRl.setVisibility(View.GONE);
					coursewareScroll.setVisibility(View.GONE);
					break;
				case R.id.res_radio:
					locScrollView.setVisibility(View.GONE);
					resourceRl.setVisibility(View.VISIBLE);
					coursewareScroll.setVisibility(View.GONE);
					updateResourceGrid(resourceGrid,mResourceMenuCheckId,resourceSearchEt.getText().toString());
					break;
				case R.id.courseware_radio:
					locScrollView.setVisibility(View.GONE);
					resourceRl.setVisibility(View.GONE);
					coursewareScroll.setVisibility(View.VISIBLE);
					if(UserInfoModel.isLogin()){
						getMyCourseware(coursewareScrollLinear);
					}else{
						Toast.makeText(context, "用户未登录", Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					break;
				}
			}
		});
		layout.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				start();
				mPopu.dismiss();
			}
		});
		// Selecting the local tab last makes the listener show the gallery view as the opening
		// tab.
		group.check(R.id.loc_radio);
	}

	/** 显示保存弹出框 */
	private void showSavePopup() {
		// Shows the cover snapshot and the current course fields. Grade, subject and type are then
		// replaced by the last values chosen in an earlier save, when those exist.
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.save, null);
		mPopu = new PopupWindow(layout, 500, 600);
		mPopu.setFocusable(true);
		mPopu.setOutsideTouchable(false);
		mPopu.setAnimationStyle(R.style.AnimationFade);
		mPopu.showAtLocation(mSurfaceView, Gravity.CENTER, 0, 25);
		final TextView backBtn = (TextView)layout.findViewById(R.id.back_btn);
		final TextView finishBtn = (TextView)layout.findViewById(R.id.finish_btn);
		RelativeLayout coverRl = (RelativeLayout)layout.findViewById(R.id.cover_rl);
		final ImageView coverContent = (ImageView)layout.findViewById(R.id.cover_content);
		RelativeLayout nameRl = (RelativeLayout)layout.findViewById(R.id.name_rl);
		RelativeLayout gradeRl = (RelativeLayout)layout.findViewById(R.id.grade_rl);
		RelativeLayout subjectRl = (RelativeLayout)layout.findViewById(R.id.subject_rl);
		RelativeLayout typeRl = (RelativeLayout)layout.findViewById(R.id.type_rl);
		RelativeLayout knowledgeRl = (RelativeLayout)layout.findViewById(R.id.knowledge_rl);
		RelativeLayout relateCourseRl = (RelativeLayout)layout.findViewById(R.id.relate_course_rl);
		RelativeLayout descRl = (RelativeLayout)layout.findViewById(R.id.desc_rl);
		final TextView nameContent = (TextView)layout.findViewById(R.id.name_content);
		final TextView gradeContent = (TextView)layout.findViewById(R.id.grade_content);
		final TextView subjectContent = (TextView)layout.findViewById(R.id.subject_content);
		final TextView typeContent = (TextView)layout.findViewById(R.id.type_content);
		final TextView knowledgeContent = (TextView)layout.findViewById(R.id.knowledge_content);
		final TextView relateCourseContent = (TextView)layout.findViewById(R.id.relate_course_content);
		final TextView descContent = (TextView)layout.findViewById(R.id.desc_content);
		
		//设置内容
		coverContent.setImageBitmap(mCoverImg);
		nameContent.setText(mCourseInfoBean.name);
		gradeContent.setText(mCourseInfoBean.getGradeDesc(context));
		subjectContent.setText(mCourseInfoBean.getSubjectDesc(context));
		typeContent.setText(mCourseInfoBean.getTypeDesc(context));
		knowledgeContent.setText(mCourseInfoBean.getKnowledgeDesc());
		relateCourseContent.setText(mCourseInfoBean.getRelateCourseDesc());
		descContent.setText(mCourseInfoBean.desc);
		
		if(UserInfoModel.getLastCourseGradeId() > 0){
			mCourseInfoBean.grade = UserInfoModel.getLastCourseGradeId();
			gradeContent.setText(UserInfoModel.getLastCourseGradeName());
		}
		
		if(UserInfoModel.getLastCourseSubjectId() > 0){
			mCourseInfoBean.subject = UserInfoModel.getLastCourseSubjectId();
			subjectContent.setText(UserInfoModel.getLastCourseSubjectName());
		}
		
		if(UserInfoModel.getLastCourseTypeId() > 0){
			mCourseInfoBean.type = UserInfoModel.getLastCourseTypeId();
			typeContent.setText(UserInfoModel.getLastCourseTypeName());
		}
		
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopu.dismiss();
			}
		});
		finishBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Name, grade, subject and type must all be set; a zero id means not chosen.
				if(mCourseInfoBean.name.length() == 0){
					Toast.makeText(context, "请输入"+getResources().getString(R.string.popup_course_name), Toast.LENGTH_SHORT).show();
				}else if(mCourseInfoBean.grade == 0){
					Toast.makeText(context, "请选择"+getResources().getString(R.string.popup_course_grade), Toast.LENGTH_SHORT).show();
				}else if(mCourseInfoBean.subject == 0){
					Toast.makeText(context, "请选择"+getResources().getString(R.string.popup_course_subject), Toast.LENGTH_SHORT).show();
				}else if(mCourseInfoBean.type == 0){
					Toast.makeText(context, "请选择"+getResources().getString(R.string.popup_course_type), Toast.LENGTH_SHORT).show();
				}else{
					backBtn.setClickable(false);
					finishBtn.setClickable(false);
					mProgressDialog.show();
					
					// cover.png is written only when it does not exist yet, so a second attempt
					// keeps the first cover.
					File f = new File(MyContants.getDir(mDirName)+"cover.png");
					if(!f.exists()){
						try {
							f.createNewFile();
							FileOutputStream fos = new FileOutputStream(f);
							mCoverImg.compress(Bitmap.CompressFormat.PNG, 100, fos);
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// Order matters: audio, op log and cover are on disk before the directory is
					// listed, so the archive holds them together with the picture files. A
					// successful zip keeps the directory; a failed one deletes it.
					mRecorderUtil.save();
					mUserOpModel.saveJsonToFile(MyContants.getDir(mDirName)+"data.eg");
					mCourseInfoModel = new CourseInfoModel(context);
					mCourseInfoModel.addCourse(mDirName, mCourseInfoBean.name, MyContants.getDir(mDirName)+"cover.png", mCourseInfoBean.grade+"", mCourseInfoBean.subject+"", mCourseInfoBean.type+""
							, mCourseInfoBean.getKnowledgeJson()
							, mCourseInfoBean.getRelateCourseJson()
							, mCourseInfoBean.desc);
					
					mCourseInfoBean.unique = mDirName;
					File origFilePath = new File(MyContants.getDir(mDirName));
					File[] origFiles = origFilePath.listFiles();
					File zipFile = new File(mCourseInfoBean.getZipPath());
					if(!zipFile.exists()){
						try {
							zipFile.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					try {
						//打包
						ZipUtil.zipFiles(origFiles,zipFile);
						mProgressDialog.dismiss();
						myFinish(true);
					} catch (IOException e) {
						mProgressDialog.dismiss();
						myFinish(false);
						e.printStackTrace();
					}
				}
			}
		});
		//点击阻断
		coverRl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				return;
			}
		});
		nameRl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showInputTextPopup(getResources().getString(R.string.popup_course_name),nameContent,false);
			}
		});
		gradeRl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pre-checks the grade that was last used so the single-choice list opens on it.
				ArrayList<GradeInfoBean> gradeList = (new GradeInfoModel(context)).getGradeByStageid(0);
				ArrayList<IdNameBean> list = new ArrayList<IdNameBean>();
				for(int i = 0; i < gradeList.size(); i++){
					IdNameBean tmp = new IdNameBean();
					tmp.id = gradeList.get(i).id;
					tmp.name = gradeList.get(i).name;
					if(tmp.id == UserInfoModel.getLastCourseGradeId()){
						tmp.checked = true;
					}
					list.add(tmp);
				}
				showPickPopup(getResources().getString(R.string.popup_course_grade),gradeContent,list);
			}
		});
		
		subjectRl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<IdNameBean> list =  (new SubjectInfoModel(context)).getIdNameByPid(0);
				for(int i = 0; i < list.size(); i++){
					if(list.get(i).id == UserInfoModel.getLastCourseSubjectId()){
						list.get(i).checked = true;
					}
				}
				showPickPopup(getResources().getString(R.string.popup_course_subject),subjectContent,list);
			}
		});
		
		typeRl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				WeikeTypeModel model = new WeikeTypeModel(context);
				ArrayList<IdNameBean> list = model.getAllWeikeType();
				for(int i = 0; i < list.size(); i++){
					if(list.get(i).id == UserInfoModel.getLastCourseTypeId()){
						list.get(i).checked = true;
					}
				}
				showPickPopup(getResources().getString(R.string.popup_course_type),typeContent,list);
			}
		});
		
		knowledgeRl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showSearchPickPopup(getResources().getString(R.string.popup_course_knowledge),knowledgeContent,3);
			}
		});
		
		relateCourseRl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showSearchPickPopup(getResources().getString(R.string.popup_course_relate),relateCourseContent,1);
			}
		});
		
		descRl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showInputTextPopup(getResources().getString(R.string.popup_course_desc),descContent,false);
			}
		});
	}
	/**
	 * 显示搜索选择弹出框
	 */
	private void showSearchPickPopup(final String title,final TextView refreshTv,final int pickCount){
		// Each non-empty text change sends a suggestion request filtered by the course subject,
		// and every reply replaces the list. The title string picks knowledge or related-course
		// suggestions; pickCount is 3 for knowledge and 1 for related courses.
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.popup_input_check_list, null);
		final PopupWindow tmpPopu = new PopupWindow(layout,500,600);
		tmpPopu.setFocusable(true);
		tmpPopu.setOutsideTouchable(false);
		tmpPopu.setAnimationStyle(R.style.AnimationLeft);
		tmpPopu.showAtLocation(mSurfaceView, Gravity.CENTER, 0, 25);
		tmpPopu.update();
		TextView titleTv = (TextView)layout.findViewById(R.id.title_tv);
		final TextView backBtn = (TextView)layout.findViewById(R.id.back_btn);
		final TextView finishBtn = (TextView)layout.findViewById(R.id.finish_btn);
		final EditText searchEt = (EditText)layout.findViewById(R.id.suggest_edittext);
		final ListView itemLv = (ListView)layout.findViewById(R.id.radio_listview);
		final ArrayList<IdNameBean> list = new ArrayList<IdNameBean>();
		final IdNameAdapter adapter = new IdNameAdapter(context,list);
		itemLv.setAdapter(adapter);
		
		
		RequestCallBack<String> reqCallBack = new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String message) {
				Toast.makeText(context, "请求异常" + message, Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				JSONObject resJo;
				try {
					resJo = new JSONObject(response.result);
					if (resJo.getInt("error_code") == ApiModel.STATUS_OK) {
						JSONArray dataJa = resJo.getJSONArray("data");
						list.clear();
						for(int i = 0; i < dataJa.length(); i++){
							JSONObject tmpJo = dataJa.getJSONObject(i);
							IdNameBean tmpBean = new IdNameBean();
							tmpBean.id = tmpJo.getInt("id");
							tmpBean.name = tmpJo.getString("name");
							list.add(tmpBean);
						}
						adapter.refresh(list);
					}else{
						Toast.makeText(context, "返回异常" + resJo.getString("error_msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		searchEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				String kw = searchEt.getText().toString();
				if (kw.length() > 0) {
					if(title.equals(getResources().getString(R.string.popup_course_knowledge))){
						ApiModel.getInstance().getKnowledgeSuggest(kw, 0, mCourseInfoBean.subject, reqCallBack);
					}else if(title.equals(getResources().getString(R.string.popup_course_relate))){
						ApiModel.getInstance().getDirectorySuggest(kw, 0, mCourseInfoBean.subject, reqCallBack);
					}
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
	
			}
			@Override
			public void afterTextChanged(Editable s) {
	
			}
		});
		itemLv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				list.get(position).checked = !list.get(position).checked;
				adapter.refresh(list);

			}
		});
		titleTv.setText(title);
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				KeyBoardUtil.hideKeyBoard(context, searchEt);
				tmpPopu.dismiss();
			}
		});
		finishBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Between 1 and pickCount items must be checked. The unchecked ones are then
				// removed, and this same list object becomes the course's knowledge or
				// related-course list.
				int userPickCount = 0;
				for(int i = 0; i < list.size(); i++){
					if(list.get(i).checked){
						userPickCount++;
					}
				}
				if(userPickCount > 0){
					if(userPickCount <= pickCount){
						// only the picked suggestions are kept
						for(int i = list.size() - 1; i >= 0; i--){
							if(!list.get(i).checked){
								list.remove(i);
							}
						}
						if(title.equals(getResources().getString(R.string.popup_course_knowledge))){
							mCourseInfoBean.knowledge = list;
							refreshTv.setText(mCourseInfoBean.getKnowledgeDesc());
						}else if(title.equals(getResources().getString(R.string.popup_course_relate))){
							mCourseInfoBean.relateCourse = list;
							refreshTv.setText(mCourseInfoBean.getRelateCourseDesc());
						}
						KeyBoardUtil.hideKeyBoard(context, searchEt);
						tmpPopu.dismiss();
					}else{
						Toast.makeText(context, "选择数不得超过 "+pickCount+" 个", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(context, "选择为空", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	/**
	 * 弹出框选择
	 */
	private void showPickPopup(final String title,final TextView refreshTv,final ArrayList<IdNameBean> list){
		// Single choice: a tap checks one item and unchecks the rest. Finish applies the first
		// checked item to the field the title names and remembers it in UserInfoModel for the next
		// save.
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.popup_check_list, null);
		final PopupWindow tmpPopu = new PopupWindow(layout,500,600);
		tmpPopu.setFocusable(true);
		tmpPopu.setOutsideTouchable(false);
		tmpPopu.setAnimationStyle(R.style.AnimationLeft);
		tmpPopu.showAtLocation(mSurfaceView, Gravity.CENTER, 0, 25);
		tmpPopu.update();
		TextView titleTv = (TextView)layout.findViewById(R.id.title_tv);
		final TextView backBtn = (TextView)layout.findViewById(R.id.back_btn);
		final TextView finishBtn = (TextView)layout.findViewById(R.id.finish_btn);
		ListView itemLv = (ListView)layout.findViewById(R.id.radio_listview);
		final IdNameAdapter adapter = new IdNameAdapter(context,list);
		itemLv.setAdapter(adapter);
		itemLv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				for(int i = 0; i < list.size(); i++){
					if(i == position){
						list.get(i).checked = true;
					}else{
						list.get(i).checked = false;
					}
				}
				adapter.refresh(list);
			}
		});
		titleTv.setText(title);
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tmpPopu.dismiss();
			}
		});
		finishBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Boolean isOk = false;
				for(int i = 0; i < list.size(); i++){
					if(list.get(i).checked){
						refreshTv.setText(list.get(i).name);
						if(title.equals(getResources().getString(R.string.popup_course_grade))){
							mCourseInfoBean.grade = list.get(i).id;
							UserInfoModel.setLastCourseGradeId(list.get(i).id);
							UserInfoModel.setLastCourseGradeName(list.get(i).name);
						}else if(title.equals(getResources().getString(R.string.popup_course_subject))){
							mCourseInfoBean.subject = list.get(i).id;
							UserInfoModel.setLastCourseSubjectId(list.get(i).id);
							UserInfoModel.setLastCourseSubjectName(list.get(i).name);
						}else if(title.equals(getResources().getString(R.string.popup_course_type))){
							mCourseInfoBean.type = list.get(i).id;
							UserInfoModel.setLastCourseTypeId(list.get(i).id);
							UserInfoModel.setLastCourseTypeName(list.get(i).name);
						}
						isOk = true;
						break;
					}
				}
				if(isOk){
					tmpPopu.dismiss();
				}else{
					Toast.makeText(context, "选择为空", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	/**
	 * 弹出框输入
	 */
	private void showInputTextPopup(final String title,final TextView refreshTv,final Boolean isSingleLine){
		// Empty input is refused. The title string decides whether the text becomes the course
		// name or the description.
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.popup_input_text, null);
		final PopupWindow tmpPopu = new PopupWindow(layout,500,600);
		tmpPopu.setFocusable(true);
		tmpPopu.setOutsideTouchable(false);
		tmpPopu.setAnimationStyle(R.style.AnimationLeft);
		tmpPopu.showAtLocation(mSurfaceView, Gravity.CENTER, 0, 25);
		tmpPopu.update();
		TextView titleTv = (TextView)layout.findViewById(R.id.title_tv);
		TextView backBtn = (TextView)layout.findViewById(R.id.back_btn);
		TextView finishBtn = (TextView)layout.findViewById(R.id.finish_btn);
		final EditText textEv = (EditText)layout.findViewById(R.id.input_edittext);
		titleTv.setText(title);
		if(isSingleLine){
			textEv.setSingleLine();
		}
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				KeyBoardUtil.hideKeyBoard(context, textEv);
				tmpPopu.dismiss();
			}
		});
		finishBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				KeyBoardUtil.hideKeyBoard(context, textEv);
				String content = textEv.getText().toString();
				if(content.length() == 0){
					Toast.makeText(context, "请输入内容", Toast.LENGTH_SHORT).show();
				}else{
					refreshTv.setText(content);
					if(title.equals(getResources().getString(R.string.popup_course_name))){
						mCourseInfoBean.name = content;
					}else if(title.equals(getResources().getString(R.string.popup_course_desc))){
						mCourseInfoBean.desc = content;
					}
					tmpPopu.dismiss();
				}
			}
		});
	}
	
	/**
	 * Back asks for confirmation only once some time has been recorded; otherwise it leaves and
	 * deletes the directory at once.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(mChronograph.getTime() > 0){
				showExitConfirmDialog();
			}else{
				myFinish(false);
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	/**
	 * Ends the time-label timer, stops the render loop and closes popu if one was created.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// the time label's timer and the render thread end with the activity
		stopTimer();
		isRun = false;
		if(popu != null){
			popu.disPop();
		}
	}

	/**
	 * 返回事件
	 */
	public void backClick(View v){
		// Same exit rule as the back key.
		if(mChronograph.getTime() > 0){
			showExitConfirmDialog();
		}else{
			myFinish(false);
		}
	}
	/**
	 * 记录开始暂停的时间点和状态
	 */
	public void adduserOpChangePlayback(Boolean isPlaying){
		// Marks where the recording paused or resumed, with page and time, so a replay can line up
		// with the audio.
		UserOpBean tmpUserOpBean = new UserOpBean();
		tmpUserOpBean.tp = "playback";
		tmpUserOpBean.p = ""+curPage;
		tmpUserOpBean.t = ""+mChronograph.getTime();
		if(isPlaying){
			tmpUserOpBean.state = "playing";
		}else{
			tmpUserOpBean.state = "stop";
		}
		mUserOpModel.add(tmpUserOpBean);
	}
	
	/**
	 * 记录画笔修改
	 */
	public void addUserOpChangeControl(String type,int size,int color){
		// Any tool choice leaves move mode and marks the page's images for a rebuild, dropping the
		// delete icons. The pencil stores size and color at alpha 1.0, the highlighter at 0.3, and
		// the eraser color 0 and width 20 whatever was chosen.
		UserOpBean tmpUserOpBean = new UserOpBean();
		tmpUserOpBean.tp = "style";
		tmpUserOpBean.p = ""+curPage;
		tmpUserOpBean.t = ""+mChronograph.getTime();
		tmpUserOpBean.bg_x = ""+screenWidth;
		tmpUserOpBean.bg_y = ""+screenHeight;
		mIsPencil = false;
		mIsHighlighter = false;
		mIsErease = false;
		if(mIsMove){
			mIsMove = false;
			mPageCacheList.get(curPage).imageResetFlag = true;
		}
		if(type.equals("pencil")){
			mIsPencil = true;
			tmpUserOpBean.c = ""+color;
			tmpUserOpBean.w = ""+size;
			tmpUserOpBean.alpha = "1.0";
		}else if(type.equals("highlighter")){
			mIsHighlighter = true;
			tmpUserOpBean.c = ""+color;
			tmpUserOpBean.w = ""+size;
			tmpUserOpBean.alpha = "0.3";
		}else if(type.equals("erease")){
			mIsErease = true;
			tmpUserOpBean.c = "0";
			tmpUserOpBean.w = "20";
			tmpUserOpBean.alpha = "1.0";
		}
		mUserOpModel.add(tmpUserOpBean);
		mIsChanged = true;
	}
	
	/**
	 * 记录页号变化
	 */
	public void addUserOpChangePage(int from,int to){
		// p is set to the destination page, so the op belongs to the page being opened.
		UserOpBean tmpUserOpBean = new UserOpBean();
		tmpUserOpBean.tp = "p";
		tmpUserOpBean.p = ""+to;
		tmpUserOpBean.t = ""+mChronograph.getTime();
		tmpUserOpBean.from = ""+from;
		tmpUserOpBean.to = ""+to;
		mUserOpModel.add(tmpUserOpBean);
		mIsChanged = true;
	}
	
	/**
	 * 记录回退
	 */
	public void addUserOpUndo(){
		// Both reset flags make the next pass rebuild this page's images and lines from its first
		// op.
		UserOpBean tmpUserOpBean = new UserOpBean();
		tmpUserOpBean.tp = "undo";
		tmpUserOpBean.p = ""+curPage;
		tmpUserOpBean.t = ""+mChronograph.getTime();
		mUserOpModel.add(tmpUserOpBean);
		mIsChanged = true;
		mPageCacheList.get(curPage).imageResetFlag = true;
		mPageCacheList.get(curPage).lineResetFlag = true;
	}
	
	/**
	 * 记录重做
	 */
	public void addUserOpRedo(){
		UserOpBean tmpUserOpBean = new UserOpBean();
		tmpUserOpBean.tp = "redo";
		tmpUserOpBean.p = ""+curPage;
		tmpUserOpBean.t = ""+mChronograph.getTime();
		mUserOpModel.add(tmpUserOpBean);
		mIsChanged = true;
		mPageCacheList.get(curPage).imageResetFlag = true;
		mPageCacheList.get(curPage).lineResetFlag = true;
	}
	
	/**
	 * 记录画笔线条
	 */
	public void addUserOpPencil(int type,int pointX,int pointY,int point2X,int point2Y){
		// type is the BEGIN, MOVE or END index; point is the segment start and point2 its end.
		UserOpBean tmpUserOpBean = new UserOpBean();
		tmpUserOpBean.tp = "s";
		tmpUserOpBean.p = ""+curPage;
		tmpUserOpBean.t = ""+mChronograph.getTime();
		tmpUserOpBean.type=""+type;
		tmpUserOpBean.point=tmpUserOpBean.makePoint(pointX,pointY);
		tmpUserOpBean.point2=tmpUserOpBean.makePoint(point2X,point2Y);
		mUserOpModel.add(tmpUserOpBean);
		mIsChanged = true;
	}
	
	/**
	 * 记录图片
	 * @param itp  需要画图的类型， c 为首次选择图片重绘场景，m 为拖拽图片重绘场景，d 为删除图片操作场景
	 */
	public void addUserOpImage(String itp,String name,String tag,int pointX,int pointY,int width,int height){
		// frame nests two makePoint pairs, origin then size; tag is the five-digit picture id that
		// "m" and "d" ops use to find their image.
		UserOpBean tmpUserOpBean = new UserOpBean();
		tmpUserOpBean.tp = "i";
		tmpUserOpBean.p = ""+curPage;
		tmpUserOpBean.t = ""+mChronograph.getTime();
		//图片唯一标识
		tmpUserOpBean.tag = tag;
		tmpUserOpBean.name = name;
		tmpUserOpBean.itp = itp;
		//图片位置
		tmpUserOpBean.frame = tmpUserOpBean.makePoint(tmpUserOpBean.makePoint(pointX,pointY),tmpUserOpBean.makePoint(width,height)); 
		mUserOpModel.add(tmpUserOpBean);
		mIsChanged = true;
	}
	
	/**
	 * holder is taken in the field initializer, which runs before the constructor body, so
	 * addCallback finds it set.
	 */
	class MySfView extends SurfaceView implements SurfaceHolder.Callback{
		
		SurfaceHolder holder = getHolder();
		public MySfView(Context context) {
			super(context);
			holder.addCallback(this); 
		}

		/**
		 * Zeroing the draw position makes the next pass walk the page's ops from the start.
		 */
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,int height) {
			mIsChanged = true;
			mLastPosition = 0;
		}

		/**
		 * Only the first creation logs the opening pencil style and page 0 ops and starts the
		 * render thread; later recreations find isRun already true and reuse the running thread.
		 */
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			screenHeight = mSurfaceView.getHeight();
			screenWidth = mSurfaceView.getWidth();
			if(!isRun){
				addUserOpChangeControl("pencil", mSize, mColor);
				addUserOpChangePage(0, 0);
				isRun = true;
				mIsChanged = true;
				mLastPosition = 0;
				// The render thread runs until isRun is cleared in myFinish or onDestroy.
				new Thread(new MyThread()).start();
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder arg0) {
			
		}

		/**
		 * Polls about every 10 ms. It draws only when something changed or the page has ops past
		 * mLastPosition, replaying into cached layers instead of redrawing every frame.
		 */
		class MyThread extends Thread{
			@Override
			public void run() {
				while (isRun) {
					ArrayList<UserOpBean> userOpListTmp = mUserOpModel.getCurPageUserOpList();
					if(mIsChanged || mLastPosition < userOpListTmp.size()){
						try {
							mSurfaceViewCanvas = holder.lockCanvas();  
							if(mSurfaceViewCanvas != null){ 
								if(mCoverImg == null){
									mCoverImg = Bitmap.createBitmap(mRelativeCenter.getWidth(),mRelativeCenter.getHeight() , Bitmap.Config.ARGB_4444);   
								}
								Canvas coverCanvas = new Canvas(mCoverImg);
								Canvas imgCanvas = null;
								Canvas imgLine = null;
								Paint imgPaint = new Paint();
								imgPaint.setStyle(Paint.Style.STROKE);
								imgPaint.setAlpha(0xff);
								// In move mode the image layer is rebuilt on every pass, so a
								// drag's newest frame and the delete icons always show.
								if(mIsMove){
									mPageCacheList.get(curPage).imageResetFlag = true;
								}
								// A rebuilt image layer starts filled with the eraser color; the
								// line layer starts transparent so the images show through it.
								if(mPageCacheList.get(curPage).imageResetFlag || mPageCacheList.get(curPage).imageBitmap == null){
									mPageCacheList.get(curPage).imageBitmap = Bitmap.createBitmap(mRelativeCenter.getWidth(), mRelativeCenter.getHeight(), Bitmap.Config.ARGB_4444);
									imgCanvas = new Canvas(mPageCacheList.get(curPage).imageBitmap);
									imgCanvas.drawColor(getResources().getColor(R.color.eraser));
								}else{
									imgCanvas = new Canvas(mPageCacheList.get(curPage).imageBitmap);
								}
								if(mPageCacheList.get(curPage).lineResetFlag || mPageCacheList.get(curPage).lineBitmap == null){
									mPageCacheList.get(curPage).lineBitmap = Bitmap.createBitmap(mRelativeCenter.getWidth(), mRelativeCenter.getHeight(), Bitmap.Config.ARGB_4444);
									imgLine = new Canvas(mPageCacheList.get(curPage).lineBitmap);
									imgLine.drawColor(Color.TRANSPARENT);
								}else{
									imgLine = new Canvas(mPageCacheList.get(curPage).lineBitmap);
								}
								ArrayList<ImageModel> imgs = new ArrayList<ImageModel>();
								// The touch hit test reads mImgs on the UI thread, so the list is cleared and
								// replaced while the activity is locked; the test never sees it half rebuilt.
								synchronized (DrawAy.this) {
									mImgs.clear();
									int startPosition = 0;
									// The image list is replayed from op 0 after a reset,
									// otherwise only from ops not yet drawn. "c" adds an image.
									// "m" sets the new frame and moves the image to the end of the
									// list, so it is drawn last and on top. "d" removes every
									// image with that tag.
									if(!mPageCacheList.get(curPage).imageResetFlag){
										startPosition = mLastPosition;
									}
									for(int i = startPosition; i < userOpListTmp.size(); i++){
										UserOpBean userOpTmp = userOpListTmp.get(i);
										if (userOpTmp.tp.equals("i")) {
											if(userOpTmp.itp.equals("c")){
												ImageModel im = new ImageModel();
												im.setFrame(userOpTmp.frame);
												im.setTag(userOpTmp.tag);
												im.setName(userOpTmp.name);
												imgs.add(im);
											}else if(userOpTmp.itp.equals("m")){
												for(int j = 0;j < imgs.size(); j++){
													if(imgs.get(j).getTag().equals(userOpTmp.tag)){
														imgs.get(j).setFrame(userOpTmp.frame);
														imgs.add(imgs.get(j));
														imgs.remove(j);
													}
												}
											}else if(userOpTmp.itp.equals("d")){
												for(int j = 0;j < imgs.size(); j++){
													if(imgs.get(j).getTag().equals(userOpTmp.tag)){
														imgs.remove(j);
													}
												}
											}
										}
									}
									mImgs = imgs;
								}
								// Each image is scaled from the cached bitmap to its frame size.
								// On a miss the file is decoded from the lesson directory and
								// cached for later passes. The delete icon goes 50 px in from the
								// top-right corner, matching the touch zone.
								if(imgs.size() > 0){
									Bitmap deleteImg = BitmapFactory.decodeResource(getResources(), R.drawable.delete_img);
									for(int k = 0; k < imgs.size(); k++){
										Bitmap imgBitmap = null;
										// The UI thread adds to and clears mNameBitmapList, so it is read and
										// changed only while it is locked.
										synchronized (mNameBitmapList) {
											for(int l = 0; l < mNameBitmapList.size(); l++){
												if(mNameBitmapList.get(l).name.equals(imgs.get(k).getName())){
													Bitmap tmpB = mNameBitmapList.get(l).bitmap;
													Matrix matrix = new Matrix();
													matrix.postScale(((float)imgs.get(k).getW())/((float)tmpB.getWidth()), ((float)imgs.get(k).getH())/((float)tmpB.getHeight()));
													imgBitmap = Bitmap.createBitmap(tmpB, 0, 0, tmpB.getWidth(), tmpB.getHeight(), matrix, true);
													break;
												}
											}
										}
										if(imgBitmap == null){
											FileInputStream fin = null;
											Bitmap tmpB = null;
											try {
												fin = new FileInputStream(MyContants.getDir(mDirName)+imgs.get(k).getName());
												tmpB = BitmapFactory.decodeStream(fin);
												fin.close();
												NameBitmapBean tmpNBB = new NameBitmapBean();
												tmpNBB.name = imgs.get(k).getName();
												tmpNBB.bitmap = tmpB;
												synchronized (mNameBitmapList) {
													mNameBitmapList.add(tmpNBB);
												}
												Matrix matrix = new Matrix();
												matrix.postScale(((float)imgs.get(k).getW())/((float)tmpB.getWidth()), ((float)imgs.get(k).getH())/((float)tmpB.getHeight()));
												imgBitmap = Bitmap.createBitmap(tmpB, 0, 0, tmpB.getWidth(), tmpB.getHeight(), matrix, true);
											} catch (IllegalArgumentException e) {
												// the stream is read; the picture decoded from it is drawn unscaled
												imgBitmap = Bitmap.createBitmap(tmpB, 0, 0, tmpB.getWidth(), tmpB.getHeight());
												
											}catch (IOException e) {
												e.printStackTrace();
											}
										}
										if(imgBitmap != null){
											imgCanvas.drawBitmap(imgBitmap, imgs.get(k).getX(), imgs.get(k).getY(), imgPaint);
											if(mIsMove){
												imgCanvas.drawBitmap(deleteImg, imgs.get(k).getW() + imgs.get(k).getX() - 50, imgs.get(k).getY(), imgPaint);
											}
										}
									}
								}
								mPageCacheList.get(curPage).imageResetFlag = false;
								//画线
								int i = 0;
								// Style ops reset the paint. Each run of consecutive "s" ops forms
								// one path. A segment with distinct ends adds two quadratic curves
								// through its midpoint: 0,0 to 10,20 gives quadTo(0,0,5,10) then
								// quadTo(5,10,10,20).
								if(mPageCacheList.get(curPage).lineResetFlag){
									i = 0;
								}else{
									i = mLastPosition;
								}
								Path linePath = new Path();
								for (; i < userOpListTmp.size(); i++) {
									UserOpBean userOpTmp = userOpListTmp.get(i);
									if (userOpTmp.tp.equals("style")) {
										mPaint.setColor(userOpTmp.getColor());
										mPaint.setStrokeWidth(Integer.parseInt(userOpTmp.w));
									}else{
										if (userOpTmp.tp.equals("s")) { 
											linePath.reset();
											linePath.moveTo(userOpTmp.getPointX(), userOpTmp.getPointY());
											for (; i < userOpListTmp.size(); i++){
												userOpTmp = userOpListTmp.get(i);
												if (!userOpTmp.tp.equals("s")) {
													break;
												}
												if(userOpTmp.getPointX() != userOpTmp.getPoint2X() || userOpTmp.getPointY() != userOpTmp.getPoint2Y()){
													int middleX = (userOpTmp.getPointX()+userOpTmp.getPoint2X())/2;
													int middleY = (userOpTmp.getPointY()+userOpTmp.getPoint2Y())/2;
													linePath.quadTo(userOpTmp.getPointX(), userOpTmp.getPointY(),
															middleX, middleY);
													linePath.quadTo(middleX, middleY,
															userOpTmp.getPoint2X(), userOpTmp.getPoint2Y());
												}
											}
											// The inner loop stops on the first op that is not a
											// stroke; stepping back lets the outer loop's
											// increment revisit that op, so a style op after a
											// stroke still gets applied.
											i--;
											imgLine.drawPath(linePath, mPaint);
										}
									}
								}
								mPageCacheList.get(curPage).lineResetFlag = false;
								// The image layer, then the line layer, is copied into both the
								// cover snapshot and the surface, so the saved cover matches what
								// is on screen.
								coverCanvas.drawBitmap(mPageCacheList.get(curPage).imageBitmap, new Matrix(), new Paint()); 
								coverCanvas.drawBitmap(mPageCacheList.get(curPage).lineBitmap, new Matrix(), new Paint()); 
								mSurfaceViewCanvas.drawBitmap(mPageCacheList.get(curPage).imageBitmap, new Matrix(), new Paint());   
								mSurfaceViewCanvas.drawBitmap(mPageCacheList.get(curPage).lineBitmap, new Matrix(), new Paint());  
								holder.unlockCanvasAndPost(mSurfaceViewCanvas);
								mSurfaceViewCanvas = null;
						    }else{
						    	// 画布未就绪，下次循环重试
						    	continue;
						    }
						} catch(Exception e) { 
							e.printStackTrace();
							if (mSurfaceViewCanvas != null){   
								holder.unlockCanvasAndPost(mSurfaceViewCanvas); 
							} 
			            } 
						// Reached after both a drawn and a failed pass; a null canvas instead
						// loops again without advancing, so those ops are retried.
						mLastPosition = userOpListTmp.size();
						mIsChanged = false;
					}else{
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
}
