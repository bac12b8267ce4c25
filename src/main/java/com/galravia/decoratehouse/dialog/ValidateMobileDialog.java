/*
 * Runs a dialog that verifies a mobile number with a check code and then books a store, switching
 * among validate, booking and complete panels inside one layout. Each time the dialog is shown, a
 * logged-in user goes straight to booking; anyone else starts at validate. Requesting a code posts
 * the number, starts a 90-second countdown on the code button and stores the returned verifiId.
 * Submitting the code posts number, verifiId and code, and on success registers the number and
 * slides to booking. Confirming posts the booking and slides to complete. All three requests go
 * through the shared queue and are kept in mRequest.
 */
package com.galravia.decoratehouse.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galravia.decoratehouse.DecorateApplication;
import com.galravia.decoratehouse.R;
import com.galravia.decoratehouse.widget.JsonObjectPostRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ValidateMobileDialog extends Dialog {

	String storeId;
	String storeName;
	Context context;
	RequestQueue mQueue;
	
	/**
	 * Replaced on every code request; the response callbacks cancel whichever timer is current
	 * when they run.
	 */
	CheckCodeCountDown countDown;
	View mDialogLayout;
	View mValidateLayout;
	View mBookingLayout;
	View mCompleteLayout;
	Button mBooking;
	Button mConfirm;
	EditText mMobile;
	EditText mCheckCode;
	TextView mCheckCodeButton;
	View mClose;
	View mMask;
	ImageView mLoading;
	TextView mDialogMobile;	
	TextView mStoreName;
	
	/**
	 * Holds only the most recently sent request of any of the three kinds, so the close button can
	 * cancel just that one.
	 */
	JsonObjectPostRequest mRequest;
	/**
	 * Stays null until a code response carries a verifiId; the booking click refuses to submit
	 * while it is empty.
	 */
	String verifiId;
	
	public ValidateMobileDialog(String storeId, String storeName, Context context,RequestQueue mQueue) {
		super(context,R.style.ValidateMobileDialog);
		this.storeId = storeId;
		this.storeName = storeName;
		this.context = context;
		this.mQueue = mQueue;
	}
	public ValidateMobileDialog(String storeId, String storeName, Context context,RequestQueue mQueue,int theme) {
		super(context, theme);
		this.storeId = storeId;
		this.storeName = storeName;
		this.context = context;
		this.mQueue = mQueue;
	}

	/**
	 * Unlike the other two constructors, this one passes no theme, so the dialog gets the default
	 * dialog style.
	 */
	protected ValidateMobileDialog(String storeId, String storeName, Context context,RequestQueue mQueue, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.storeId = storeId;
		this.storeName = storeName;
		this.context = context;
		this.mQueue = mQueue;
	}

	/**
	 * The order matters: initWidth sets the content view, so it must run before initView looks up
	 * any child view, and every init step after that needs the views initView found.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initWidth();
		initView();
		initObtainCheckCode();
		initBooking();
		initConfirm();
		initClose();
		// Not cancelable, so the back key and outside touches do not dismiss it; the close button
		// is the way out.
		this.setCancelable(false);
	}

	/**
	 * super.show() runs first because the first show triggers onCreate, and the panel views exist
	 * only after that.
	 */
	@Override
	public void show() {
		super.show();
		if(DecorateApplication.isLogin()){
			showBooking();
		}else{
			showValidate();
		}
	}
	
	/**
	 * Sets the window to the full screen width in pixels with wrapped height, after setContentView
	 * so the window holds the inflated layout.
	 */
	private void initWidth(){
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int width = dm.widthPixels;
		setContentView(R.layout.dialog_validate);
		getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
	
	private void initView(){
		mDialogLayout = findViewById(R.id.dialog_layout);
		mValidateLayout = findViewById(R.id.layout_validate);		
		mBookingLayout = findViewById(R.id.layout_booking);		
		mCompleteLayout =  findViewById(R.id.layout_complete);	
		mClose = findViewById(R.id.close);
		mMobile = (EditText)findViewById(R.id.mobile);
		mCheckCode = (EditText)findViewById(R.id.checkcode);
		mCheckCodeButton = (TextView)findViewById(R.id.checkcode_button);
		mBooking = (Button)findViewById(R.id.booking);
		mConfirm = (Button)findViewById(R.id.confirm);
		mMask = findViewById(R.id.mask);
		mDialogMobile = (TextView)findViewById(R.id.dialog_mobile);
		mStoreName = (TextView)findViewById(R.id.store_name);
		mStoreName.setText(storeName);
		mLoading = (ImageView)findViewById(R.id.dialog_loading);
	}
	
	/**
	 * Also hides the mask, so a dialog reopened while logged out never shows a leftover loading
	 * overlay.
	 */
	private void showValidate(){
		mBookingLayout.setVisibility(View.GONE);
		mValidateLayout.setVisibility(View.VISIBLE);
		mMask.setVisibility(View.GONE);
		mCompleteLayout.setVisibility(View.GONE);
	}
	/**
	 * Leaves the mask as it is; after verification the response callback hides it once the
	 * slide-out has begun.
	 */
	private void showBooking(){
		mBookingLayout.setVisibility(View.VISIBLE);
		mValidateLayout.setVisibility(View.GONE);	
		mCompleteLayout.setVisibility(View.GONE);
		mDialogMobile.setText(DecorateApplication.getMobile());
	}
	
	/**
	 * Only hides the booking panel, since complete is reached only from booking, where validate is
	 * already gone.
	 */
	private void showComplete(){
		mCompleteLayout.setVisibility(View.VISIBLE);
		mBookingLayout.setVisibility(View.GONE);
	}
	/**
	 * Attaches the loading animation to the spinner and shows the mask over the dialog while a
	 * request is pending.
	 */
	private void showMask(){
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
		mLoading.setAnimation(anim);
		mMask.setVisibility(View.VISIBLE);
	}
	
	private void hideMask(){
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
		mLoading.setAnimation(anim);
		mMask.setVisibility(View.GONE);
	}
	
	private void initObtainCheckCode(){
		//获取验证码的按钮
		mCheckCodeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(TextUtils.isEmpty(mMobile.getText())){
					Toast.makeText(context, "请输入手机号", Toast.LENGTH_SHORT).show();
				}else{
					// The timer is built before the request is sent, so its constructor disables
					// the button at once and repeated taps cannot send more requests.
					countDown = new CheckCodeCountDown(mCheckCodeButton);
					countDown.start();
					Map<String, String> params = new HashMap<String,String>();
					params.put("mobile", mMobile.getText().toString());
					mRequest = new JsonObjectPostRequest( DecorateApplication.SERVER + "/resource/mobile/checkcode",
						    new Response.Listener<JSONObject>() {
						        @Override
						        public void onResponse(JSONObject response) {
						        	try {
										// Success is judged by the presence of verifiId rather
										// than a status code; otherwise the server's errorMsg is
										// shown and the button is restored so the user can retry
										// at once.
										if(response.has("verifiId")){
											verifiId = response.getString("verifiId");
										}else{
											Toast.makeText(context, response.getString("errorMsg"), Toast.LENGTH_SHORT).show();
											countDown.cancel();
											resetCheckCodeButton();
										}
									} catch (JSONException e) {
										Toast.makeText(context, "获取验证码失败", Toast.LENGTH_SHORT).show();
										countDown.cancel();
										resetCheckCodeButton();
									}
						        }
						    }, new Response.ErrorListener() {
						        @Override
						        public void onErrorResponse(VolleyError error) {
						        	Log.e("TAG", error.getMessage(), error);
						        	 Toast.makeText(context, "获取验证码失败", Toast.LENGTH_SHORT).show();
						        	 countDown.cancel();
						        	 resetCheckCodeButton();
						        }
						    },params);
					// A 60000 ms timeout with 0 retries, so each tap makes exactly one attempt.
					mRequest.setRetryPolicy(new DefaultRetryPolicy(60000,0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
					mQueue.add(mRequest);
				}
			}
		});
	}
	
	private void initBooking(){
		
		mBooking.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(TextUtils.isEmpty(mMobile.getText())){
					Toast.makeText(context, "请输入手机号", Toast.LENGTH_SHORT).show();
				}else if(TextUtils.isEmpty(mCheckCode.getText())){
					Toast.makeText(context, "请输入验证码", Toast.LENGTH_SHORT).show();
				}else if(TextUtils.isEmpty(verifiId)){
					Toast.makeText(context, "请获取验证码", Toast.LENGTH_SHORT).show();
				}else{
					showMask();
					Map<String, String> params = new HashMap<String,String>();
					params.put("mobile", mMobile.getText().toString());
					params.put("checkCodeId", verifiId);
					params.put("checkCode", mCheckCode.getText().toString());
					mRequest = new JsonObjectPostRequest( DecorateApplication.SERVER+"/resource/decoratehouse/mobile/check",
						    new Response.Listener<JSONObject>() {
						        @Override
						        public void onResponse(JSONObject response) {
						        	try {
										// Only code 1 counts as success; any other value shows the
										// server's message, and a reply without code makes getInt
										// throw and shows the generic error toast.
										if(response.getInt("code") == 1){
											//验证成功后
											DecorateApplication.getInstance().register(mMobile.getText().toString());
											toBooking();
										}else{
											Toast.makeText(context, response.getString("message"), Toast.LENGTH_SHORT).show();
										}
									} catch (JSONException e) {
										Toast.makeText(context, "系统异常", Toast.LENGTH_SHORT).show();
									}
						        	// Runs after success, failure and JSON errors alike, so any
						        	// response clears the mask.
						        	hideMask();
						        }
						    }, new Response.ErrorListener() {
						        @Override
						        public void onErrorResponse(VolleyError error) {
						        	Log.e("TAG", error.getMessage(), error);
						        	Toast.makeText(context, "系统异常", Toast.LENGTH_SHORT).show();
						        	 hideMask();
						        }
						    },params);
					// A 10000 ms timeout with no retry; a timeout ends in the error listener,
					// which also clears the mask.
					mRequest.setRetryPolicy(new DefaultRetryPolicy(10000,0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
					mQueue.add(mRequest);
				}
			}
		});
	}

	
/**
 * No input checks here: the booking panel is reached only after login or verification, and the
 * stored mobile is sent as both contact name and contact mobile.
 */
private void initConfirm(){
		
		mConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showMask();
				Map<String, String> params = new HashMap<String,String>();
				params.put("storeId", storeId);
				params.put("contactName", DecorateApplication.getMobile());
				params.put("contactMobile", DecorateApplication.getMobile());
				mRequest = new JsonObjectPostRequest( DecorateApplication.SERVER+"/resource/decoratehouse/booking",
					    new Response.Listener<JSONObject>() {
					        @Override
					        public void onResponse(JSONObject response) {
					        	try {
									if(response.getInt("code") == 1){
										//预约成功
										toSuccess();
									}else{
										Toast.makeText(context, response.getString("message"), Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									Toast.makeText(context, "系统异常", Toast.LENGTH_SHORT).show();
								}
					        	hideMask();
					        }
					    }, new Response.ErrorListener() {
					        @Override
					        public void onErrorResponse(VolleyError error) {
					        	Log.e("TAG", error.getMessage(), error);
					        	Toast.makeText(context, "系统异常", Toast.LENGTH_SHORT).show();
					        	 hideMask();
					        }
					    },params);
				mRequest.setRetryPolicy(new DefaultRetryPolicy(10000,0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
				mQueue.add(mRequest);
			}
		});
	}
	

	/**
	 * Slides the dialog out, switches to the booking panel when that ends, then slides it back in;
	 * setFillAfter keeps the layout off-screen until the slide-in replaces it, so the old panel
	 * does not flash back.
	 */
	private void toBooking(){
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.dialog_slide_out_right);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				showBooking();
				Animation anim = AnimationUtils.loadAnimation(context, R.anim.dialog_slide_in_right);
				mDialogLayout.startAnimation(anim);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
		
		});
		anim.setFillAfter(true);
		mDialogLayout.startAnimation(anim);
	}
	
	/**
	 * The same slide-out, switch and slide-in sequence as toBooking, ending on the complete panel.
	 */
	private void toSuccess(){
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.dialog_slide_out_right);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				showComplete();
				Animation anim = AnimationUtils.loadAnimation(context, R.anim.dialog_slide_in_right);
				mDialogLayout.startAnimation(anim);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
		
		});
		anim.setFillAfter(true);
		mDialogLayout.startAnimation(anim);
	}
	
	/**
	 * Dismisses and then cancels the latest request; Volley does not deliver responses for
	 * cancelled requests, so its callbacks do not touch the dismissed dialog.
	 */
	private void initClose(){
		mClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				if(mRequest != null){
					mRequest.cancel();
				}
			}
		});
	}
	
	/**
	 * Counts down 90000 ms in 1000 ms ticks; building one disables the given view and greys its
	 * text until onFinish or an error restores it.
	 */
	public class CheckCodeCountDown extends CountDownTimer{
		
		TextView mCountDown;

		public CheckCodeCountDown(TextView countDown) {
			super(90000, 1000);
			mCountDown = countDown;
			mCountDown.setEnabled(false);
			mCountDown.setTextColor(Color.parseColor("#AAAAAA"));
		}

		@Override
		public void onFinish() {
			resetCheckCodeButton();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Shows whole seconds left by integer division, e.g. 45500 ms remaining displays 45.
			mCountDown.setText(millisUntilFinished/1000 + "秒后重发");
		}
		
		
	}
	/**
	 * Restores the label, the blue color and the enabled state, undoing what the countdown
	 * constructor changed; used both on finish and on a failed request.
	 */
	private void resetCheckCodeButton(){
		mCheckCodeButton.setText("获取验证码");
		mCheckCodeButton.setTextColor(Color.parseColor("#5A91FF"));
		mCheckCodeButton.setEnabled(true);
	}
	
}
