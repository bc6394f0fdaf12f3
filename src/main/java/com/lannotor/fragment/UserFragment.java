/*
 * Shows one of five stacked sub-pages (profile, login, register, change password, school list)
 * inside a single layout and switches between them only by toggling visibility. Click listeners
 * wired in onActivityCreated call asynchronous ApiModel methods, parse the JSON reply, and compare
 * its error_code with ApiModel status constants. On success they write to the static UserInfoModel
 * store, then call resetUserInfo and an open* method to refresh the avatar and name and change
 * pages. Picking a school stores the node id, name and domain that login later relies on. Every
 * view is looked up through the host activity, so onActivityCreated must run before any open*
 * method or resetUserInfo.
 */
package com.lannotor.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lannotor.R;
import com.lannotor.adapter.IdNameAdapter;
import com.lannotor.bean.IdNameBean;
import de.hdodenhof.circleimageview.CircleImageView;
import com.lannotor.model.ApiModel;
import com.lannotor.model.UserInfoModel;
import com.lannotor.util.BitmapHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserFragment extends Fragment {

	/**
	 * View inflated on the first onCreateView and reused on later calls, so field values and typed
	 * text survive recreation of the view.
	 */
	private View mView;
	
	private LinearLayout userInfoLl = null; //个人信息
	private LinearLayout userLoginLl = null; //登录
	private LinearLayout userRegisterLl = null; //注册
	private LinearLayout userResetPwdLl = null; //修改密码
	private LinearLayout userSchoolLl = null; //选择学校
	private TextView parentTitleTv = null;
	
	private ProgressDialog mProgressDialog = null;
	
	/**
	 * Backing list shared with schoolAdapter and filled from the server; an empty list means
	 * schools are not loaded yet, which is what makes openSchoolPage fetch them.
	 */
	private ArrayList<IdNameBean> schoolList = null;
	private IdNameAdapter schoolAdapter = null;
	
	public UserFragment(){
		// With the instance retained, the same fragment object and its fields (mView, schoolList)
		// are kept when the host activity is recreated, for example on rotation.
		setRetainInstance(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(mView == null){
			mView = inflater.inflate(R.layout.user_frag, container,false);
		}else{
			// A view can have only one parent, so the cached view is detached from its previous
			// container before it is returned; adding a view that still has a parent throws
			// IllegalStateException.
			ViewGroup parent = (ViewGroup) mView.getParent();
			if(parent != null){
				parent.removeView(mView);
			}
		}
		return mView;
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); 
    	mProgressDialog.setTitle("提示"); 
    	mProgressDialog.setMessage("处理中，请稍后...");
    	mProgressDialog.setIndeterminate(false);
		
		schoolList = new ArrayList<IdNameBean>();
		schoolAdapter = new IdNameAdapter(getActivity(), schoolList);
		
		// The title view belongs to the host activity rather than to this fragment's layout; every
		// open* method writes its page title here.
		parentTitleTv = (TextView) getActivity().findViewById(R.id.title_tv);
		
		//获取所有的布局界面
		userInfoLl = (LinearLayout) getActivity().findViewById(R.id.user_info_ll);
		userLoginLl = (LinearLayout) getActivity().findViewById(R.id.user_login_ll);
		userRegisterLl = (LinearLayout) getActivity().findViewById(R.id.user_register_ll);
		userResetPwdLl = (LinearLayout) getActivity().findViewById(R.id.user_reset_password_ll);
		userSchoolLl = (LinearLayout) getActivity().findViewById(R.id.user_school_ll);
		
		//个人信息页面
		RelativeLayout resetPwdRl = (RelativeLayout) getActivity().findViewById(R.id.user_reset_password_rl); //个人信息页面 - 修改密码
		Button logoutBtn = (Button) getActivity().findViewById(R.id.user_logout_btn); //个人信息页面 - 退出
		
		resetPwdRl.setOnClickListener(new OnClickListener() { //修改密码
			@Override
			public void onClick(View v) {
				openResetPwdPage();
			}
		});
		
		logoutBtn.setOnClickListener(new OnClickListener() { //注销按钮
			@Override
			public void onClick(View v) {
				// Uses the stored token; a successful logout clears the local user data and
				// returns to the login page.
				ApiModel.getInstance().logout(UserInfoModel.getToken(), new RequestCallBack<String>(){
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							JSONObject jo = new JSONObject(arg0.result);
							// A not-logged-in code is handled like success, because either way the
							// server holds no session, so the local data is cleared in both cases.
							if(jo.getInt("error_code") == ApiModel.STATUS_OK ||
									 jo.getInt("error_code") == ApiModel.STATUS_NOT_LOGIN){
								//成功
								UserInfoModel.clear();
								resetUserInfo();
								openUserLoginPage();
								return;
							}
							
							Toast.makeText(getActivity(), "退出异常" + jo.getString("error_msg"), Toast.LENGTH_SHORT).show();
						} catch (JSONException e) {
							// A reply that is not valid JSON or lacks error_code is only printed,
							// and the user sees no message.
							e.printStackTrace();
						}
					}
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();						
					}
				});
			}
		});
		
		//登录页面
		RelativeLayout userSchoolRl = (RelativeLayout) getActivity().findViewById(R.id.user_school_rl); //登录页面 - 选择学校
		Button userLoginBtn = (Button) getActivity().findViewById(R.id.user_login_btn); //登录页面 - 登录
		RelativeLayout userRegisterRl = (RelativeLayout) getActivity().findViewById(R.id.user_register_rl); //登录页面 - 账号注册
		
		userSchoolRl.setOnClickListener(new OnClickListener() { //登录页面 - 点击选择学校
			@Override
			public void onClick(View v) {
				openSchoolPage();
			}
		});
		
		userLoginBtn.setOnClickListener(new OnClickListener() { //登录页面 - 点击登录按钮
			@Override
			public void onClick(View v) {
				EditText userUsernameEt = (EditText) getActivity().findViewById(R.id.user_username_et);
				EditText userPasswordEt = (EditText) getActivity().findViewById(R.id.user_password_et);
				final String username = userUsernameEt.getText().toString();
				final String password = userPasswordEt.getText().toString();
				// A node id of 0 means no school has been chosen yet. The checks run in order and
				// only the first failure is shown, so with no school and an empty username the
				// user sees only the school prompt.
				if(UserInfoModel.getNodeId() == 0){
					Toast.makeText(getActivity(), "请选择学校", Toast.LENGTH_SHORT).show();
				}else if(username.length() == 0){
					Toast.makeText(getActivity(), "请输入用户名", Toast.LENGTH_SHORT).show();
				}else if(password.length() == 0){
					Toast.makeText(getActivity(), "请选输入密码", Toast.LENGTH_SHORT).show();
				}else{
					// The request goes to the selected school's node, whose URL was set on
					// ApiModel when the school was picked.
					ApiModel.getInstance().loginByNode(UserInfoModel.getNodeId(), username, password, new RequestCallBack<String>(){
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							Toast.makeText(getActivity(), "请求异常" + arg1, Toast.LENGTH_SHORT).show();
						}
						@SuppressWarnings("static-access")
						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							try {
								JSONObject jo = new JSONObject(arg0.result);
								if(jo.getInt("error_code") != ApiModel.STATUS_OK){
									//登录失败
									Toast.makeText(getActivity(), "登录失败" + jo.getString("error_msg"), Toast.LENGTH_SHORT).show();
									return;
								}
								//登录成功
								UserInfoModel.setToken(jo.getString("token")); //返回用户token
								JSONObject userJo = jo.getJSONObject("user");
								UserInfoModel.setNick(userJo.getString("nick"));
								UserInfoModel.setLogo(userJo.getString("logo"));
								UserInfoModel.setName(userJo.getString("name"));
								// The typed credentials are kept so that openUserLoginPage can
								// fill the login fields again after logout.
								UserInfoModel.setUsername(username);
								UserInfoModel.setPassword(password);
								// The header is refreshed before the page switch so that the
								// profile page opens with the new nick and avatar.
								resetUserInfo();
								openUserInfoPage(); 
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				}
			}
		});
		
		userRegisterRl.setOnClickListener(new OnClickListener() { //登录页面 - 点击跳转注册页面
			@Override
			public void onClick(View v) {
				openUserRegisterPage();
			}
		});
		
		//选择学校页面
		final ListView schoolLv = (ListView) getActivity().findViewById(R.id.user_school_lv); //选择学校页面 - 学校列表
		schoolLv.setAdapter(schoolAdapter);
		schoolLv.setOnItemClickListener(new OnItemClickListener() { //学校列表点击事件
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Only the tapped position is marked checked and all others are unchecked. For
				// example, tapping position 2 of 4 leaves indices 0, 1 and 3 false. The tapped
				// school's id, name and domain become the current node.
				for(int i = 0; i < schoolList.size(); i++){
					if(i == arg2){
						schoolList.get(i).checked = true;
						UserInfoModel.setNodeId(schoolList.get(i).id);
						UserInfoModel.setNodename(schoolList.get(i).name);
						ApiModel.getInstance().setNodeUrl(schoolList.get(i).extraDomain);
					}else{
						schoolList.get(i).checked = false;
					}
				}
				// Returning to login refills the school text from UserInfoModel, so the new choice
				// is visible at once.
				openUserLoginPage();//跳转登录页面
			}
		});
		
		//修改密码页面
		Button userResetFinishBtn = (Button) getActivity().findViewById(R.id.user_reset_password_finish_btn); //修改密码页面 - 完成
		Button userResetPwdCancelBtn = (Button) getActivity().findViewById(R.id.user_reset_password_cancel_btn); //修改密码页面 - 取消
		
		userResetFinishBtn.setOnClickListener(new OnClickListener() { //完成按钮状态响应
			@Override
			public void onClick(View v) {
				EditText oldPwdEt = (EditText) getActivity().findViewById(R.id.user_reset_password_old_et);
				EditText newPwd1Et = (EditText) getActivity().findViewById(R.id.user_reset_password_pwd1_et);
				EditText newPwd2Et = (EditText) getActivity().findViewById(R.id.user_reset_password_pwd2_et);
				String oldPwd = oldPwdEt.getText().toString();
				final String newPwd1 = newPwd1Et.getText().toString();
				final String newPwd2 = newPwd2Et.getText().toString();
				// Checks run in order: any empty field, then new equals old, then the two new
				// entries differ. With old "a" and new entries "a" and "b", the user is told the
				// passwords must differ, not that they mismatch.
				if(oldPwd.length() == 0 || newPwd1.length() == 0 || newPwd2.length() == 0){
					Toast.makeText(getActivity(), "密码不得为空", Toast.LENGTH_SHORT).show();;
				}else if(newPwd1.equals(oldPwd)){
					Toast.makeText(getActivity(), "新旧密码不得相同", Toast.LENGTH_SHORT).show();;
				}else if(!newPwd1.equals(newPwd2)){
					Toast.makeText(getActivity(), "两次新密码不一致", Toast.LENGTH_SHORT).show();;
				}else{
					// Both new-password entries are sent along with the old one and the current
					// token.
					ApiModel.getInstance().resetPwd(UserInfoModel.getToken(), oldPwd, newPwd1, newPwd2, new RequestCallBack<String>(){
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							Toast.makeText(getActivity(), "网络异常:" + arg1, Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							try {
								JSONObject resJo = new JSONObject(arg0.result);
								if(resJo.getInt("error_code") != ApiModel.STATUS_OK){
									Toast.makeText(getActivity(), "请求失败:" + resJo.getString("error_msg"), Toast.LENGTH_SHORT).show();
								}else{
									Toast.makeText(getActivity(), "成功", Toast.LENGTH_SHORT).show();
									UserInfoModel.setPassword(newPwd1);
									// After a successful change the local user data is cleared and
									// the user is sent back to the login page to sign in again.
									UserInfoModel.clear();
									resetUserInfo();
									openUserLoginPage();
								}
							} catch (JSONException e) {
								// JSON 转换异常
								e.printStackTrace();
							}
						}
					});
				}
			}
		});
		userResetPwdCancelBtn.setOnClickListener(new OnClickListener() { //取消按钮状态响应
			@Override
			public void onClick(View v) {
				openUserInfoPage();
			}
		});
		
		//注册页面
		final Button userRegisterFinishBtn = (Button) getActivity().findViewById(R.id.user_register_finish_btn); //注册页面 - 完成
		final Button userRegisterCancelBtn = (Button) getActivity().findViewById(R.id.user_register_cancel_btn); //注册页面 - 取消
		
		userRegisterFinishBtn.setOnClickListener(new OnClickListener() {  //注册页面完成按钮状态响应
			@Override
			public void onClick(View v) {
				EditText usernameEt = (EditText) getActivity().findViewById(R.id.user_register_username_et);
				EditText passwordEt = (EditText) getActivity().findViewById(R.id.user_register_pwd1_et);
				EditText repasswordEt = (EditText) getActivity().findViewById(R.id.user_register_pwd2_et);
				EditText telephoneEt = (EditText) getActivity().findViewById(R.id.user_register_telephone_et);
				EditText emailEt = (EditText) getActivity().findViewById(R.id.user_register_email_et);
				
				final String username = usernameEt.getText().toString();
				final String password = passwordEt.getText().toString();
				final String repassword = repasswordEt.getText().toString();
				final String telephone = telephoneEt.getText().toString();
				final String email = emailEt.getText().toString();
				
				// Only the username and the two password entries are checked; telephone and email
				// may be empty and are passed on as typed.
				if(username.length() == 0){
					Toast.makeText(getActivity(), "请输入用户名", Toast.LENGTH_SHORT).show();
				}else if(password.length() == 0 || repassword.length() == 0){
					Toast.makeText(getActivity(), "请输入密码", Toast.LENGTH_SHORT).show();
				}else if(!password.equals(repassword)){
					Toast.makeText(getActivity(), "两次密码不一致", Toast.LENGTH_SHORT).show();
				}else{
					ApiModel.getInstance().register(username, password, repassword, telephone, email, new RequestCallBack<String>(){
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							Toast.makeText(getActivity(), "请求异常" + arg1, Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							try {
								JSONObject jo = new JSONObject(arg0.result);
								int errorCode = jo.getInt("error_code");
								if(errorCode != ApiModel.STATUS_OK){
									//注册失败
									Toast.makeText(getActivity(), "注册失败" + jo.getString("error_msg"), Toast.LENGTH_SHORT).show();
								}else{
									//注册成功，覆盖登录页面中的用户名和密码
									Toast.makeText(getActivity(), "注册成功", Toast.LENGTH_SHORT).show();
									// Registration returns no token, so the user is still logged
									// out; the stored username and password are copied into the
									// login fields by openUserLoginPage.
									UserInfoModel.setUsername(username);
									UserInfoModel.setPassword(password);
									openUserLoginPage();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				}
			}
		});
		userRegisterCancelBtn.setOnClickListener(new OnClickListener() { //注册页面取消按钮状态响应
			@Override
			public void onClick(View v) {
				openUserLoginPage();
			}
		});
		
		// The first visible page depends on the stored login state, so a returning user with saved
		// data skips the login page.
		if(UserInfoModel.isLogin()){ //判断登录状态若已经登录就跳转个人信息页面
			openUserInfoPage();
		}else{
			openUserLoginPage();
		}
		
		// Runs after the page choice so the header shows either the stored avatar and nick or the
		// logged-out defaults.
		resetUserInfo(); //重置个人信息
	}
	
	//关闭所有界面 
	protected void closeAllPage(){
		// Every sub-page is hidden so that the open* method that calls this can show exactly one.
		userInfoLl.setVisibility(View.GONE); //个人信息
		userLoginLl.setVisibility(View.GONE); //登录
		userRegisterLl.setVisibility(View.GONE); //注册
		userResetPwdLl.setVisibility(View.GONE); //修改密码
		userSchoolLl.setVisibility(View.GONE); //选择学校
	}
	
	//打开个人信息界面
	protected void openUserInfoPage(){
		// Hiding everything first keeps the rule that only one sub-page is visible at a time.
		closeAllPage();
		userInfoLl.setVisibility(View.VISIBLE);
		parentTitleTv.setText("个人资料");
	}
	
	//打开用户登录界面
	protected void openUserLoginPage(){
		closeAllPage();
		userLoginLl.setVisibility(View.VISIBLE);
		parentTitleTv.setText("用户登录");
		
		//输入框回填
		TextView userSchoolTv = (TextView) getActivity().findViewById(R.id.user_school_tv);
		// The school, username and password fields are filled from UserInfoModel on each visit,
		// which picks up values stored by login, registration or a school choice.
		EditText userUsernameEt = (EditText) getActivity().findViewById(R.id.user_username_et);
		EditText userPasswordEt = (EditText) getActivity().findViewById(R.id.user_password_et);
		userSchoolTv.setText(UserInfoModel.getNodeName());
		userUsernameEt.setText(UserInfoModel.getUsername());
		userPasswordEt.setText(UserInfoModel.getPassword());
	}
	
	//打开用户注册界面
	protected void openUserRegisterPage(){
		closeAllPage();
		userRegisterLl.setVisibility(View.VISIBLE);
		parentTitleTv.setText("用户注册");
	}
	
	//打开修改密码界面
	protected void openResetPwdPage(){
		closeAllPage();
		userResetPwdLl.setVisibility(View.VISIBLE);
		parentTitleTv.setText("修改密码");
	}
	
	//打开学校选择界面
	protected void openSchoolPage(){
		closeAllPage();
		userSchoolLl.setVisibility(View.VISIBLE);
		// The school list is fetched only while it is empty. After one successful load it is
		// cached for the life of the retained fragment, and a failed request leaves it empty so
		// that the next visit tries again.
		if(schoolList.size() == 0){
			ApiModel.getInstance().getAllLoginNode(new RequestCallBack<String>(){

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					Toast.makeText(getActivity(), "请求异常" + arg1, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					try {
						JSONObject jo = new JSONObject(arg0.result);
						int errorCode = jo.getInt("error_code");
						if(errorCode == ApiModel.STATUS_OK){
							JSONArray ja = jo.getJSONArray("data");
							// Clearing before filling prevents duplicate entries if more than one
							// request is in flight and each reply adds its rows.
							schoolList.clear();
							for(int i = 0; i < ja.length(); i++){
								JSONObject jo1 = ja.getJSONObject(i);
								IdNameBean tmp = new IdNameBean();
								// Each entry needs id, name and domain; the domain is what
								// setNodeUrl later receives when the school is tapped.
								tmp.id = jo1.getInt("id");
								tmp.name = jo1.getString("name");
								tmp.extraDomain = jo1.getString("domain");
								schoolList.add(tmp);
							}
							// This refresh shows the rows once the asynchronous reply arrives. The
							// refresh below runs immediately with whatever the list already holds.
							schoolAdapter.refresh(schoolList);
						}else{
							Toast.makeText(getActivity(), "获取学校数据失败" + jo.getString("error_msg"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
		schoolAdapter.refresh(schoolList);
		parentTitleTv.setText("选择学校");
	}
	
	/**
	 * Updates two avatar and name pairs: the header views and the profile page views. When logged
	 * in, both avatars load the logo URL through BitmapHelper and both names show the nick.
	 * Otherwise both avatars get the default drawable, the header name reads "未登录" and the profile
	 * name is blank.
	 */
	private void resetUserInfo() { //重置个人信息
		CircleImageView parentUserHeadCiv = (CircleImageView) getActivity().findViewById(R.id.user_head_civ);
		TextView parentUserNameTv = (TextView) getActivity().findViewById(R.id.user_name_tv);
		CircleImageView userHeadCiv = (CircleImageView) getActivity().findViewById(R.id.user_userhead_civ);
		TextView userNameTv = (TextView) getActivity().findViewById(R.id.user_username_tv);
		if(UserInfoModel.isLogin()){
			BitmapHelper.getBitmapUtils(getActivity()).display(parentUserHeadCiv, UserInfoModel.getLogo());
			BitmapHelper.getBitmapUtils(getActivity()).display(userHeadCiv, UserInfoModel.getLogo());
			parentUserNameTv.setText(UserInfoModel.getNick());
			userNameTv.setText(UserInfoModel.getNick());
		}else{
			parentUserHeadCiv.setImageDrawable(getResources().getDrawable(R.drawable.defalut_image_03));
			userHeadCiv.setImageDrawable(getResources().getDrawable(R.drawable.defalut_image_03));
			parentUserNameTv.setText("未登录");
			userNameTv.setText("");
		}
		
	}
	
}
