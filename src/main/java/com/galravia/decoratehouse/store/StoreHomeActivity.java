/*
 * Shows one store's page: a header filled from a store-detail request, and four tabs, each backed
 * by a fragment that gets the same storeId. onCreate reads storeId and the starting tab from the
 * intent, wires the title buttons and looks up the header views, then sends the request. When the
 * reply arrives, the header, booking button and mark toggle are set up and the toolbar is shown.
 * The tab strip and ViewPager are linked both ways, so a swipe selects the tab and a tab tap moves
 * the page. The mark toggle keeps a local MarkDB record and, for a logged-in user, mirrors each
 * change to the server.
 */
package com.galravia.decoratehouse.store;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.galravia.decoratehouse.BaseFragmentActivity;
import com.galravia.decoratehouse.DecorateApplication;
import com.galravia.decoratehouse.HomeActivity;
import com.galravia.decoratehouse.R;
import com.galravia.decoratehouse.SettingActivity;
import com.galravia.decoratehouse.anim.AnimImageListener;
import com.galravia.decoratehouse.anim.Rotate3dAnimation;
import com.galravia.decoratehouse.db.MarkDB;
import com.galravia.decoratehouse.dialog.ValidateMobileDialog;
import com.galravia.decoratehouse.service.StoreMarkService;
import com.galravia.decoratehouse.vo.StoreDetail;
import com.galravia.decoratehouse.vo.StoreMark;

import java.util.ArrayList;

import org.json.JSONObject;

public class StoreHomeActivity extends BaseFragmentActivity {

    /**
     * Tab captions in display order; index i here, in tabIconArrays and in fragmentsList must all
     * name the same tab.
     */
    private String[] tabArrays = new String[]{"店铺首页", "作品库", "会员评论", "最新活动"};
    private Integer[] tabIconArrays = new Integer[]{R.drawable.selector_works_tab_icon_home, R.drawable.selector_works_tab_icon_works, R.drawable.selector_works_tab_icon_comments, R.drawable.selector_works_tab_icon_promotions};
    ArrayList<Fragment> fragmentsList;
    ViewPager mViewPager;
    CoordinatorLayout mCoordinatorLayout;
    JsonObjectRequest storeRequest;
    StoreDetail storeDetail;
    Dialog dialog;
    TextView mStoreName;
    ImageView mStoreLogo;
    TextView mStoreRank;
    Button mBooking;
    View mMark;
    View mStoreToolbar;
    /**
     * Store whose page is shown; it is reused for the detail request, the local mark record and
     * the fragments' arguments.
     */
    private Long storeId;
    private Integer indexId;
    MarkDB markDB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_home);
        //init params
        storeId = getIntent().getLongExtra("storeId", 0);
        // A missing extra gives 0, which opens the first tab, just as a missing storeId extra
        // gives 0 above.
        indexId = getIntent().getIntExtra("indexId", 0);
        initTitle();
        // Views must be looked up before initStoreInfo, whose reply handler writes into them.
        initView();
        initStoreInfo();
        //init tabLayout
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_store_home);
        // The bound 4 matches the length of both caption arrays and of fragmentsList.
        for (int index = 0; index < 4; index++) {
            // Each tab uses the custom tab_view layout, so its title and icon are set through that
            // view rather than through the tab's own text.
            TabLayout.Tab tab = tabLayout.newTab().setCustomView(R.layout.tab_view);
            TextView mTabTitle = (TextView) tab.getCustomView().findViewById(R.id.tab_title);
            mTabTitle.setText(tabArrays[index]);
            ImageView mTabIcon = (ImageView) tab.getCustomView().findViewById(R.id.tab_icon);
            mTabIcon.setImageResource(tabIconArrays[index]);
            tabLayout.addTab(tab);
        }

        //init ViewPager and fragment
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        fragmentsList = new ArrayList<Fragment>();
        // One bundle carrying only storeId is given to all four fragments; each reads it back in
        // onActivityCreated.
        Bundle bundle = new Bundle();
        bundle.putLong("storeId", storeId);
        Fragment home = StoreHomeFragment.newInstance(this, bundle);
        Fragment works = StoreWorksFragment.newInstance(this, bundle);
        Fragment comments = StoreCommentsFragment.newInstance(this, bundle);
        Fragment promotions = StorePromotionsFragment.newInstance(this, bundle);
        fragmentsList.add(home);
        fragmentsList.add(works);
        fragmentsList.add(comments);
        fragmentsList.add(promotions);

        TabFragmentPagerAdapter tabFragmentPagerAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager(), fragmentsList);
        mViewPager.setAdapter(tabFragmentPagerAdapter);
        // Page changes update the selected tab, and the tab listener below turns tab taps into
        // page changes; together they keep both in step.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        //init tabLayout listener
        tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager));
        // Set after the adapter is attached so the page exists; the page listener then selects the
        // matching tab.
        mViewPager.setCurrentItem(indexId);
    }

    private void initTitle() {
        ImageView mBack = (ImageView) findViewById(R.id.back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageView mSettings = (ImageView) findViewById(R.id.settings);
        mSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(StoreHomeActivity.this, SettingActivity.class);
                startActivity(intent);
            }
        });

        ImageView mHome = (ImageView) findViewById(R.id.home);
        mHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NEW_TASK together with CLEAR_TASK drops every activity in the current task, so
                // HomeActivity starts as the only screen.
                Intent intent = new Intent(StoreHomeActivity.this, HomeActivity.class).setFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initView() {
        mStoreName = (TextView) findViewById(R.id.store_name);
        mStoreLogo = (ImageView) findViewById(R.id.store_logo);
        mStoreRank = (TextView) findViewById(R.id.store_rank);
        mBooking = (Button) findViewById(R.id.booking);
        mMark = findViewById(R.id.store_mark);
        mStoreToolbar = findViewById(R.id.store_toolbar);
        mCoordinatorLayout = (CoordinatorLayout) findViewById(R.id.activity_store_home_layout);
    }

    private void initStoreInfo() {
        // GET request with no body for the store detail, with the id appended as the last path
        // part; storeId 42 gives SERVER + /resource/decoratehouse/store/42.
        storeRequest = new JsonObjectRequest(DecorateApplication.SERVER + "/resource/decoratehouse/store" + "/" + storeId, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Volley delivers this on the main thread, so views can be written
                        // directly; the header setup below depends on storeDetail being set here
                        // first.
                        storeDetail = StoreDetail.valueOf(response);
                        mStoreName.setText(storeDetail.getStoreName());
                        mStoreName.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Tapping the name, like the logo below, returns to the first tab.
                                mViewPager.setCurrentItem(0);
                            }
                        });
                        mStoreRank.setText(storeDetail.getRankIndex());
                        // The default drawable serves both while loading and on error; the
                        // listener is given a rotation built from the logo's size at this moment.
                        ImageLoader.ImageListener listener = new AnimImageListener(mStoreLogo, R.drawable.store_logo_default,
                                R.drawable.store_logo_default, getLogoAnim());
                        imageLoader.get(storeDetail.getLogoImageUrl(), listener);
                        mStoreLogo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mViewPager.setCurrentItem(0);
                            }
                        });
                        // Both read storeDetail, so they run only once the reply has arrived.
                        initBooking();
                        initMark();
                        // The toolbar is shown only after a successful reply; the error path does
                        // not change its visibility.
                        mStoreToolbar.setVisibility(View.VISIBLE);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged; no retry is made and the header keeps its layout
                // defaults.
                Log.e("TAG", error.getMessage(), error);
            }
        });
        // mQueue is inherited through BaseFragmentActivity, as is the imageLoader used above.
        mQueue.add(storeRequest);
    }

    private void initBooking() {
        // Only the status string RUNNING enables booking; any other status leaves the button
        // without a click listener and greys it out.
        if (storeDetail.getStatus().equals("RUNNING")) { //正常营业状态才可以预约，
            mBooking.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is created on the first tap and reused afterwards, keeping the
                    // store id and name it was built with.
                    if (dialog == null) {
                        dialog = new ValidateMobileDialog(storeDetail.getStoreId().toString(), storeDetail.getStoreName(), StoreHomeActivity.this, mQueue);
                        dialog.show();
                    } else {
                        dialog.show();
                    }
                }
            });
        } else {
            mBooking.setBackgroundColor(Color.parseColor("#C8C8C8"));
        }
    }

    private void initMark() {
        // Marks are kept in a local database keyed by store id; find returns null when this store
        // has none.
        markDB = new MarkDB(this);
        //检测
        final ImageView mMarkIcon = (ImageView) mMark.findViewById(R.id.store_mark_icon);
        // The icon shows the current mark state before any tap.
        if (markDB.find(storeId) == null) {
            mMarkIcon.setImageResource(R.drawable.icon_mark_store);
        } else {
            mMarkIcon.setImageResource(R.drawable.icon_mark_on_store);
        }
        mMark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is read again on each tap instead of being cached, so the toggle
                // follows the database.
                StoreMark mark = markDB.find(storeId);
                if (mark == null) { //未收藏，点击表示收藏
                    markDB.add(storeDetail.getStoreId(), storeDetail.getStoreName(), storeDetail.getLogoImageUrl());
                    mMarkIcon.setImageResource(R.drawable.icon_mark_on_store);
                    // Server sync happens only for a logged-in user; the local record changes
                    // either way.
                    if (DecorateApplication.isLogin()) {
                        StoreMarkService.mark(mQueue, storeId);
                    }
                } else { //已收藏，点击表示取消收藏
                    markDB.delete(storeId);
                    mMarkIcon.setImageResource(R.drawable.icon_mark_store);
                    if (DecorateApplication.isLogin()) {
                        StoreMarkService.unMark(mQueue, storeId);
                    }
                }
            }
        });
    }

    public class TabFragmentPagerAdapter extends FragmentPagerAdapter {
        /**
         * List shared with the activity; its positions map one-to-one to the tabs.
         */
        ArrayList<Fragment> mFragmentsList;

        /**
         * Leaves mFragmentsList unset; getItem and getCount read it, so the activity uses the
         * two-argument form, which supplies the list.
         */
        public TabFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public TabFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragmentsList) {
            super(fm);
            mFragmentsList = fragmentsList;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when no fragment for the position is attached
            // yet, so these same instances are reused.
            return mFragmentsList.get(position);
        }


        @Override
        public int getCount() {
            return mFragmentsList.size();
        }
    }

    /**
     * The pivot is the logo's center, taken from its current width and height; a 120x80 view gives
     * 60 and 40. The rotation runs from 0 to -360 over 1500 ms, and fillAfter keeps the final
     * frame after it ends.
     */
    private Rotate3dAnimation getLogoAnim() {
        final float centerX = mStoreLogo.getWidth() / 2.0f;
        final float centerY = mStoreLogo.getHeight() / 2.0f;
        Rotate3dAnimation rotation = new Rotate3dAnimation(0, -360, centerX, centerY, 0, true);
        rotation.setDuration(1500L);
        rotation.setFillAfter(true);
        return rotation;
    }
}
