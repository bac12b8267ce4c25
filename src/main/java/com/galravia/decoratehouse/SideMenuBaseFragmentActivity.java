/*
 * Fragment-capable base activity that places the subclass's layout inside a left-side MenuDrawer
 * whose menu holds category, album, home and settings entries. onCreate runs initActivity, which
 * calls super.onCreate and requests a custom title only when titleContent is set. It then runs
 * initSideMenu, which attaches the drawer, sets viewContent as content and binds the entries, and
 * finally installs the title layout if one was given. Subclasses must call setViewContent before
 * super.onCreate, since it is unboxed there; setting titleContent is optional. Category and album
 * entries open their screens for result with SECOND_PAGE, and onResume closes the drawer on
 * return.
 */
package com.galravia.decoratehouse;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

/**
 * 侧边Menu基类
 */
public class SideMenuBaseFragmentActivity extends BaseFragmentActivity {

    /**
     * Request code shared by every startActivityForResult call here. It is static and not final,
     * so assigning it changes it for all subclasses.
     */
    public static int SECOND_PAGE = 10086;
    private Integer viewContent;
    private Integer titleContent;
    private MenuDrawer mDrawer;
    /**
     * Holds this activity, which serves as the Intent context and as the caller of
     * startActivityForResult.
     */
    private Activity activity;

    private View mMenuC1;
    private View mMenuC2;
    private View mMenuC3;
    private View mMenuC5;
    private View mMenuC148;
    private View mMenuAlbum;
    private View mMenuHome;
    private View mMenuSetting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activity = this;
        // Order matters: the custom title feature must be requested before initSideMenu sets
        // content, and setFeatureInt must come after the content is in place.
        initActivity(savedInstanceState);
        initSideMenu(savedInstanceState);

        // Skipped when no title layout was given, because in that case the custom title feature
        // was never requested in initActivity.
        if (titleContent != null) {
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, titleContent);
        }

    }

    /**
     * 初始化Activity
     */
    protected void initActivity(Bundle savedInstanceState) {
        // super.onCreate is reached only through this method, so an override of initActivity must
        // still lead to this call.
        super.onCreate(savedInstanceState);
        // Without a titleContent the activity keeps its default theme and title. setTitleContent
        // must therefore run before super.onCreate for the custom title to appear.
        if (titleContent != null) {
            setTheme(R.style.AppTheme);
            requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        }
    }

    /**
     * 初始化侧边栏
     */
    public void initSideMenu(Bundle savedInstanceState) {

        // Full-screen touch mode lets a drag from anywhere on the screen open the menu, not just
        // from the edge.
        mDrawer = MenuDrawer.attach(this, MenuDrawer.Type.BEHIND, Position.LEFT, MenuDrawer.MENU_DRAG_WINDOW);
        mDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_FULLSCREEN);
        mDrawer.setDropShadowSize(0);
        mDrawer.setContentView(viewContent);
        mDrawer.setMenuView(R.layout.menu_category);
        mDrawer.setMenuSize(getMenuSize());

        // This must follow setMenuView, because findViewById only finds the menu entries once the
        // menu layout is attached.
        initMenuContent();

    }

    /**
     * 绑定事件
     */
    private void initMenuContent(){

        mMenuHome = findViewById(R.id.side_menu_home);
        mMenuHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuHomeOnClick();
            }
        });

        mMenuC1 = findViewById(R.id.side_menu_c1);
        mMenuC1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuC1OnClick();
            }
        });

        mMenuC2 = findViewById(R.id.side_menu_c2);
        mMenuC2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuC2OnClick();
            }
        });

        mMenuC3 = findViewById(R.id.side_menu_c3);
        mMenuC3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuC3OnClick();
            }
        });

        mMenuC5 = findViewById(R.id.side_menu_c5);
        mMenuC5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuC5OnClick();
            }
        });

        mMenuC148 = findViewById(R.id.side_menu_c148);
        mMenuC148.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuC148OnClick();
            }
        });

        mMenuAlbum = findViewById(R.id.side_menu_album);
        mMenuAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuAlbumOnClick();
            }
        });

        mMenuSetting = findViewById(R.id.side_menu_setting);
        mMenuSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuSettingOnClick();
            }
        });

    }

    /**
     * Home leaves by finishing this activity, returning to whatever screen started it, with a
     * slide transition.
     */
    protected void MenuHomeOnClick() {
        finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * The category handlers do not close the drawer themselves; onResume closes it when the user
     * comes back.
     */
    protected void MenuC1OnClick() {
        Intent intent = new Intent();
        intent.setClass(activity, StoreListActivity.class);
        intent.putExtra("categoryId", 1L);
        intent.putExtra("categoryName", "装修设计");
        activity.startActivityForResult(intent, SECOND_PAGE);
    }

    protected void MenuC2OnClick() {
        Intent intent = new Intent();
        intent.setClass(activity, StoreListActivity.class);
        intent.putExtra("categoryId", 2L);
        intent.putExtra("categoryName", "二手房精装");
        activity.startActivityForResult(intent, SECOND_PAGE);
    }

    protected void MenuC3OnClick() {
        Intent intent = new Intent();
        intent.setClass(activity, StoreListActivity.class);
        intent.putExtra("categoryId", 3L);
        intent.putExtra("categoryName", "装修公司");
        activity.startActivityForResult(intent, SECOND_PAGE);
    }

    protected void MenuC5OnClick() {
        Intent intent = new Intent();
        intent.setClass(activity, StoreListActivity.class);
        intent.putExtra("categoryId", 5L);
        intent.putExtra("categoryName", "监理");
        activity.startActivityForResult(intent, SECOND_PAGE);
    }

    protected void MenuC148OnClick() {
        Intent intent = new Intent();
        intent.setClass(activity, StoreListActivity.class);
        intent.putExtra("categoryId", 148L);
        intent.putExtra("categoryName", "高端设计");
        activity.startActivityForResult(intent, SECOND_PAGE);
    }

    protected void MenuAlbumOnClick() {
        Intent intent = new Intent();
        intent.setClass(activity, WorksListActivity.class);
        activity.startActivityForResult(intent, SECOND_PAGE);
    }

    /**
     * Settings is started without a request code, unlike the other entries.
     */
    protected void MenuSettingOnClick() {
        Intent intent = new Intent();
        intent.setClass(activity, SettingActivity.class);
        startActivity(intent);
    }

    @Override
    public void onResume() {

        // The drawer closes without animation so the content is already showing when the activity
        // reappears.
        mDrawer.closeMenu(false);
        super.onResume();
    }

    /**
     * 获取侧边栏宽度，为屏幕宽度的80%
     *
     * @return menuWight
     */
    private Integer getMenuSize() {
        DisplayMetrics dm = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;// 屏幕宽度（像素）
        // Integer math truncates: a 1080 px wide screen gives 864, and a 1079 px one gives 863.
        return width * 80 / 100;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and only leaves the activity when the drawer is already
        // closed.
        if (getSideMenu().isMenuVisible()) {
            getSideMenu().closeMenu();
        } else {
            super.onBackPressed();
        }
    }

    public Integer getViewContent() {
        return viewContent;
    }

    public Integer getTitleContent() {
        return titleContent;
    }

    public MenuDrawer getSideMenu() {
        return mDrawer;
    }

    public void setViewContent(Integer viewContent) {
        this.viewContent = viewContent;
    }

    public void setTitleContent(Integer titleContent) {
        this.titleContent = titleContent;
    }

}
