/*
 * Confirmation screen shown after a store comment. The back and complete buttons simply close it,
 * while the my-comments button closes it with result code TO_MY_COMMENT so the caller can tell
 * that choice apart.
 */
package com.galravia.decoratehouse.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.galravia.decoratehouse.BaseActivity;
import com.galravia.decoratehouse.R;

public class StoreCommentSuccessActivity extends BaseActivity {

    /**
     * This is a result code, not a request code. The back and complete buttons set no result, so
     * in those cases the caller receives the default RESULT_CANCELED.
     */
    public final static int TO_MY_COMMENT = 1011;
    private Button mToMyComment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        //将自定义布局文件设置给Activity
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_store_comment_success);
        // The completion header layout supplies the back, title and complete views that initTitle
        // looks up, so it must be installed before initTitle runs.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.include_head_complete);

        initTitle();
        initView();
    }

    private void initTitle(){
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("评价成功");

        Button mBack = (Button) findViewById(R.id.back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Button mCompleteButton = (Button) findViewById(R.id.complete);
        mCompleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView(){
        mToMyComment = (Button) findViewById(R.id.to_my_comment);
        mToMyComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The intent carries no extras. The caller learns only the result code.
                setResult(TO_MY_COMMENT, intent);
                finish();
            }
        });
    }
}
