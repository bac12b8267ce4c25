/*
 * Lets the user type feedback and posts it to the server's feedback endpoint. onCreate sets the
 * theme, requests the custom title window feature, binds the views, fills the title bar and wires
 * the submit button. Submit rejects empty text with a toast; otherwise it shows a progress dialog
 * and queues a POST carrying the text as the "content" parameter. Success toasts, dismisses the
 * dialog and closes the screen, while failure logs, toasts and dismisses the dialog so the user
 * can try again. The request queue belongs to this activity and is stopped in onDestroy.
 */
package com.galravia.decoratehouse.settings;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.galravia.decoratehouse.BaseActivity;
import com.galravia.decoratehouse.DecorateApplication;
import com.galravia.decoratehouse.R;
import com.galravia.decoratehouse.dialog.ProgressDialog;
import com.galravia.decoratehouse.utils.CommonUtils;
import com.galravia.decoratehouse.widget.JsonObjectPostRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity {

    EditText mContent;

    Button mButton;

    RequestQueue mQueue;

    JsonObjectPostRequest mRequest;

    Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate so that the window created there uses it.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, and setFeatureInt after it, for
        // the custom title layout to be installed in place of the standard title.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_feedback);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.include_head_common);
        mQueue = Volley.newRequestQueue(this);
        // initView has to run before initFeedback, which attaches its listener to mButton.
        initView();
        initTitle();
        initFeedback();
    }

    private void initView() {
        mContent = (EditText) findViewById(R.id.feedback_content);
        mButton = (Button) findViewById(R.id.feedback_button);
    }

    private void initTitle(){
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("意见反馈");

        Button mBack = (Button) findViewById(R.id.back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedbackActivity.this.finish();
            }
        });
    }

    private void initFeedback() {
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TextUtils.isEmpty only rejects a zero-length string, so text made only of spaces
                // passes and is sent.
                if(TextUtils.isEmpty(mContent.getText().toString())){
                    Toast.makeText(FeedbackActivity.this, "反馈内容不能为空", Toast.LENGTH_SHORT).show();
                }else {
                    //显示加载进度条
                    dialog = new ProgressDialog(FeedbackActivity.this);
                    dialog.show();
                    // The map becomes the request's form parameters; "content" is the only key
                    // sent.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("content", mContent.getText().toString());
                    mRequest = new JsonObjectPostRequest(
                            DecorateApplication.SERVER + "/resource/decoratehouse/feedback",
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    Toast.makeText(FeedbackActivity.this, "提交反馈成功", Toast.LENGTH_SHORT).show();
                                    //设置隐藏加载进度条
                                    dialog.dismiss();
                                    // The screen closes only on success, so after a failure the
                                    // typed text stays in the box for another try.
                                    FeedbackActivity.this.finish();
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e("TAG", error.getMessage(), error);
                            Toast.makeText(FeedbackActivity.this, "提交反馈失败", Toast.LENGTH_SHORT).show();
                            //设置隐藏加载进度条
                            dialog.dismiss();
                        }
                    }, params);
                    mQueue.add(mRequest);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The queue was created for this activity in onCreate, so it is handed to
        // CommonUtils.stopQueue when the activity goes away.
        CommonUtils.stopQueue(mQueue);
        super.onDestroy();
    }
}
