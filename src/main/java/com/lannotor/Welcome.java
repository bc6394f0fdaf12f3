/*
 * Runs the start screen, which shows courses in a grid and switches between the local course store
 * (choose 0) and the signed-in user's course list fetched from the server (choose 1). onCreate
 * prepares crash reporting, user info, the work directory, the store and the adapter, and only
 * then do initView, addFun and initCourseList look up views and attach listeners. mList is shared
 * by every handler. Selection mode (isOperation) marks items through checkFlag, and the delete and
 * upload buttons act only on items whose checkFlag is 2. Popups are built on demand and anchored
 * to mGridView, with mPopu and mSubPopu holding the latest top-level and nested popup. Server
 * replies arrive as JSON strings in xUtils callbacks, and each handler compares error_code with
 * ApiModel.STATUS_OK before reading data.
 */
package com.lannotor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nrs.utils.tools.CrashHandler;
import com.lannotor.activity.CourseListActivity;
import com.lannotor.adapter.CourseInfoAdapter;
import com.lannotor.adapter.IdNameAdapter;
import com.lannotor.bean.CourseInfoBean;
import com.lannotor.bean.IdNameBean;
import de.hdodenhof.circleimageview.CircleImageView;
import com.lannotor.model.ApiModel;
import com.lannotor.model.CourseInfoModel;
import com.lannotor.model.UserInfoModel;
import com.lannotor.util.BitmapHelper;
import com.lannotor.util.ZipUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Welcome extends Activity
{
	/**
	 * Request code used by the draw screen and by CourseListActivity; when either returns,
	 * onActivityResult reloads the local list, but only while choose is 0.
	 */
	private int AFTER_DRAW = 100;
	/**
	 * Request code for UserActivity; on return the head image is redrawn from the stored logo, and
	 * the server list is fetched again if it is the one shown and a login exists.
	 */
	private int USER_INFO = 1001;
	/**
	 * Request code passed when MoreActivity is opened; onActivityResult has no branch for it and
	 * only hands the call to super.
	 */
	private int MORE_INFO = 1002;
	/**
	 * Which list the grid shows: 0 for the local store, 1 for the server list. The value is also
	 * passed to getCourseInfoList, and while it is 1 a long press does not enter selection mode.
	 */
	private int choose = 0;
	private Context mContext = null;
	private GridView mGridView = null;
	private CourseInfoModel mCourseInfoModel = null;
	/**
	 * List behind the grid, shared with the adapter. Handlers clear and refill it, or assign a new
	 * list from the store, and every change is followed by mCourseInfoAdapter.refresh(mList) so
	 * the grid matches it.
	 */
	private List<CourseInfoBean> mList = null;
	private CourseInfoAdapter mCourseInfoAdapter = null;
	/**
	 * Switch between the two lists: checking it sets choose to 1 and loads the server list,
	 * unchecking sets choose back to 0 and rereads the local store.
	 */
	private CheckBox mCheckBox = null;
	ProgressDialog mProgressDialog = null;
	/**
	 * True while the grid is in selection mode. Taps then toggle checkFlag instead of opening
	 * CourseListActivity, and further long presses are ignored.
	 */
	private boolean isOperation = false;
	/**
	 * Bar with the delete, upload and complete buttons; it is visible only after a long press
	 * starts selection mode, and the list switch and the complete button hide it.
	 */
	private LinearLayout mOperationLL = null;
	private Button mDeleteBtn = null;
	private Button mUploadBtn = null;
	private Button mCompleteBtn = null;
	private CircleImageView mUserHeadImageview = null;
	private ImageButton mMoreBtn = null;
	/**
	 * Shows how many items have checkFlag 2. A long press sets it to 1, and each tap, delete or
	 * finished upload recounts it over the whole list.
	 */
	private TextView mSelectCountTv = null;
	/**
	 * Latest top-level popup (login, more menu or course details). Listeners read this field when
	 * they run, so they dismiss whichever popup it holds at that moment.
	 */
	private PopupWindow mPopu = null;
	/**
	 * Latest nested popup (change password, pick school, register or feedback). Each new one
	 * replaces the reference, so back and success handlers close the one opened last.
	 */
	private PopupWindow mSubPopu = null;
	/**
	 * Schools returned by getAllLoginNode, kept for the life of the activity. The picker fetches
	 * only while this list is empty, and the checked flag marks the chosen school.
	 */
	ArrayList<IdNameBean> schoolList = new ArrayList<IdNameBean>();
	
	/**
	 * Order matters here. Crash reporting and user info are set up first, and the work directory
	 * is created before the course store is read. The model, list and adapter exist before any
	 * view receives a listener that uses them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_welcome);
		// Callbacks later use mContext for toasts, dialogs, intents and the bitmap loader; it is
		// this activity.
		mContext = this;
		
		// 在最开始初始化错误报告类，捕获全部错误
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(mContext);
		
		// 初始化用户信息
		UserInfoModel.getInstance().init(mContext);
		
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setMessage("请稍后...");
		
		// 创建工作目录
		MyContants.initWorkDir();
		
		// The adapter is built on the same list object that mList points to. When a handler later
		// assigns a new list to mList, it passes that list to refresh so the adapter follows.
		mCourseInfoModel = new CourseInfoModel(mContext);
		// choose is still 0 here, so the grid starts on the local course store.
		mList = mCourseInfoModel.getCourseInfoList(choose);
		mCourseInfoAdapter = new CourseInfoAdapter(mContext, mList);
		
		// initView has to run before addFun and initCourseList, because both attach listeners to
		// the fields it fills.
		initView();
		addFun();
		
		initCourseList();
	}
	
	/**
	 * Looks up the views into fields, gives the round head image a 1px white border, shows the
	 * stored logo, and starts with the selection bar hidden.
	 */
	private void initView()
	{
		mGridView = (GridView) findViewById(R.id.gridview);
		mCheckBox = (CheckBox) findViewById(R.id.select_btn);
		mOperationLL = (LinearLayout) findViewById(R.id.operation_ll);
		mDeleteBtn = (Button) findViewById(R.id.delete_btn);
		mUploadBtn = (Button) findViewById(R.id.upload_btn);
		mCompleteBtn = (Button) findViewById(R.id.complete_btn);
		mSelectCountTv = (TextView) findViewById(R.id.choose_count_tv);
		mUserHeadImageview = (CircleImageView) findViewById(R.id.user_head_imageview);
		mUserHeadImageview.setBorderWidth(1);
		mUserHeadImageview.setBorderColor(0xffffffff);
		mMoreBtn = (ImageButton) findViewById(R.id.more_btn);
		// An empty logo path, such as the one left after logout, makes setUserHead show the
		// default user drawable.
		setUserHead(UserInfoModel.getLogo());
		
		mOperationLL.setVisibility(View.GONE);
		
		TextView gotoTv = (TextView) findViewById(R.id.goto_tv);
		gotoTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		mOperationLL.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.right_to_left));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == AFTER_DRAW)
		{
			// Only the local list is reloaded. If the server list is shown when the draw screen or
			// course list returns, the grid keeps its current items.
			if (choose == 0)
			{
				mList = mCourseInfoModel.getCourseInfoList(choose);
				mCourseInfoAdapter.refresh(mList);
			}
		}
		else if (requestCode == USER_INFO)
		{
			setUserHead(UserInfoModel.getLogo());
			// The user may have signed in or out in UserActivity. The server list is fetched only
			// when it is the one selected and a login now exists. This is also how the list loads
			// after the switch was checked while signed out.
			if (choose == 1 && UserInfoModel.isLogin())
			{
				// The selection bar is hidden because selection mode is never entered while choose
				// is 1.
				mOperationLL.setVisibility(View.GONE);
				// 从网络获取微课信息
				ApiModel.getInstance().getMyWeikeList(UserInfoModel.getToken(), 0, 100, new RequestCallBack<String>()
				{
					@Override
					public void onFailure(HttpException exception, String message)
					{
						Toast.makeText(mContext, "网络异常:" + message, Toast.LENGTH_SHORT).show();
					}
					
					@Override
					public void onSuccess(ResponseInfo<String> response)
					{
						try
						{
							// The reply is a JSON object with error_code. On STATUS_OK, data is an
							// array with one object per course, and each object is serialised back
							// to a string and handed to CourseInfoBean.parseFromJson.
							JSONObject retJo = new JSONObject(response.result);
							if (retJo.getInt("error_code") == ApiModel.STATUS_OK)
							{
								JSONArray dataJa = retJo.getJSONArray("data");
								// The list is cleared in place only after a good reply, so a
								// network failure or an error reply leaves the previous items on
								// screen.
								mList.clear();
								for (int i = 0; i < dataJa.length(); ++i)
								{
									JSONObject tmpJo = dataJa.getJSONObject(i);
									CourseInfoBean tmpBean = new CourseInfoBean();
									tmpBean.parseFromJson(tmpJo.toString());
									mList.add(tmpBean);
								}
								mCourseInfoAdapter.refresh(mList);
							}
							else
							{
								Toast.makeText(mContext, "返回异常:"+retJo.getString("error_msg"), Toast.LENGTH_SHORT).show();
							}
						}
						catch (JSONException e)
						{
							// A malformed reply is only logged; the grid keeps whatever it showed
							// before.
							e.printStackTrace();
						}
					}
				});
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Wires the draw entry, the list switch, the three selection-bar buttons, the head image and
	 * the more button. It must run after initView has filled the view fields.
	 */
	private void addFun()
	{
		findViewById(R.id.draw_ay).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(Welcome.this, DrawAy.class);
				// AFTER_DRAW makes onActivityResult reload the local list when the draw screen
				// closes.
				startActivityForResult(intent, AFTER_DRAW);
				overridePendingTransition(R.anim.up_entry, R.anim.up_exit);
			}
		});
		
		mCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// Any change of the switch ends selection mode, so taps open courses again.
				// checkFlag values are left as they are.
				isOperation = false;
				if (isChecked)
				{
					// When signed out, choose is set to 1, the grid is emptied and UserActivity is
					// opened. The USER_INFO branch of onActivityResult then fetches the server
					// list once a login exists.
					if (!UserInfoModel.isLogin())
					{// 未登录
						choose = 1;
						mList.clear();
						mCourseInfoAdapter.refresh(mList);
						Intent intent = new Intent(mContext, UserActivity.class);
						startActivityForResult(intent, USER_INFO);
						overridePendingTransition(R.anim.right_to_left_entry, R.anim.right_to_left_exit);
					}
					else
					{
						choose = 1;
						mOperationLL.setVisibility(View.GONE);
						// 从网络获取微课信息
						ApiModel.getInstance().getMyWeikeList(UserInfoModel.getToken(), 0, 100, new RequestCallBack<String>()
						{
							@Override
							public void onFailure(HttpException exception, String message)
							{
								Toast.makeText(mContext, "网络异常:" + message, Toast.LENGTH_SHORT).show();
							}
							
							@Override
							public void onSuccess(ResponseInfo<String> response)
							{
								try
								{
									// Parsed the same way as in the USER_INFO branch of
									// onActivityResult: on STATUS_OK the list is cleared and
									// rebuilt from data, and otherwise error_msg is shown in a
									// toast.
									JSONObject retJo = new JSONObject(response.result);
									if (retJo.getInt("error_code") == ApiModel.STATUS_OK)
									{
										JSONArray dataJa = retJo.getJSONArray("data");
										mList.clear();
										for (int i = 0; i < dataJa.length(); ++i)
										{
											JSONObject tmpJo = dataJa.getJSONObject(i);
											CourseInfoBean tmpBean = new CourseInfoBean();
											tmpBean.parseFromJson(tmpJo.toString());
											mList.add(tmpBean);
										}
										mCourseInfoAdapter.refresh(mList);
									}
									else
									{
										Toast.makeText(mContext,
												"返回异常:" + retJo.getString("error_msg"),
												Toast.LENGTH_SHORT).show();
									}
								}
								catch (JSONException e)
								{
									e.printStackTrace();
								}
							}
						});
					}
				}
				else
				{
					mOperationLL.setVisibility(View.GONE);
					
					// The local list is read again from the store and assigned as a new mList
					// object, which the adapter receives through refresh.
					choose = 0;
					mList = mCourseInfoModel.getCourseInfoList(choose);
					mCourseInfoAdapter.refresh(mList);
				}
			}
		});
		
		mCompleteBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Leaves selection mode: hides the bar, ends isOperation and resets every item's
				// checkFlag before redrawing.
				mOperationLL.setVisibility(View.GONE);
				isOperation = false;
				for (int i = 0; i < mList.size(); ++i)
				{
					mList.get(i).resetCheckFlag();
				}
				mCourseInfoAdapter.refresh(mList);
			}
		});
		
		mUploadBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				new AlertDialog.Builder(mContext).setTitle("提示")
						.setMessage("确定上传所选课程？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								// dealNothing stays true when no item has checkFlag 2, and in that
								// case a toast asks for a course to be picked.
								boolean dealNothing = true;
								for (int i = mList.size() - 1; i >= 0; --i)
								{
									if (mList.get(i).checkFlag == 2)
									{
										// upload only starts its request chain and sets the item's
										// status to 2. Each course leaves mList later, when its
										// last request succeeds.
										upload(mList.get(i));
										dealNothing = false;
									}
								}
								if (dealNothing)
								{
									Toast.makeText(mContext, "请选择课程", Toast.LENGTH_SHORT).show();
								}
								else
								{
									mCourseInfoAdapter.refresh(mList);
								}
							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								
							}
						})
						.create()
						.show();
			}
		});
		
		mDeleteBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				new AlertDialog.Builder(mContext).setTitle("提示")
						.setMessage("确定删除所选课程？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								boolean dealNothing = true;
								// Walking from the end keeps the indexes of unvisited items valid
								// while remove(i) shifts later ones left. For example, with items
								// 0 to 3 and items 1 and 3 checked, item 3 is removed first, then
								// item 1, leaving the old items 0 and 2.
								for (int i = mList.size() - 1; i >= 0; --i)
								{
									if (mList.get(i).checkFlag == 2)
									{
										// Each checked course is deleted from the local store by
										// its unique key before it leaves mList, so the store and
										// the grid stay in step.
										mCourseInfoModel.delCourseByUnique(mList.get(i).unique);
										mList.remove(i);
										dealNothing = false;
									}
								}
								if (dealNothing)
								{
									Toast.makeText(mContext, "请选择课程", Toast.LENGTH_SHORT).show();
								}
								else
								{
									// The count is recomputed instead of being set directly. Every
									// item with checkFlag 2 was removed above, so it comes out 0.
									int selectCount = 0;
									for (int i = 0; i < mList.size(); ++i)
									{
										if (mList.get(i).checkFlag == 2)
											++selectCount;
									}
									mSelectCountTv.setText(String.valueOf(selectCount));
									mCourseInfoAdapter.refresh(mList);
								}
							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								
							}
						})
						.create()
						.show();
			}
		});
		
		// Opens UserActivity with USER_INFO, so on return the head image is redrawn and, while
		// choose is 1, the server list is fetched again.
		mUserHeadImageview.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(mContext, UserActivity.class);
				startActivityForResult(intent, USER_INFO);
				overridePendingTransition(R.anim.right_to_left_entry, R.anim.right_to_left_exit);
			}
		});
		
		mMoreBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(mContext, MoreActivity.class);
				startActivityForResult(intent, MORE_INFO);
				overridePendingTransition(R.anim.right_to_left_entry, R.anim.right_to_left_exit);
			}
		});
	}
	
	/**
	 * Shows the default user drawable for an empty path, and otherwise lets BitmapHelper's loader
	 * display the path into the head image. path must not be null, because length() is called on
	 * it.
	 */
	private void setUserHead(String path)
	{
		if (path.length() == 0)
		{
			mUserHeadImageview.setImageDrawable(getResources().getDrawable(R.drawable.user_block_1x_03));
		}
		else
		{
			BitmapHelper.getBitmapUtils(mContext).display(mUserHeadImageview, path);
		}
	}
	
	/**
	 * Builds one 500 by 600 popup that serves as both login form and account panel. Signed-out
	 * users see school, username, password, register and login. Signed-in users see head image,
	 * nickname, change password and logout.
	 */
	private void showLoginPopup()
	{
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.login, null);
		
		// The popup is kept in mPopu, which the back, login and logout handlers dismiss.
		mPopu = new PopupWindow(layout, 500, 600);
		mPopu.setFocusable(true);
		mPopu.setOutsideTouchable(false);
		mPopu.showAtLocation(mGridView, Gravity.CENTER, 0, 25);
		
		ImageButton backBtn = (ImageButton) layout.findViewById(R.id.cancel_btn);
		backBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mPopu.dismiss();
			}
		});
		
		final CircleImageView userHeadImageview = (CircleImageView) layout.findViewById(R.id.user_head_imageview);
		final TextView userNameTextview = (TextView) layout.findViewById(R.id.user_name_textview);
		ImageView registerBtn = (ImageView) layout.findViewById(R.id.register_btn);
		registerBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showRegisterPopup();
			}
		});
		final LinearLayout inputLl = (LinearLayout) layout.findViewById(R.id.input_ll);
		RelativeLayout schoolRl = (RelativeLayout) layout.findViewById(R.id.school_rl);
		final TextView schoolTv = (TextView) layout.findViewById(R.id.school_name_textview);
		final EditText usernameEt = (EditText) layout.findViewById(R.id.user_name_et);
		final EditText passwordEt = (EditText) layout.findViewById(R.id.password_et);

		// The form is prefilled with the stored school name, username and password.
		schoolTv.setText(UserInfoModel.getNodeName());
		usernameEt.setText(UserInfoModel.getUsername());
		passwordEt.setText(UserInfoModel.getPassword());
		schoolRl.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showPickSchoolPopup(schoolTv);
			}
		});
		
		final Button loginBtn = (Button) layout.findViewById(R.id.login_btn);
		Button changePasswordBtn = (Button) layout.findViewById(R.id.change_password_btn);
		Button logoutBtn = (Button) layout.findViewById(R.id.logout_btn);
		
		loginBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The school id comes from UserInfoModel, where the school picker stores it. A
				// value of 0 means no school was picked, and the login stops with a toast.
				final int nodeId = UserInfoModel.getNodeId();
				final String username = usernameEt.getText().toString();
				// Username and password are stored before validation, so even a rejected attempt
				// keeps what was typed for the next prefill.
				UserInfoModel.setUsername(username);
				final String password = passwordEt.getText().toString();
				UserInfoModel.setPassword(password);

				if (nodeId == 0)
				{
					Toast.makeText(mContext, "请选择学校", Toast.LENGTH_SHORT).show();
				}
				else if (username.length() == 0)
				{
					Toast.makeText(mContext, "请输入用户名", Toast.LENGTH_SHORT).show();
				}
				else if (password.length() == 0)
				{
					Toast.makeText(mContext, "请输入密码", Toast.LENGTH_SHORT).show();
				}
				else
				{
					ApiModel.getInstance().loginByNode(nodeId, username, password, new RequestCallBack<String>()
					{
						@Override
						public void onFailure(HttpException exception, String message)
						{
							Toast.makeText(mContext, "请求异常" + message, Toast.LENGTH_SHORT).show();
						}
						
						@Override
						public void onSuccess(ResponseInfo<String> response)
						{
							try
							{
								JSONObject jo = new JSONObject(response.result);
								// On STATUS_OK the reply carries a token and a user object with
								// nick, logo and name. All of them are stored, and then the main
								// head image is redrawn from the new logo before the popup closes.
								if (jo.getInt("error_code") == ApiModel.STATUS_OK)
								{
									UserInfoModel.setToken(jo.getString("token"));
									JSONObject userJo = jo.getJSONObject("user");
									UserInfoModel.setNick(userJo.getString("nick"));
									UserInfoModel.setLogo(userJo.getString("logo"));
									UserInfoModel.setName(userJo.getString("name"));
									
									setUserHead(UserInfoModel.getLogo());
									
									mPopu.dismiss();
								}
								else
								{
									Toast.makeText(mContext, "登录失败" + jo.getString("error_msg"),
											Toast.LENGTH_SHORT).show();
								}
							}
							catch (JSONException e)
							{
								e.printStackTrace();
							}
						}
					});
					
				}
			}
		});
		
		changePasswordBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// mPopu is passed so that a successful password change also closes this login
				// popup.
				showChangePasswordPopup(mPopu);
			}
		});
		
		logoutBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ApiModel.getInstance().logout(UserInfoModel.getToken(), new RequestCallBack<String>()
				{
					@Override
					public void onFailure(HttpException exception, String message)
					{
						Toast.makeText(mContext, "请求失败" + message, Toast.LENGTH_SHORT).show();
					}
					
					@Override
					public void onSuccess(ResponseInfo<String> response)
					{
						try
						{
							JSONObject jo = new JSONObject(response.result);
							// STATUS_NOT_LOGIN is treated like success, so a session the server no
							// longer knows still clears the local user data.
							if (jo.getInt("error_code") == ApiModel.STATUS_OK
									|| jo.getInt("error_code") == ApiModel.STATUS_NOT_LOGIN)
							{
								UserInfoModel.clear();
								// Both the popup's head image and the main head image are reset;
								// setUserHead with an empty path shows the default drawable.
								userHeadImageview.setImageBitmap(null);
								setUserHead("");
								mPopu.dismiss();
							}
							else
							{
								Toast.makeText(mContext, "退出异常" + jo.getString("error_msg"),
										Toast.LENGTH_SHORT).show();
							}
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
				});
			}
		});
		CheckBox userAgreementCb = (CheckBox) layout.findViewById(R.id.user_agreement_cb);
		userAgreementCb.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// The user-agreement box controls whether the login button reacts to clicks.
				if (isChecked)
				{
					loginBtn.setClickable(true);
				}
				else
				{
					loginBtn.setClickable(false);
				}
			}
		});
		
		// The layout is split into its two modes from the login state at the moment the popup
		// opens. Visibility is not switched afterwards, because successful login and logout
		// dismiss the popup instead.
		if (!UserInfoModel.isLogin())
		{
			userHeadImageview.setVisibility(View.GONE);
			userNameTextview.setVisibility(View.GONE);
			changePasswordBtn.setVisibility(View.GONE);
			logoutBtn.setVisibility(View.GONE);
		}
		else
		{
			registerBtn.setVisibility(View.GONE);
			inputLl.setVisibility(View.GONE);
			loginBtn.setVisibility(View.GONE);
			userAgreementCb.setVisibility(View.GONE);
			BitmapHelper.getBitmapUtils(mContext).display(userHeadImageview, UserInfoModel.getLogo());
			userNameTextview.setText(UserInfoModel.getNick());
		}
	}
	
	/**
	 * Shows the change-password form in mSubPopu over the login popup. parentPopup is that login
	 * popup, and it is closed together with this form on success.
	 */
	private void showChangePasswordPopup(final PopupWindow parentPopup)
	{
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.change_password, null);
		mSubPopu = new PopupWindow(layout, 500, 600);
		mSubPopu.setFocusable(true);
		mSubPopu.setOutsideTouchable(false);
		mSubPopu.showAtLocation(mGridView, Gravity.CENTER, 0, 25);
		
		TextView backBtn = (TextView) layout.findViewById(R.id.back_btn);
		final EditText oldPwdEt = (EditText) layout.findViewById(R.id.old_pwd_et);
		final EditText newPwd1Et = (EditText) layout.findViewById(R.id.new_pwd1_et);
		final EditText newPwd2Et = (EditText) layout.findViewById(R.id.new_pwd2_et);
		Button finishBtn = (Button) layout.findViewById(R.id.finish_btn);
		
		backBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mSubPopu.dismiss();
			}
		});
		
		finishBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String oldPwd = oldPwdEt.getText().toString();
				final String newPwd1 = newPwd1Et.getText().toString();
				String newPwd2 = newPwd2Et.getText().toString();
				// Checks in order that no field is empty, that the new password differs from the
				// old one, and that both new entries match. For example, old abc with new abd and
				// abd passes, while new abc and abc is refused as unchanged.
				if (oldPwd.length() == 0 || newPwd1.length() == 0 || newPwd2.length() == 0)
				{
					Toast.makeText(mContext, "密码不得为空", Toast.LENGTH_SHORT).show();
				}
				else if (newPwd1.equals(oldPwd))
				{
					Toast.makeText(mContext, "新旧密码不得相同", Toast.LENGTH_SHORT).show();
				}
				else if (!newPwd1.equals(newPwd2))
				{
					Toast.makeText(mContext, "两次新密码不一致", Toast.LENGTH_SHORT).show();
				}
				else
				{
					ApiModel.getInstance().resetPwd(UserInfoModel.getToken(),
							oldPwd,
							newPwd1,
							newPwd2,
							new RequestCallBack<String>()
							{
								@Override
								public void onFailure(HttpException exception, String message)
								{
									Toast.makeText(mContext, "网络异常:" + message, Toast.LENGTH_SHORT).show();
								}
								
								@Override
								public void onSuccess(ResponseInfo<String> response)
								{
									try
									{
										JSONObject resJo = new JSONObject(response.result);
										if (resJo.getInt("error_code") == ApiModel.STATUS_OK)
										{
											Toast.makeText(mContext, "成功", Toast.LENGTH_SHORT).show();
											parentPopup.dismiss();
											mSubPopu.dismiss();
											
											// After the change the new password is stored, the
											// main head image goes back to the default drawable
											// and UserInfoModel.clear runs, so the screen shows a
											// signed-out user.
											UserInfoModel.setPassword(newPwd1);
											setUserHead("");
											UserInfoModel.clear();
										}
										else
										{
											Toast.makeText(mContext, "请求失败:"+resJo.getString("error_msg"), Toast.LENGTH_SHORT).show();
										}
									}
									catch (JSONException e)
									{
										e.printStackTrace();
									}
								}
							});
				}
			}
		});
	}
	
	/**
	 * Lists schools from schoolList in mSubPopu. Picking one writes its name into refreshTv,
	 * stores its id and name in UserInfoModel, and gives its domain to ApiModel as the node URL.
	 */
	public void showPickSchoolPopup(final TextView refreshTv)
	{
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.popup_pick, null);
		mSubPopu = new PopupWindow(layout, 500, 600);
		mSubPopu.setFocusable(true);
		mSubPopu.setOutsideTouchable(false);
		mSubPopu.showAtLocation(mGridView, Gravity.CENTER, 0, 25);

		TextView backBtn = (TextView) layout.findViewById(R.id.back_btn);
		TextView titleTv = (TextView) layout.findViewById(R.id.title_tv);
		ListView pickLv = (ListView) layout.findViewById(R.id.id_name_lv);
		// The adapter shares schoolList, so schools appended by the request below appear after
		// adapter.refresh.
		final IdNameAdapter adapter = new IdNameAdapter(mContext, schoolList);
		pickLv.setAdapter(adapter);
		pickLv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				IdNameBean tmp = schoolList.get(position);
				refreshTv.setText(tmp.name);
				// Exactly one school ends up checked: the tapped position is set true and every
				// other entry false. The chosen school's domain is handed to ApiModel in the same
				// pass.
				for(int i=0; i<schoolList.size(); ++i)
				{
					if(i == position)
					{
						schoolList.get(i).checked = true;
						ApiModel.getInstance().setNodeUrl(schoolList.get(i).extraDomain);
					}
					else
					{
						schoolList.get(i).checked = false;
					}
				}
				adapter.refresh(schoolList);
				UserInfoModel.getInstance().setNodeId(tmp.id);
				UserInfoModel.getInstance().setNodename(tmp.name);

				mSubPopu.dismiss();
			}
		});
		backBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mSubPopu.dismiss();
			}
		});
		
		titleTv.setText("选择学校");
		// Schools are fetched only while the list is empty; a later opening reuses the loaded list
		// and its checked flags.
		if(schoolList.size() == 0)
		{
			ApiModel.getInstance().getAllLoginNode(new RequestCallBack<String>()
			{
				@Override
				public void onFailure(HttpException exception, String message)
				{
					Toast.makeText(mContext, "请求异常" + message, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess(ResponseInfo<String> response)
				{
					try
					{
						JSONObject jo = new JSONObject(response.result);
						int errorCode = jo.getInt("error_code");
						if(errorCode == ApiModel.STATUS_OK)
						{
							JSONArray ja = jo.getJSONArray("data");
							for(int i=0; i<ja.length(); ++i)
							{
								JSONObject jo1 = ja.getJSONObject(i);
								IdNameBean tmp = new IdNameBean();
								// Each data item is read for id, name and domain. A missing key
								// throws JSONException, which stops the loop, and items added
								// before it stay in schoolList.
								tmp.id = jo1.getInt("id");
								tmp.name = jo1.getString("name");
								tmp.extraDomain = jo1.getString("domain");
								schoolList.add(tmp);
							}
							adapter.refresh(schoolList);
						}
						else
						{
							Toast.makeText(mContext, "获取学校数据失败"+jo.getString("error_msg"), Toast.LENGTH_SHORT).show();
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			});
		}
	}
	
	/**
	 * Shows the register form in mSubPopu and sends username, both passwords, telephone and email
	 * to ApiModel.register.
	 */
	public void showRegisterPopup()
	{
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.register, null);
		mSubPopu = new PopupWindow(layout, 500, 600);
		mSubPopu.setFocusable(true);
		mSubPopu.setOutsideTouchable(false);
		mSubPopu.showAtLocation(mGridView, Gravity.CENTER, 0, 25);
		
		TextView backBtn = (TextView) layout.findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mSubPopu.dismiss();
			}
		});
		
		final EditText usernameEt = (EditText) layout.findViewById(R.id.user_name_et);
		final EditText passwordEt = (EditText) layout.findViewById(R.id.password_et);
		final EditText repasswordEt = (EditText) layout.findViewById(R.id.re_password_et);
		final EditText telephoneEt = (EditText) layout.findViewById(R.id.telephone_et);
		final EditText emailEt = (EditText) layout.findViewById(R.id.email_et);
		Button submitBtn = (Button) layout.findViewById(R.id.submit_btn);
		
		submitBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String username = usernameEt.getText().toString();
				String password = passwordEt.getText().toString();
				String repassword = repasswordEt.getText().toString();
				String telephone = telephoneEt.getText().toString();
				String email = emailEt.getText().toString();
				
				// Only the username and the two passwords are checked. Telephone and email may be
				// empty and are sent as typed.
				if (username.length() == 0)
				{
					Toast.makeText(mContext, "请输入用户名", Toast.LENGTH_SHORT).show();
				}
				else if (password.length() == 0 || repassword.length() == 0)
				{
					Toast.makeText(mContext, "请输入密码", Toast.LENGTH_SHORT).show();
				}
				else if(!password.equals(repassword))
				{
					Toast.makeText(mContext, "两次密码不一致", Toast.LENGTH_SHORT).show();
				}
				else
				{
					ApiModel.getInstance().register(username,
							password,
							repassword,
							telephone,
							email,
							new RequestCallBack<String>()
							{
								@Override
								public void onFailure(HttpException exception, String message)
								{
									Toast.makeText(mContext, "请求异常" + message, Toast.LENGTH_SHORT).show();
								}

								@Override
								public void onSuccess(ResponseInfo<String> response)
								{
									try
									{
										JSONObject jo = new JSONObject(response.result);
										int errorCode = jo.getInt("error_code");
										// On success only the form closes and no login follows, so
										// signing in still goes through the login popup.
										if(errorCode == ApiModel.STATUS_OK)
										{
											Toast.makeText(mContext, "注册成功", Toast.LENGTH_SHORT).show();
											mSubPopu.dismiss();
										}
										else
										{
											Toast.makeText(mContext, "注册失败"+jo.getString("error_msg"), Toast.LENGTH_SHORT).show();
										}
									}
									catch (JSONException e)
									{
										e.printStackTrace();
									}
								}
							});
				}
			}
		});
	}
	
	/**
	 * Shows a 300 by 600 menu at the right edge with a half-transparent black background. The
	 * help, feedback and about entries each close the menu before opening their own popup.
	 */
	private void showMorePopup()
	{
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.more, null);
		
		mPopu = new PopupWindow(layout, 300, 600);
		mPopu.setBackgroundDrawable(new PaintDrawable(Color.argb(127, 0, 0, 0)));// 半透明效果
		mPopu.setFocusable(true);
		// Unlike the other popups, this one accepts outside touches. With the background drawable
		// set above, a touch outside the menu dismisses it.
		mPopu.setOutsideTouchable(true);
		mPopu.showAtLocation(mGridView, Gravity.RIGHT, 0, 0);
		mPopu.update();
		
		LinearLayout helpLl = (LinearLayout) layout.findViewById(R.id.help_ll);
		LinearLayout ecourageLl = (LinearLayout) layout.findViewById(R.id.ecourage_ll);
		LinearLayout reportLl = (LinearLayout) layout.findViewById(R.id.report_ll);
		LinearLayout aboutLl = (LinearLayout) layout.findViewById(R.id.about_ll);
		helpLl.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mPopu.dismiss();
				showHelpPopup();
			}
		});
		reportLl.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mPopu.dismiss();
				showReportPopup();
			}
		});
		aboutLl.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mPopu.dismiss();
				showAboutPopup();
			}
		});
	}
	
	/**
	 * Opens a full-screen popup with a WebView that loads the path of MyContants.WEBSITE_URL, with
	 * JavaScript and built-in zoom controls enabled.
	 */
	protected void showAboutPopup()
	{
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.popup_about, null);
		final PopupWindow tmpPopu = new PopupWindow(layout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		tmpPopu.setFocusable(true);
		tmpPopu.setOutsideTouchable(false);
		tmpPopu.showAtLocation(mGridView, Gravity.CENTER, 0, 0);
		
		TextView backBtn = (TextView) layout.findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				tmpPopu.dismiss();
			}
		});
		WebView websiteWv = (WebView) layout.findViewById(R.id.website_wv);
		WebSettings websiteWs = websiteWv.getSettings();
		websiteWs.setJavaScriptEnabled(true);
		websiteWs.setBuiltInZoomControls(true);
		// Returning true after loadUrl keeps followed links inside this WebView instead of passing
		// them to another app.
		websiteWv.setWebViewClient(new WebViewClient()
		{
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				view.loadUrl(url);
				return true;
			}
		});
		websiteWv.loadUrl(MyContants.WEBSITE_URL.getPath());
	}
	
	/**
	 * Builds a full-screen help pager from the two drawables in imageDrawable, with one dot view
	 * per page. The dot for the selected page gets a different drawable.
	 */
	protected void showHelpPopup()
	{
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.popup_help, null);
		final PopupWindow tmpPopu = new PopupWindow(layout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		tmpPopu.setFocusable(true);
		tmpPopu.setOutsideTouchable(false);
		tmpPopu.showAtLocation(mGridView, Gravity.CENTER, 0, 0);
		
		int[] imageDrawable = new int[] {R.drawable.f, R.drawable.w};
		
		TextView backBtn = (TextView) layout.findViewById(R.id.back_btn);
		ViewPager imagesVp = (ViewPager) layout.findViewById(R.id.images_vp);
		final ArrayList<ImageView> imgIvList = new ArrayList<ImageView>();
		final ArrayList<TextView> dotTvList = new ArrayList<TextView>();
		LinearLayout dotLl = (LinearLayout) layout.findViewById(R.id.dot_ll);
		// The dot row is cleared so that, after the loop, it holds exactly one dot per image, in
		// the same order as imgIvList.
		dotLl.removeAllViews();
		for(int i=0; i<imageDrawable.length; ++i)
		{
			ImageView tmpIv = new ImageView(mContext);
			tmpIv.setBackgroundDrawable(getResources().getDrawable(imageDrawable[i]));
			imgIvList.add(tmpIv);
			TextView tmpTv = new TextView(mContext);
			tmpTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.delete_img));
			dotTvList.add(tmpTv);
			dotLl.addView(tmpTv);
		}
		
		backBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				tmpPopu.dismiss();
			}
		});
		imagesVp.setAdapter(new PagerAdapter()
		{
			@Override
			public boolean isViewFromObject(View arg0, Object arg1)
			{
				return arg0 == arg1;}
			
			@Override
			public int getCount()
			{
				return 0;
			}
			
			// Adds the page's ImageView to the pager and returns that same view, which
			// isViewFromObject then matches by identity.
			@Override
			public Object instantiateItem(ViewGroup container, int position)
			{
				((ViewPager) container).addView(imgIvList.get(position));
				return imgIvList.get(position);
			}
		});
		imagesVp.setOnPageChangeListener(new OnPageChangeListener()
		{
			@Override
			public void onPageScrollStateChanged(int arg0)
			{}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{}
			
			// Redraws every dot: the selected page gets the highlight drawable and all others the
			// plain one. For example, with two pages, selecting page 1 highlights the second dot
			// and resets the first.
			@Override
			public void onPageSelected(int arg0)
			{
				for (int i = 0; i < dotTvList.size(); ++i)
				{
					if (i == arg0)
					{
						dotTvList.get(i).setBackgroundDrawable(getResources().getDrawable(
								R.drawable.course_detail_edit_course_06));
					}
					else
					{
						dotTvList.get(i).setBackgroundDrawable(getResources().getDrawable(R.drawable.delete_img));
					}
				}
			}
		});
	}
	
	/**
	 * Shows the feedback form in mSubPopu. Only the content is required, and it is sent together
	 * with the token, telephone and email.
	 */
	protected void showReportPopup()
	{
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.report, null);
		mSubPopu = new PopupWindow(layout, 500, 600);
		mSubPopu.setFocusable(true);
		mSubPopu.setOutsideTouchable(false);
		mSubPopu.showAtLocation(mGridView, Gravity.CENTER, 0, 25);
		
		ImageButton backBtn = (ImageButton) layout.findViewById(R.id.cancel_btn);
		final EditText contentEt = (EditText) layout.findViewById(R.id.content_et);
		final EditText telephoneEt = (EditText) layout.findViewById(R.id.telephone_et);
		final EditText emailEt = (EditText) layout.findViewById(R.id.email_et);
		Button finishBtn = (Button) layout.findViewById(R.id.finish_btn);
		
		backBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mSubPopu.dismiss();
			}
		});
		
		finishBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String content = contentEt.getText().toString();
				String telephone = telephoneEt.getText().toString();
				String email = emailEt.getText().toString();
				if (content.length() == 0)
				{
					Toast.makeText(mContext, "请输入内容", Toast.LENGTH_SHORT).show();
				}
				else
				{
					ApiModel.getInstance().report(UserInfoModel.getToken(), content, telephone, email, new RequestCallBack<String>()
					{
						@Override
						public void onFailure(HttpException exception, String message)
						{
							Toast.makeText(mContext, "请求异常：" + message, Toast.LENGTH_SHORT).show();
						}
						
						@Override
						public void onSuccess(ResponseInfo<String> response)
						{
							try
							{
								JSONObject jo = new JSONObject(response.result);
								int errorCode = jo.getInt("error_code");
								if (errorCode == ApiModel.STATUS_OK)
								{
									// On success the form closes; on an error reply it stays open
									// with error_msg in a toast, so the text can be sent again.
									Toast.makeText(mContext, "成功", Toast.LENGTH_SHORT).show();
									mSubPopu.dismiss();
								}
								else
								{
									Toast.makeText(mContext, "反馈失败：" + jo.getString("error_msg"),
											Toast.LENGTH_SHORT).show();
								}
							}
							catch (JSONException e)
							{
								e.printStackTrace();
							}
						}
					});
				}
			}
		});
	}
	
	/**
	 * Shows a course's cover and details in mPopu, with upload and play buttons. Status 1 hides
	 * the upload button and makes play look for local files first.
	 */
	protected void showCourseInfoPopup(final CourseInfoBean tmpCourseInfoBean)
	{
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.popup_course_info, null);
		mPopu = new PopupWindow(layout, 500, 600);
		mPopu.setFocusable(true);
		mPopu.setOutsideTouchable(false);
		mPopu.showAtLocation(mGridView, Gravity.CENTER, 0, 25);
		
		TextView backBtn = (TextView) layout.findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mPopu.dismiss();
			}
		});
		
		final ImageView coverIv = (ImageView) layout.findViewById(R.id.cover_iv);
		final TextView nameTv = (TextView) layout.findViewById(R.id.course_name_tv);
		final TextView typeTv = (TextView) layout.findViewById(R.id.type_tv);
		final TextView usernameTv = (TextView) layout.findViewById(R.id.username_tv);
		final TextView ctimeTv = (TextView) layout.findViewById(R.id.ctime_tv);
		final TextView gradeTv = (TextView) layout.findViewById(R.id.grade_tv);
		final TextView subjectTv = (TextView) layout.findViewById(R.id.subject_tv);
		final ImageButton playBtn = (ImageButton) layout.findViewById(R.id.play_btn);
		final ImageButton uploadBtn = (ImageButton) layout.findViewById(R.id.upload_btn);
		final TextView knowledgeTv = (TextView) layout.findViewById(R.id.knowledge_tv);
		final TextView descTv = (TextView) layout.findViewById(R.id.desc_tv);
		
		BitmapHelper.getBitmapUtils(mContext).display(coverIv, tmpCourseInfoBean.coverPath);
		nameTv.setText(tmpCourseInfoBean.name);
		typeTv.setText(tmpCourseInfoBean.getTypeDesc(mContext));
		usernameTv.setText(tmpCourseInfoBean.username);
		ctimeTv.setText(tmpCourseInfoBean.getCreatedTime());
		gradeTv.setText(tmpCourseInfoBean.getGradeDesc(mContext));
		subjectTv.setText(tmpCourseInfoBean.getSubjectDesc(mContext));
		knowledgeTv.setText(tmpCourseInfoBean.getKnowledgeDesc());
		descTv.setText(tmpCourseInfoBean.desc);
		
		// Status 1 is the value upload writes to the store once every request has succeeded, so a
		// course already uploaded cannot be sent again from here.
		if (tmpCourseInfoBean.status == 1)
		{
			uploadBtn.setVisibility(View.GONE);
		}
		
		uploadBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// upload marks the course in mList and runs in the background, so the popup can
				// close right away.
				upload(tmpCourseInfoBean);
				mPopu.dismiss();
			}
		});
		playBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (tmpCourseInfoBean.status == 1)
				{// 上传过则先检测本地有无文件夹
					// Both the unpacked folder and the zip path are built from unique. Each must
					// resolve inside the work directory, otherwise a toast is shown and nothing is
					// downloaded or played.
					if (!isInWorkDir(MyContants.getDir(tmpCourseInfoBean.unique))
							|| !isInWorkDir(MyContants.getDir("") + tmpCourseInfoBean.unique + ".zip"))
					{
						Toast.makeText(mContext, "课程路径异常", Toast.LENGTH_SHORT).show();
						mPopu.dismiss();
						return;
					}
					File f = new File(MyContants.getDir(tmpCourseInfoBean.unique));
					// A missing folder, or one with no files, means the course is not unpacked on
					// this device. The zip is then downloaded into the work directory and unpacked
					// before playing.
					if (!f.exists() || f.listFiles().length == 0)
					{// 无解压文件夹或空文件夹则下载解压
						ApiModel.getInstance().download(tmpCourseInfoBean.zipFilePath,
								MyContants.getDir("") + tmpCourseInfoBean.unique + ".zip",
								new RequestCallBack<File>()
								{
									@Override
									public void onFailure(HttpException exception, String message)
									{
										Toast.makeText(mContext, "下载失败" + message, Toast.LENGTH_SHORT).show();
										mPopu.dismiss();
									}
									
									@Override
									public void onSuccess(ResponseInfo<File> response)
									{
										File zipFile = new File(MyContants.getDir("") + tmpCourseInfoBean.unique
												+ ".zip");
										File targetDir = new File(MyContants.getDir(tmpCourseInfoBean.unique));
										// The target folder is created if it is absent, so the
										// unzip has a destination.
										if (!targetDir.exists())
										{
											targetDir.mkdir();
										}
										try
										{
											// Playback starts only if unzipping succeeds. A
											// ZipException or IOException shows a toast, and the
											// popup closes in every case.
											ZipUtil.upZipFile(zipFile, MyContants.getDir(tmpCourseInfoBean.unique));
											// 执行视频播放操作
											
											Intent intent = new Intent(mContext, StartRunAy.class);
											// Status 0 is passed here in place of the course's own
											// status 1, once its files are on the device.
											intent.putExtra("status", 0);
											intent.putExtra("unique", tmpCourseInfoBean.unique);
											intent.putExtra("name", tmpCourseInfoBean.name);
											intent.putExtra("videoPath", tmpCourseInfoBean.formatVideoPath);
											startActivity(intent);
											overridePendingTransition(R.anim.up_entry, R.anim.up_exit);
										}
										catch (ZipException e)
										{
											Toast.makeText(mContext, "解压失败，zip文件异常", Toast.LENGTH_SHORT).show();
											e.printStackTrace();
										}
										catch (IOException e)
										{
											Toast.makeText(mContext, "解压失败，文件io异常", Toast.LENGTH_SHORT).show();
											e.printStackTrace();
										}
										mPopu.dismiss();
									}
								});
					}
					else
					{// 执行视频播放操作
						mPopu.dismiss();
						Intent intent = new Intent(mContext, StartRunAy.class);
						intent.putExtra("status", 0);
						intent.putExtra("unique", tmpCourseInfoBean.unique);
						intent.putExtra("name", tmpCourseInfoBean.name);
						intent.putExtra("videoPath", tmpCourseInfoBean.formatVideoPath);
						startActivity(intent);
						overridePendingTransition(R.anim.up_entry, R.anim.up_exit);
					}
				}
				else
				{
					// Courses whose status is not 1 are played from their local files right away,
					// and their own status is passed on.
					mPopu.dismiss();
					Intent intent = new Intent(mContext, StartRunAy.class);
					intent.putExtra("status", tmpCourseInfoBean.status);
					intent.putExtra("unique", tmpCourseInfoBean.unique);
					intent.putExtra("name", tmpCourseInfoBean.name);
					intent.putExtra("videoPath", tmpCourseInfoBean.formatVideoPath);
					startActivity(intent);
					overridePendingTransition(R.anim.up_entry, R.anim.up_exit);
				}
			}
		});
	}
	
	/**
	 * Returns true only when path, after getCanonicalPath resolves . and .. and links, lies under
	 * the work directory. For example, with base /w, /w/a/../b resolves to /w/b and passes, while
	 * /w/../x resolves to /x and fails.
	 */
	private boolean isInWorkDir(String path)
	{
		try
		{
			String basePath = new File(MyContants.getDir("")).getCanonicalPath();
			// The trailing separator keeps a sibling that shares the prefix from passing. With
			// base /w/, the path /wx/a is refused, but without the separator it would start with
			// /w.
			if (!basePath.endsWith(File.separator))
			{
				basePath += File.separator;
			}
			return new File(path).getCanonicalPath().startsWith(basePath);
		}
		catch (IOException e)
		{
			// A path that cannot be resolved counts as outside the work directory.
			return false;
		}
	}
	
	/**
	 * Uploads one course in three chained requests: the cover image ("image"), then the zip
	 * ("compress"), then addWeike with both returned URLs. Each step starts only after the
	 * previous one returns error_code 0. Any network failure, unreadable reply or non-zero
	 * error_code sets status 3 and refreshes the grid. Full success removes the item from mList
	 * and marks the course as status 1 in the local store.
	 */
	private void upload(final CourseInfoBean courseInfo)
	{
		// Status 2 is set on the entry in mList whose unique matches, so the grid shows that
		// course as uploading. The search stops at the first match.
		for (int i = 0; i < mList.size(); ++i)
		{
			if (mList.get(i).unique.equals(courseInfo.unique))
			{
				mList.get(i).status = 2;
				break;
			}
		}
		// Every callback below updates this course itself, not an index: uploads running together
		// finish in any order and each removes its own course from mList.
		mCourseInfoAdapter.refresh(mList);
		
		// 开始上传
		ApiModel.getInstance().resourceUpload(UserInfoModel.getToken(),
				"image",
				courseInfo.coverPath,
				"",
				"",
				new RequestCallBack<String>()
				{
					@Override
					public void onFailure(HttpException exception, String message)
					{
						Toast.makeText(mContext, "网络异常" + message, Toast.LENGTH_SHORT).show();
						courseInfo.status = 3;
						mCourseInfoAdapter.refresh(mList);
					}
					
					@Override
					public void onSuccess(ResponseInfo<String> response)
					{
						try
						{
							JSONObject resJo = new JSONObject(response.result);
							// Only the first element of data is read, and its url becomes the
							// cover URL passed to addWeike once the zip upload has succeeded.
							if (resJo.getInt("error_code") == ApiModel.STATUS_OK)
							{
								// 获取图片的json
								final JSONObject imgJo = resJo.getJSONArray("data").getJSONObject(0);
								
								// 将压缩包也上传至网络
								ApiModel.getInstance().resourceUpload(UserInfoModel.getToken(),
										"compress",
										courseInfo.getZipPath(),
										"",
										"",
										new RequestCallBack<String>()
										{
											@Override
											public void onFailure(HttpException exception, String message)
											{
												Toast.makeText(mContext, "网络异常" + message, Toast.LENGTH_SHORT)
														.show();
												courseInfo.status = 3;
												mCourseInfoAdapter.refresh(mList);
											}
											
											@Override
											public void onSuccess(ResponseInfo<String> response)
											{
												try
												{
													JSONObject resJo = new JSONObject(response.result);
													if (resJo.getInt("error_code") == ApiModel.STATUS_OK)
													{
														// 获取压缩包的json
														JSONObject zipJo = resJo.getJSONArray("data")
																.getJSONObject(0);

														// 调用添加微课接口
														ApiModel.getInstance().addWeike(UserInfoModel.getToken(),
																imgJo.getString("url"),
																courseInfo.name,
																courseInfo.grade,
																courseInfo.stageId,
																courseInfo.subject,
																courseInfo.type,
																courseInfo.getKnowledgeIds(),
																courseInfo.getRelateCourseIds(),
																courseInfo.getRelateCourseDesc(),
																courseInfo.desc,
																"0",
																zipJo.getString("url"),
																new RequestCallBack<String>()
																{
																	@Override
																	public void onFailure(
																			HttpException exception,
																			String message)
																	{
																		Toast.makeText(mContext,
																				"网络异常" + message,
																				Toast.LENGTH_SHORT)
																				.show();
																		courseInfo.status = 3;
																		mCourseInfoAdapter.refresh(mList);
																	}
																	
																	@Override
																	public void onSuccess(
																			ResponseInfo<String> response)
																	{
																		try
																		{
																			// The addWeike reply is checked only for error_code;
																			// the rest of its body is not read.
																			JSONObject resJo = new JSONObject(response.result);
																			if (resJo.getInt("error_code") != ApiModel.STATUS_OK)
																			{
																				Toast.makeText(mContext,
																						"请求异常" + resJo.getString("error_msg"),
																						Toast.LENGTH_SHORT).show();
																				courseInfo.status = 3;
																				mCourseInfoAdapter.refresh(mList);
																				return;
																			}
																		}
																		catch (JSONException e)
																		{
																			e.printStackTrace();
																			courseInfo.status = 3;
																			mCourseInfoAdapter.refresh(mList);
																			return;
																		}
																		// 微课已全部上传
																		mList.remove(courseInfo);
																		mCourseInfoAdapter.refresh(mList);
																		// The selection count is recomputed because the
																		// course just removed may have been one of the
																		// checked items.
																		int checkedCount = 0;
																		for (int i = 0; i < mList.size(); ++i)
																		{
																			if (mList.get(i).checkFlag == 2)
																			{
																				checkedCount += 1;
																			}
																		}
																		mSelectCountTv
																				.setText(String.valueOf(checkedCount));
																		// A new CourseInfoModel writes status 1 for this
																		// unique. Later, that value hides the upload button
																		// and makes play look for local files.
																		CourseInfoModel model = new CourseInfoModel(
																				mContext);
																		// 修改本地微课状态为已上传
																		model.updateCourseStatusByUnique(
																				courseInfo.unique,
																				1);
																	}
																});
													}
													else
													{
														Toast.makeText(mContext,
																"请求异常" + resJo.getString("error_msg"),
																Toast.LENGTH_SHORT).show();
														courseInfo.status = 3;
														mCourseInfoAdapter.refresh(mList);
													}
												}
												catch (JSONException e)
												{
													e.printStackTrace();
													courseInfo.status = 3;
													mCourseInfoAdapter.refresh(mList);
												}
											}
										});
							}
							else
							{
								Toast.makeText(mContext, "请求异常" + resJo.getString("error_msg"),
										Toast.LENGTH_SHORT).show();
								courseInfo.status = 3;
								mCourseInfoAdapter.refresh(mList);
							}
						}
						catch (JSONException e)
						{
							e.printStackTrace();
							courseInfo.status = 3;
							mCourseInfoAdapter.refresh(mList);
						}
					}
				});
	}
	
	/**
	 * Attaches the shared adapter to the grid and routes taps and long presses according to
	 * isOperation.
	 */
	private void initCourseList()
	{
		mGridView.setAdapter(mCourseInfoAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// In selection mode a tap toggles the item through changeCheckFlag, and then every
				// item is recounted for checkFlag 2.
				if (isOperation)
				{
					mList.get(position).changeCheckFlag();
					int selectCount = 0;
					for (int i = 0; i < mList.size(); ++i)
					{
						if (mList.get(i).checkFlag == 2)
						{
							selectCount += 1;
						}
					}
					mSelectCountTv.setText(String.valueOf(selectCount));
					mCourseInfoAdapter.refresh(mList);
				}
				else
				{
					// 进入课程一览
					Intent intent = new Intent(mContext, CourseListActivity.class);
					// The whole list and the tapped position are sent to CourseListActivity, and
					// AFTER_DRAW brings a local reload on return. The cast requires mList to be an
					// ArrayList of Parcelable beans.
					intent.putParcelableArrayListExtra("course_list", (ArrayList<? extends Parcelable>) mList);
					intent.putExtra("choose_position", position);
					startActivityForResult(intent, AFTER_DRAW);
				}
			}
		});
		
		mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				// A long press does nothing while the server list is shown or while selection mode
				// is already on.
				if (choose == 1 || isOperation)
				{
					return false;
				}
				else
				{
					mOperationLL.setVisibility(View.VISIBLE);
					isOperation = true;
					// Entering selection mode calls changeCheckFlag on every item and then forces
					// the pressed one to 2. For example, with three items and a long press on item
					// 1, item 1 has checkFlag 2 and the count shows 1.
					for (int i = 0; i < mList.size(); ++i)
					{
						mList.get(i).changeCheckFlag();
						if (i == position)
						{
							mList.get(i).checkFlag = 2;
						}
					}
					mSelectCountTv.setText("1");
					mCourseInfoAdapter.refresh(mList);
					return true;
				}
			}
		});
	}
}
