/*
 * Feeds course records to the cover-flow carousel and runs each card's play and upload actions.
 * Each card's buttons are bound again on every getCoverFlowItem call, capturing that card's course
 * bean. For status 1, play opens StartRunAy from a local unzip folder, first downloading and
 * unzipping the package when that folder is missing or empty; other statuses open the player
 * directly. Upload chains three requests (cover image, zip package, then the course record) and
 * records progress in the bean's status field, which getCoverFlowItem reads to set the label and
 * the buttons.
 */
package com.lannotor.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lannotor.MyContants;
import com.lannotor.R;
import com.lannotor.StartRunAy;
import com.lannotor.bean.CourseInfoBean;
import com.lannotor.model.ApiModel;
import com.lannotor.model.CourseInfoModel;
import com.lannotor.model.UserInfoModel;
import com.lannotor.util.BitmapHelper;
import com.lannotor.util.ZipUtil;
import com.lannotor.view.FancyCoverFlow;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 映射到左右滑动的ImageView类
 */
public class FancyCoverFlowCourseInfoAdapter extends FancyCoverFlowAdapter {

	private Context context;// 运行上下文

	/**
	 * The list object handed in is used as is: upload changes item status and removes finished
	 * items from it, so anyone holding the same list sees those changes.
	 */
	private ArrayList<CourseInfoBean> mList = null;

	public FancyCoverFlowCourseInfoAdapter(Context context, ArrayList<CourseInfoBean> list) {
		this.context = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getCoverFlowItem(int position, View convertView, ViewGroup parent) {
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		Holder holder = null;

		if (convertView == null) {
			convertView = (LinearLayout) mInflater.inflate(R.layout.course_info_flow, null);
			// Each new card gets a fixed 830 by 776 size as its layout params, since inflating
			// with a null parent drops the layout's own root params.
			FancyCoverFlow.LayoutParams params = new FancyCoverFlow.LayoutParams(830, 776);
			convertView.setLayoutParams(params);
			holder = new Holder();
			holder.coverImageview = (ImageView) convertView.findViewById(R.id.cover_iv);
			holder.nameTextview = (TextView) convertView.findViewById(R.id.course_name_tv);
			holder.typeTextview = (TextView) convertView.findViewById(R.id.type_tv);
			holder.timeTextview = (TextView) convertView.findViewById(R.id.ctime_tv);
			holder.usernameTv = (TextView) convertView.findViewById(R.id.username_tv);
			holder.uploadFlagTv = (TextView) convertView.findViewById(R.id.upload_flag_tv);
			holder.subjectTextview = (TextView) convertView.findViewById(R.id.subject_tv);
			holder.uploadIb = (ImageButton) convertView.findViewById(R.id.upload_ib);
			holder.playIb = (ImageButton) convertView.findViewById(R.id.play_ib);
			holder.editIb = (ImageButton) convertView.findViewById(R.id.edit_ib);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		if (null == mList || mList.size() > 0) {
			// Final so the click listeners below capture this card's bean. Because the listeners
			// are set again on every call, a recycled card's buttons always act on the course it
			// currently shows.
			final CourseInfoBean tmpCourseInfoBean = mList.get(position);

			BitmapHelper.getBitmapUtils(context).display(holder.coverImageview, tmpCourseInfoBean.coverPath);

			holder.uploadIb.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					upload(tmpCourseInfoBean);
				}
			});

			holder.playIb.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Status 1 plays from the folder that MyContants.getDir builds from the
					// course's unique id; listFiles is reached only after exists() returns true.
					if (1 == tmpCourseInfoBean.status) {
						File mUnzipPathFile = new File(MyContants.getDir(tmpCourseInfoBean.unique));
						if (mUnzipPathFile.exists() && 0 != mUnzipPathFile.listFiles().length) {
							Intent mIntentVideo = new Intent(context, StartRunAy.class);
							mIntentVideo.putExtra("status", 0);
							mIntentVideo.putExtra("unique", tmpCourseInfoBean.unique);
							mIntentVideo.putExtra("name", tmpCourseInfoBean.name);
							mIntentVideo.putExtra("videoPath", tmpCourseInfoBean.formatVideoPath);
							context.startActivity(mIntentVideo);
						} else {
							// The package is saved as <unique>.zip in the base directory and
							// unzipped into the course's folder, which onSuccess creates first if
							// it is missing. Only then is the player opened with status 0.
							ApiModel.getInstance().download(tmpCourseInfoBean.zipFilePath, MyContants.getDir("") + tmpCourseInfoBean.unique + ".zip", new RequestCallBack<File>() {

								@Override
								public void onFailure(HttpException error, String msg) {
									Toast.makeText(context, "下载失败" + msg, Toast.LENGTH_SHORT).show();
								}

								@Override
								public void onSuccess(ResponseInfo<File> resData) {
									File mZipPathFile = new File(MyContants.getDir("") + tmpCourseInfoBean.unique + ".zip");
									File mUnzipPathFile = new File(MyContants.getDir(tmpCourseInfoBean.unique));
									if (!mUnzipPathFile.exists()) {
										mUnzipPathFile.mkdir();
									}

									try {
										ZipUtil.upZipFile(mZipPathFile, MyContants.getDir(tmpCourseInfoBean.unique));

										Intent mIntentVideo = new Intent(context, StartRunAy.class);
										mIntentVideo.putExtra("status", 0);
										mIntentVideo.putExtra("unique", tmpCourseInfoBean.unique);
										mIntentVideo.putExtra("name", tmpCourseInfoBean.name);
										mIntentVideo.putExtra("videoPath", tmpCourseInfoBean.formatVideoPath);
										context.startActivity(mIntentVideo);
									} catch (ZipException e) {
										Toast.makeText(context, "解压失败，zip文件异常", Toast.LENGTH_SHORT).show();
										e.printStackTrace();
									} catch (IOException e) {
										Toast.makeText(context, "解压失败，文件io异常", Toast.LENGTH_SHORT).show();
										e.printStackTrace();
									}
								}

							});
						}
					} else {
						// A failed upload (3) opens the player with status 0, and the bean keeps 0
						// afterwards, so the card drops the failed label the next time it is
						// drawn.
						if (3 == tmpCourseInfoBean.status) {
							tmpCourseInfoBean.status = 0;
						}

						Intent mIntentVideo = new Intent(context, StartRunAy.class);
						mIntentVideo.putExtra("status", tmpCourseInfoBean.status);
						mIntentVideo.putExtra("unique", tmpCourseInfoBean.unique);
						mIntentVideo.putExtra("name", tmpCourseInfoBean.name);
						mIntentVideo.putExtra("videoPath", tmpCourseInfoBean.formatVideoPath);
						context.startActivity(mIntentVideo);
					}
				}
			});

			// Status 1 hides the upload and edit buttons; any other status shows them.
			if (1 == tmpCourseInfoBean.status) {
				holder.uploadIb.setVisibility(View.GONE);
				holder.editIb.setVisibility(View.GONE);
			} else {
				holder.uploadIb.setVisibility(View.VISIBLE);
				holder.editIb.setVisibility(View.VISIBLE);
			}

			holder.uploadFlagTv.setVisibility(View.VISIBLE);
			// Clickability is set after the listeners are attached because setOnClickListener
			// makes a view clickable again. During an upload (2), all three buttons ignore taps.
			if (2 == tmpCourseInfoBean.status) {
				holder.uploadFlagTv.setText("上传中...");
				holder.uploadIb.setClickable(false);
				holder.playIb.setClickable(false);
				holder.editIb.setClickable(false);
			} else if (3 == tmpCourseInfoBean.status) {
				holder.uploadFlagTv.setText("上传失败！");
				holder.uploadIb.setClickable(true);
				holder.playIb.setClickable(true);
				holder.editIb.setClickable(true);
			} else {
				holder.uploadFlagTv.setText("");
				holder.uploadFlagTv.setVisibility(View.GONE);
				holder.uploadIb.setClickable(true);
				holder.playIb.setClickable(true);
				holder.editIb.setClickable(true);
			}

			holder.playIb.setVisibility(View.VISIBLE);

			holder.nameTextview.setText(tmpCourseInfoBean.name);
			holder.typeTextview.setText(tmpCourseInfoBean.getTypeDesc(context));
			holder.subjectTextview.setText(tmpCourseInfoBean.getSubjectDesc(context));
			holder.timeTextview.setText(tmpCourseInfoBean.getCreatedTime());
			holder.usernameTv.setText(tmpCourseInfoBean.username);
		}

		return convertView;
	}

	public void refresh(ArrayList<CourseInfoBean> list) {
		this.mList = list;
		this.notifyDataSetChanged();
	}

	final class Holder {
		ImageView coverImageview;
		ImageView recoverImageview;
		TextView nameTextview;
		TextView typeTextview;
		TextView timeTextview;
		TextView uploadFlagTv;
		TextView subjectTextview;
		TextView usernameTv;
		ImageButton editIb;
		ImageButton uploadIb;
		ImageButton playIb;
	}

	/**
	 * Searches from the end by unique id and returns the last match, or -1 if the course is no
	 * longer in the list. Example: for [A, B, A2], where A2 shares A's unique id, the search for A
	 * returns 2.
	 */
	private int getCourseInfoPosition(CourseInfoBean courseInfo) {
		for (int i = mList.size() - 1; i >= 0; i--) {
			if (mList.get(i).unique.equals(courseInfo.unique)) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * 上传微课程封面和压缩包到服务器，并提交微课信息
	 * 
	 * @param courseInfo
	 *            微课程信息
	 */
	private void upload(final CourseInfoBean courseInfo) {
		// The position is taken once, only to mark the item as uploading; the callbacks below
		// change this item itself, so uploads finishing in any order each act on their own.
		final int position = getCourseInfoPosition(courseInfo);
		// With -1 the bean is not marked as uploading, and the failure paths that check position
		// leave it alone, but the requests are still sent.
		if (-1 != position) {
			mList.get(position).status = 2;
			notifyDataSetChanged();
		}

		// Step one uploads the cover file as type image. The zip upload starts only after an OK
		// reply, and addWeike runs only after both uploads succeed, so a failure at any step ends
		// the chain and sets status 3.
		ApiModel.getInstance().resourceUpload(UserInfoModel.getToken(), "image", courseInfo.coverPath, "", "", new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(context, "网络异常" + msg, Toast.LENGTH_SHORT).show();

				if (-1 != position) {
					courseInfo.status = 3;
					notifyDataSetChanged();
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> resData) {
				JSONObject resJo;
				try {
					resJo = new JSONObject(resData.result);

					// Any error_code other than ApiModel.STATUS_OK counts as a refusal, and the
					// server's error_msg is shown.
					if (ApiModel.STATUS_OK != resJo.getInt("error_code")) {
						Toast.makeText(context, "请求异常" + resJo.getString("error_msg"), Toast.LENGTH_SHORT).show();

						if (-1 != position) {
							courseInfo.status = 3;
							notifyDataSetChanged();
						}
					} else {
						// The first entry of data describes the uploaded cover; it is kept final
						// so that its url can be the cover URL in the later addWeike call.
						final JSONObject imgJo = resJo.getJSONArray("data").getJSONObject(0);

						ApiModel.getInstance().resourceUpload(UserInfoModel.getToken(), "compress", courseInfo.getZipPath(), "", "", new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException error, String msg) {
								Toast.makeText(context, "网络异常" + msg, Toast.LENGTH_SHORT).show();

								if (-1 != position) {
									courseInfo.status = 3;
									notifyDataSetChanged();
								}
							}

							@Override
							public void onSuccess(ResponseInfo<String> resData) {
								JSONObject resJo;
								try {
									resJo = new JSONObject(resData.result);

									if (ApiModel.STATUS_OK != resJo.getInt("error_code")) {
										Toast.makeText(context, "请求异常" + resJo.getString("error_msg"), Toast.LENGTH_SHORT).show();

										if (-1 != position) {
											courseInfo.status = 3;
											notifyDataSetChanged();
										}
									} else {
										JSONObject zipJo = resJo.getJSONArray("data").getJSONObject(0);

										// Registers the course with the two URLs returned by the
										// uploads and the bean's own metadata.
										ApiModel.getInstance().addWeike(UserInfoModel.getToken(), imgJo.getString("url"), courseInfo.name, courseInfo.grade, courseInfo.stageId, courseInfo.subject, courseInfo.type, courseInfo.getKnowledgeIds(), courseInfo.getRelateCourseIds(), courseInfo.getRelateCourseDesc(),
												courseInfo.desc, "0", zipJo.getString("url"), new RequestCallBack<String>() {

													@Override
													public void onFailure(HttpException error, String msg) {
														Toast.makeText(context, "网络异常" + msg, Toast.LENGTH_SHORT).show();

														if (-1 != position) {
															courseInfo.status = 3;
															notifyDataSetChanged();
														}
													}

													@Override
													public void onSuccess(ResponseInfo<String> resData) {
														try {
															JSONObject resJo = new JSONObject(resData.result);
															if (ApiModel.STATUS_OK != resJo.getInt("error_code")) {
																Toast.makeText(context, "请求异常" + resJo.getString("error_msg"), Toast.LENGTH_SHORT).show();
																courseInfo.status = 3;
																notifyDataSetChanged();
																return;
															}
														} catch (JSONException e) {
															e.printStackTrace();
															courseInfo.status = 3;
															notifyDataSetChanged();
															return;
														}
														Toast.makeText(context, "上传成功", Toast.LENGTH_SHORT).show();

														// On success the card leaves the carousel if it was
														// in the list. The stored record is set to status 1
														// through CourseInfoModel, so a later load shows the
														// course without the upload and edit buttons.
														if (-1 != position) {
															mList.remove(courseInfo);
															notifyDataSetChanged();
														}

														CourseInfoModel model = new CourseInfoModel(context);
														model.updateCourseStatusByUnique(courseInfo.unique, 1);
													}
												});
									}
								} catch (JSONException e) {
									// An unparsable reply fails the upload like a refused one.
									e.printStackTrace();
									courseInfo.status = 3;
									notifyDataSetChanged();
								}
							}
						});
					}
				} catch (JSONException e) {
					// An unparsable reply fails the upload like a refused one.
					e.printStackTrace();
					courseInfo.status = 3;
					notifyDataSetChanged();
				}
			}
		});
	}
}
