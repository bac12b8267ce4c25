/*
 * Shows the handed-in paths one per page in a ViewPager, with a position title, and lets the user
 * drop pages until done. mPhotos is the single source for the adapter, the title and the result. A
 * deletion therefore only edits that list, then refreshes the pager and the title.
 */
package com.galravia.decoratehouse.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galravia.decoratehouse.R;
import com.galravia.decoratehouse.utils.BitmapUtils;

import java.util.ArrayList;

/**
 * Pages through the pictures PhotoPreview hands in; 删除 drops the current one. Back and 完成 both
 * return the pictures left under PhotoPicker.KEY_SELECTED_PHOTOS with RESULT_OK.
 */
public class PhotoPagerActivity extends Activity {

    private ViewPager mPager;
    private TextView mTitle;
    private Button mDelete;
    private Button mDone;
    private PagerAdapter mAdapter;
    private ArrayList<String> mPhotos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.picker_pager);

        // A copy, so the caller's list is only changed through the result.
        mPhotos = new ArrayList<String>(getIntent().getStringArrayListExtra(PhotoPreview.EXTRA_PHOTOS));

        initView();
        initPager();
        initButtons();
    }

    private void initView() {
        mPager = (ViewPager) findViewById(R.id.picker_pager);
        mTitle = (TextView) findViewById(R.id.picker_pager_title);
        mDelete = (Button) findViewById(R.id.picker_pager_delete);
        mDone = (Button) findViewById(R.id.picker_pager_done);
    }

    private void initPager() {
        mAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return mPhotos.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(PhotoPagerActivity.this);
                // The ImageView is sized to fill the pager, and its default fitCenter scaling
                // keeps the picture's aspect ratio.
                image.setImageBitmap(BitmapUtils.getSmallBitmap(mPhotos.get(position)));
                container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            // Every page is rebuilt after a deletion.
            @Override
            public int getItemPosition(Object object) {
                return POSITION_NONE;
            }
        };
        mPager.setAdapter(mAdapter);
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTitle();
            }
        });
        // ViewPager clamps an EXTRA_CURRENT_ITEM past the end to the last page.
        mPager.setCurrentItem(getIntent().getIntExtra(PhotoPreview.EXTRA_CURRENT_ITEM, 0));
        // Starting on page 0 reports no page change, so the title is set explicitly here.
        updateTitle();
    }

    private void updateTitle() {
        // The title is one-based: the second of three pages reads 2/3.
        mTitle.setText((mPager.getCurrentItem() + 1) + "/" + mPhotos.size());
    }

    private void initButtons() {
        mDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing the current index shifts the later paths down one place.
                mPhotos.remove(mPager.getCurrentItem());
                if (mPhotos.isEmpty()) {
                    // Deleting the last remaining picture ends the activity and returns an empty
                    // list.
                    returnPhotos();
                } else {
                    // Every page is marked POSITION_NONE, so the pager rebuilds and clamps its
                    // position. Deleting page index 2 of 3 leaves index 1, and the title reads
                    // 2/2.
                    mAdapter.notifyDataSetChanged();
                    updateTitle();
                }
            }
        });
        mDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnPhotos();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Pressing back reports RESULT_OK with the edited list rather than a cancel.
        returnPhotos();
    }

    private void returnPhotos() {
        Intent data = new Intent();
        data.putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, mPhotos);
        setResult(RESULT_OK, data);
        finish();
    }
}
