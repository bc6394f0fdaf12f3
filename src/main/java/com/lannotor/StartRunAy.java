/*
 * Plays back a recorded lesson. A status of 0 loads an audio file and an event file from the
 * course directory, and a background thread redraws the current page on a SurfaceView as images
 * and line segments. Any other status plays a transcoded video into the surface. onCreate builds
 * the player and the view from the intent extras, and onStart wires the play/pause label and the
 * seek bar and then starts playback. A 100 ms Handler loop copies the player position into the
 * seek bar, and each progress change moves the UserOpModel position, which the drawing thread
 * reads on every frame. The isRun flag is shared by the surface callbacks, backClick and the
 * worker threads, and it is what stops those threads.
 */
package com.lannotor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lannotor.bean.CourseInfoBean;
import com.lannotor.bean.NameBitmapBean;
import com.lannotor.bean.UserOpBean;
import com.lannotor.model.ImageModel;
import com.lannotor.model.UserOpModel;
import com.lannotor.tile.Tile;
import com.lannotor.tile.TileCache;
import com.lannotor.util.TimerUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class StartRunAy extends Activity {
	Context context = null;

	String class_name = "";
	String zip_file = "";
	String audio_file_path = "";
	String eg_file_path = "";
	String common_path = "";
	/**
	 * Both hold whole seconds: cur_time follows the seek bar progress divided by 1000, and
	 * total_time is the player duration divided by 1000.
	 */
	int cur_time = 0;
	int total_time = 0;

	MediaPlayer mMediaPlayer = null;

	UserOpModel mUserOpModel = new UserOpModel();

	TextView name_textview = null;
	TextView pause_textview = null;
	TextView cur_time_textview = null;
	TextView total_time_textview = null;
	SeekBar seek_bar = null;
	FrameLayout draw_fl = null;
	SurfaceView draw_sfv = null;
	SurfaceHolder draw_sfh = null;
	Toast toastIllegalData = null;
	Toast toastFileNotExists = null;

	Thread drawSfv = null;
	/**
	 * Set true in surfaceCreated and false in surfaceDestroyed and backClick; both worker loops
	 * poll it to know when to exit, and volatile makes the change visible to those threads.
	 */
	volatile Boolean isRun = false;

	/**
	 * Decoded image files keyed by name, read and filled only by the drawing thread, so each file
	 * is decoded once while its scaled copy is rebuilt on every frame.
	 */
	private ArrayList<NameBitmapBean> mNameBitmapList = new ArrayList<NameBitmapBean>();

	/** 创建瓦片缓存辅助类 */
	private TileCache mTileCache;
	/** 创建瓦片辅助类 */
	private Tile mTile;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.startrun);

		name_textview = (TextView) findViewById(R.id.name);
		pause_textview = (TextView) findViewById(R.id.pause);
		cur_time_textview = (TextView) findViewById(R.id.cur_time);
		total_time_textview = (TextView) findViewById(R.id.total_time);
		seek_bar = (SeekBar) findViewById(R.id.seekbar);
		draw_fl = (FrameLayout) findViewById(R.id.draw_fl);
		toastIllegalData = Toast.makeText(this, "数据异常", Toast.LENGTH_SHORT);
		toastFileNotExists = Toast.makeText(this, "文件不存在", Toast.LENGTH_SHORT);

		// The extras choose the mode: status 0 plays a local recorded lesson, and any other value,
		// including the -1 default when the extra is missing, plays the video at videoPath.
		Intent self_intent = getIntent();
		CourseInfoBean bean = new CourseInfoBean();
		bean.status = self_intent.getIntExtra("status", -1);
		bean.unique = self_intent.getStringExtra("unique");
		bean.name = self_intent.getStringExtra("name");
		bean.formatVideoPath = self_intent.getStringExtra("videoPath");
		class_name = bean.name;

		mTile = new Tile();
		mTileCache = new TileCache(context);

		if (bean.status == 0) {
			draw_sfv = new MySfView(context, 0);
			draw_fl.addView(draw_sfv);
			// The audio and event files sit in the course directory, and the drawing thread also
			// resolves image names against common_path.
			common_path = MyContants.getDir(bean.unique);
			audio_file_path = common_path + "data.amr";
			eg_file_path = common_path + "data.eg";
			// The events are parsed synchronously here, before surfaceCreated can start the thread
			// that reads them.
			mUserOpModel.parseFromEgFile(eg_file_path);

			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.reset();
			try {
				mMediaPlayer.setDataSource(audio_file_path);
				// prepare() is synchronous, so getDuration already returns the real length when
				// onStart sets up the seek bar.
				mMediaPlayer.prepare();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				toastIllegalData.show();
				this.finish();
			} catch (IllegalStateException e) {
				e.printStackTrace();
				toastIllegalData.show();
				this.finish();
			} catch (IOException e) {
				e.printStackTrace();
				toastFileNotExists.show();
				this.finish();
			}
		} else {
			// An empty videoPath means the video is still being transcoded, as the toast says, so
			// the activity closes instead of playing.
			if (bean.formatVideoPath.length() == 0) {
				Toast.makeText(context, "转码中，请稍后...", Toast.LENGTH_SHORT).show();
				this.finish();
			} else {
				draw_sfv = new MySfView(context, 1);
				draw_fl.addView(draw_sfv);
				mMediaPlayer = new MediaPlayer();
				mMediaPlayer.reset();
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				try {
					mMediaPlayer.setDataSource(bean.formatVideoPath);
					mMediaPlayer.prepare();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					toastIllegalData.show();
					this.finish();
				} catch (IllegalStateException e) {
					e.printStackTrace();
					toastIllegalData.show();
					this.finish();
				} catch (IOException e) {
					e.printStackTrace();
					toastFileNotExists.show();
					this.finish();
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back takes the same stop-and-close path as the back button; the method returns true for
		// every key, so no key reaches default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backClick(null);
		}
		return true;
	}

	/**
	 * 刷新播放进度条
	 */
	Handler handler = new Handler();
	/**
	 * Reposts itself every 100 ms on the main thread until removeCallbacks is called; each
	 * setProgress fires onProgressChanged with fromUser false, which updates the time label and
	 * advances the drawing position.
	 */
	Runnable updateThread = new Runnable() {
		public void run() {
			seek_bar.setProgress(mMediaPlayer.getCurrentPosition());
			handler.postDelayed(updateThread, 100);
		}

	};

	public void onStart() {
		super.onStart();

		mMediaPlayer.setLooping(false);

		// Example: a duration of 125300 ms gives total_time 125.
		total_time = mMediaPlayer.getDuration() / 1000;// in seconds

		name_textview.setText(class_name);
		pause_textview.setText("播放");
		seek_bar.setProgress(0);
		// The seek bar max is in milliseconds, so a progress value is a player position and can be
		// passed straight to seekTo.
		seek_bar.setMax(mMediaPlayer.getDuration());

		total_time_textview.setText(TimerUtil.formatTimeByInt(total_time,
				false, true));
		cur_time_textview.setText(TimerUtil.formatTimeByInt(cur_time, false,
				true));

		pause_textview.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The label text holds the play state: 播放 (play) is shown while paused, and
				// tapping it resumes from the bar's current progress.
				if (pause_textview.getText().equals("播放")) {
					pause_textview.setText("暂停");
					play(seek_bar.getProgress());
					handler.post(updateThread);
				} else {
					pause_textview.setText("播放");
					pause();
					handler.removeCallbacks(updateThread);
				}
			}
		});
		seek_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				cur_time = progress / 1000;
				cur_time_textview.setText(TimerUtil.formatTimeByInt(cur_time,
						false, true));
				// The end is detected in whole seconds: with a 125300 ms duration, any progress
				// from 125000 ms counts as the end, and playback resets paused at 0 with the
				// drawing position at op 0; seekBar.setProgress(0) re-enters this listener with
				// progress 0.
				if (progress / 1000 == mMediaPlayer.getDuration() / 1000) {
					pause_textview.setText("播放");
					cur_time = 0;
					cur_time_textview.setText(TimerUtil.formatTimeByInt(cur_time,
							false, true));

					seekBar.setProgress(0);
					mUserOpModel.setPositionByNum(0);
					handler.removeCallbacks(updateThread);
					stop();
					mMediaPlayer.seekTo(0);
					progress = 0;
				}
				// A drag re-seeks the event model by time, and if the label shows 暂停 (playing),
				// playback restarts at the new position so audio and drawing stay together.
				if (fromUser) {
					mUserOpModel.setPositionByTime(progress);
					if (pause_textview.getText().equals("暂停")) {
						play(seek_bar.getProgress());
					}
				}
				// During playback the position only moves forward: if the next position's time is
				// already behind progress, movePosition catches up; e.g. next op at 3000 ms with
				// progress 3100 ms calls movePosition(3100).
				if (mUserOpModel
						.getTimeByPosition(mUserOpModel.getPostion() + 1) < progress) {
					mUserOpModel.movePosition(progress);
				}

			}
		});
		// Playback starts as soon as the activity starts, so the label is switched to the playing
		// state first; on a later onStart it resumes from the bar's progress.
		pause_textview.setText("暂停");
		play(seek_bar.getProgress());
		handler.post(updateThread);
	}

	/**
	 * Stops audio and the progress loop and clears isRun so the drawing threads leave at their
	 * next check, then closes with a downward transition.
	 */
	public void backClick(View view) {
		stop();
		isRun = false;
		this.finish();
		this.overridePendingTransition(R.anim.down_entry, R.anim.down_exit);
	}

	/**
	 * Seeking before start lets the same call both resume and jump, in milliseconds.
	 */
	private void play(int position) {
		mMediaPlayer.seekTo(position);
		mMediaPlayer.start();
	}

	private void pause() {
		mMediaPlayer.pause();
	}

	/**
	 * A stopped MediaPlayer must be prepared again before start or seekTo can work, so stop
	 * re-prepares it, keeping play() usable after the end-of-track reset.
	 */
	private void stop() {
		handler.removeCallbacks(updateThread);
		mMediaPlayer.stop();
		try {
			mMediaPlayer.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/*
	 * 当Prepare异步方法完成后，就会触发OnPreparedListener监听事件，其中的onPrepared()会被回调。
	 * 然后就可以通过它的参数MediaPlayer取得媒体资源的时间和高宽比等参数。可用来确定播放进度条的最大值，SurfaceView的比例等
	 */
	private final class PreparedListener implements MediaPlayer.OnPreparedListener {
		private int positon;

		public PreparedListener(int positon) {
			this.positon = positon;
		}

		public void onPrepared(MediaPlayer mp) {
			mp.start();
			if (positon > 0) {
				mp.seekTo(positon);
			}
		}
	}

	/*
	 * 在退出播放器的时候记得要用release()把相关资源释放掉
	 */
	@Override
	public void onDestroy() {
		// The callbacks are removed first so the 100 ms loop cannot reach the player after
		// release.
		handler.removeCallbacks(updateThread);
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
		}
		super.onDestroy();
	}

	/**
	 * Type 0 draws the recorded page itself; type 1 only hosts video output.
	 */
	class MySfView extends SurfaceView implements SurfaceHolder.Callback {
		public SurfaceHolder holder;
		int type = 0;

		public MySfView(Context context, int type) {
			super(context);
			this.type = type;
			this.holder = getHolder();
			holder.addCallback(this);
		}

		public void surfaceCreated(SurfaceHolder holder) {
			// The model gets the real surface size before any frame is drawn, and changeScale then
			// works from it.
			mUserOpModel.width = getWidth();
			mUserOpModel.height = getHeight();
			mUserOpModel.changeScale();
			// Video frames go to the surface once it exists. A type 1 view only runs SleepThread,
			// so nothing is drawn over them.
			if (type == 1) {
				mMediaPlayer.setDisplay(holder);
			}
			// The !isRun test keeps a second MyThread from starting while one is still running
			// when the surface is re-created; in that case, as for type 1, a SleepThread runs
			// instead.
			if (type == 0 && !isRun) {
				isRun = true;
				new Thread(new MyThread()).start();
			} else {
				isRun = true;
				new Thread(new SleepThread()).start();
			}
		}

		public void surfaceDestroyed(SurfaceHolder holder) {
			isRun = false;
		}

		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
		}

		class SleepThread extends Thread {
			/**
			 * Idles in 1 s steps until isRun clears and draws nothing.
			 */
			public void run() {
				while (isRun) {
					try {
						Log.d("kim", "sleep");
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}

		class MyThread extends Thread {// 内部类
			/**
			 * Each pass rebuilds the page from scratch: it clears to the eraser colour, replays
			 * the image ops to find the surviving images and draws them, then replays the style
			 * and line ops on top; it does not sleep between frames.
			 */
			public void run() {
				while (isRun) {
					ArrayList<UserOpBean> userOpListTmp = mUserOpModel
							.getCurPageUserOpList();
					Rect mRect = new Rect(0, 0, draw_fl.getWidth(),
							draw_fl.getHeight());
					// lockCanvas returns null while the surface is not ready, and that pass is
					// then skipped.
					Canvas c = holder.lockCanvas();
					if (c != null) {
						c.setDrawFilter(new PaintFlagsDrawFilter(0,
								Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
						c.drawColor(getResources().getColor(R.color.eraser));
						Paint p = new Paint();
						p.setAntiAlias(true);
						p.setFlags(Paint.ANTI_ALIAS_FLAG);

						ArrayList<ImageModel> imgs = new ArrayList<ImageModel>();

						// Image ops are replayed in order: c adds an image, m moves every image
						// with the same tag, and d removes every one (j-- keeps the index right
						// after a removal); e.g. c(a), c(b), d(a) leaves only b.
						for (int i = 0; i < userOpListTmp.size(); i++) {
							UserOpBean userOpTmp = userOpListTmp.get(i);
							if (userOpTmp.tp.equals("i")) {
								if (userOpTmp.itp.equals("c")) {
									ImageModel im = new ImageModel();
									im.setFrame(userOpTmp.frame);
									im.setTag(userOpTmp.tag);
									im.setName(userOpTmp.name);
									im.setScale(userOpTmp.scale);
									imgs.add(im);
								} else if (userOpTmp.itp.equals("m")) {
									for (int j = 0; j < imgs.size(); j++) {
										if (imgs.get(j).getTag()
												.equals(userOpTmp.tag)) {
											imgs.get(j).setFrame(userOpTmp.frame);
										}
									}
								} else if (userOpTmp.itp.equals("d")) {
									for (int j = 0; j < imgs.size(); j++) {
										if (imgs.get(j).getTag()
												.equals(userOpTmp.tag)) {
											imgs.remove(j--);
										}
									}
								}
							}
						}

						if (imgs.size() > 0) {
							Paint i_p = new Paint();
							i_p.setStyle(Paint.Style.STROKE);
							i_p.setAlpha(255);
							for (int k = 0; k < imgs.size(); k++) {
								String tmp_path = common_path
										+ imgs.get(k).getName();
								Bitmap b = null;

								// On a cache hit the original is scaled to the image's own size;
								// e.g. a 200x100 file drawn at 100x100 gets factors 0.5 and 1.0.
								for (int l = 0; l < mNameBitmapList.size(); l++) {
									if (mNameBitmapList.get(l).name.equals(imgs
											.get(k).getName())) {
										Bitmap tmpB = mNameBitmapList.get(l).bitmap;
										Matrix matrix = new Matrix();
										matrix.postScale((float) imgs.get(k).getW()
												/ tmpB.getWidth(),
												(float) imgs.get(k).getH()
														/ tmpB.getHeight());
										b = Bitmap.createBitmap(tmpB, 0,
												0, tmpB.getWidth(),
												tmpB.getHeight(), matrix, true);
										break;
									}
								}
								// On a miss the file is decoded from common_path, cached unscaled,
								// and scaled the same way.
								if (b == null) {
									try {
										FileInputStream in = new FileInputStream(tmp_path);
										Bitmap tmpB = BitmapFactory.decodeStream(in);
										in.close();
										// A file that does not decode is skipped and not cached.
										if (tmpB == null) {
											continue;
										}
										NameBitmapBean tmpNBB = new NameBitmapBean();
										tmpNBB.name = imgs.get(k).getName();
										tmpNBB.bitmap = tmpB;
										mNameBitmapList.add(tmpNBB);
										Matrix matrix = new Matrix();
										matrix.postScale((float) imgs.get(k).getW()
												/ tmpB.getWidth(),
												(float) imgs.get(k).getH()
														/ tmpB.getHeight());
										b = Bitmap.createBitmap(tmpB, 0,
												0, tmpB.getWidth(),
												tmpB.getHeight(), matrix, true);

									} catch (IOException e) {
										e.printStackTrace();
									}
								}

								// b stays null when reading the file failed, and that image is
								// left out of the frame.
								if (b != null) {
									c.drawBitmap(b, imgs.get(k).getX(), imgs
											.get(k).getY(), i_p);
								}
							}
						}

						// Order matters: a style op sets colour and stroke width for the line ops
						// after it, so a line before any style uses the default Paint settings.
						for (int i = 0; i < userOpListTmp.size(); i++) {
							UserOpBean userOpTmp = userOpListTmp.get(i);
							if (userOpTmp.tp.equals("style")) {
								p.setColor(userOpTmp.getColor());
								p.setStyle(Paint.Style.STROKE);
								p.setStrokeWidth(Integer.parseInt(userOpTmp.w));
							} else if (userOpTmp.tp.equals("s")) {
								c.drawLine(userOpTmp.getPointX(),
										userOpTmp.getPointY(),
										userOpTmp.getPoint2X(),
										userOpTmp.getPoint2Y(), p);
							}
						}

						// The canvas is posted only when it was locked.
						holder.unlockCanvasAndPost(c);
					}
				}
			}
		}
	}
}
