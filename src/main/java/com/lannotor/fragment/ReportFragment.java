/*
 * Feedback screen. Its view is inflated once and reused. When the finish button is pressed, the
 * content field is checked to be non-empty, then the content, phone and email are sent with the
 * user's token through ApiModel.report. The JSON reply's error_code decides which toast appears,
 * and the fields are cleared only when the report succeeds, so a failed report can be resent
 * without retyping.
 */
package com.lannotor.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lannotor.R;
import com.lannotor.model.ApiModel;
import com.lannotor.model.UserInfoModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 反馈
 *
 */
public class ReportFragment extends Fragment {

	
	private View mView;

	public ReportFragment() {
		// The retained fragment object survives activity recreation, which keeps mView alive and
		// makes the reuse branch in onCreateView reachable.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// On reuse the cached view still belongs to the old container; it is detached first
		// because a View with a parent cannot be added to another one.
		if (mView == null) {
			mView = inflater.inflate(R.layout.report_frag, container, false);
		} else {
			( (ViewGroup) mView.getParent()).removeView(mView);
		}
		return mView;

	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		final EditText reportContentEt,reportTelephoneEt,reportEmailEt;
		Button reportFinishBtn;
		
		// Widgets are found through the activity rather than mView, relying on the inflated layout
		// being in the activity's hierarchy by this callback.
		reportContentEt = (EditText) getActivity().findViewById(R.id.report_content_et);
		reportTelephoneEt = (EditText) getActivity().findViewById(R.id.report_telephone_et);
		reportEmailEt = (EditText) getActivity().findViewById(R.id.report_email_et);
		reportFinishBtn = (Button) getActivity().findViewById(R.id.report_finish_btn);
		
		reportFinishBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String content,telephone,email;
				content = reportContentEt.getText().toString();
				telephone = reportTelephoneEt.getText().toString();
				email = reportEmailEt.getText().toString();
				
				// Only the content is required; phone and email may be sent as empty strings.
				if (content.length() == 0) {
					Toast.makeText(getActivity(), "请输入内容", Toast.LENGTH_SHORT).show();
					return;
				}
				
				// The token comes from UserInfoModel; the callback runs when the request finishes,
				// not during this click.
				ApiModel.getInstance().report(UserInfoModel.getToken(), content, telephone, email, new RequestCallBack<String>() {
					
					@Override
					public void onFailure(HttpException arg0, String mess) {
						Toast.makeText(getActivity(), "请求异常："+mess, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							JSONObject jo = new JSONObject(arg0.result);
							int code = jo.getInt("error_code");
							// The server's error_code, not the HTTP status, decides success; any
							// value other than ApiModel.STATUS_OK shows the server's error_msg.
							if (code != ApiModel.STATUS_OK) {
								Toast.makeText(getActivity(), "反馈失败："+jo.getString("error_msg"), Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getActivity(), "成功", Toast.LENGTH_SHORT).show();
								
								// Clearing happens only on success, so after a failure the user
								// can retry without retyping.
								reportContentEt.setText("");
								reportTelephoneEt.setText("");
								reportEmailEt.setText("");
							}
						} catch (JSONException e) {
							// An unparseable reply or a missing error_code key only logs the stack
							// trace; the user sees no toast.
							e.printStackTrace();
						}
					}
				});
				
			}
		});
		
		
		
	}

	

}
