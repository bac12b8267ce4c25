/*
 * Builds the three filter panels of an album drop-down menu (decoration style, room type, room
 * region) and reports each pick to an OnFilterDoneListener. getView creates a new list view for
 * positions 0 to 2 on every call, each filled from one of the fixed label arrays; the style panel
 * also shows a per-style count taken from styleCount. A click finds the chosen label in its array,
 * turns its place into an index, and sends menu position, label and index through onFilterDone.
 * Counts only show if setStyleCount runs before the style panel is built.
 */
package com.galravia.decoratehouse.album.menu;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.galravia.dropdownmenu.adapter.MenuAdapter;
import com.galravia.dropdownmenu.interfaces.OnFilterDoneListener;
import com.galravia.dropdownmenu.interfaces.OnFilterItemClickListener;
import com.galravia.dropdownmenu.typeview.SingleListView;
import com.galravia.dropdownmenu.util.UIUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlbumDropMenuAdapter implements MenuAdapter {
    private Integer style = -1;
    private Integer type = -1;

    private Integer region = -1;
    /**
     * Keyed by the exact style label in decorationStyleArray; a label with no key shows a count of
     * 0.
     */
    Map<String,Integer> styleCount = new HashMap<>();
    /**
     * Array order fixes the index sent to the listener for this and the next two arrays: the first
     * entry gives -1, the second 0, and so on, so reordering changes the reported values.
     */
    String[] decorationStyleArray = new String[]{"全部风格","现代简约","美式","中式","法式","地中海","混搭","欧式","田园","LOFT","低调奢华","日式","其它"};
    String[] roomTypeArray = new String[]{"全部房型","一房","两房","三房","四房","复式","平层公寓","别墅","其它"};
    String[] roomRegionArray = new String[]{"全部区域","客厅","餐厅","卧室","书房","厨房","卫生间","阳台露台","其它"};
    private String[] titles;

    private final Context mContext;

    private OnFilterDoneListener onFilterDoneListener;

    /**
     * The length of titles sets how many menus exist, but only positions 0, 1 and 2 get a panel
     * built in getView.
     */
    public AlbumDropMenuAdapter(Context context,String[] titles,OnFilterDoneListener onFilterDoneListener) {
        mContext = context;
        this.titles = titles;
        this.onFilterDoneListener = onFilterDoneListener;
    }

    @Override
    public int getMenuCount() {
        return titles.length;
    }

    @Override
    public String getMenuTitle(int position) {
        return titles[position];
    }

    @Override
    public int getBottomMargin(int position) {
        // The same 140dp margin for every position, converted to pixels for this context.
        return UIUtil.dp(mContext,140);
    }

    @Override
    public View getView(int position, FrameLayout parentContainer) {
        // The existing child is only returned for positions outside 0 to 2; getChildAt gives null
        // when there is no such child.
        View view = parentContainer.getChildAt(position);
        switch (position) {
            case 0:
                view = createDecorationStyleMenuView();
                break;
            case 1:
                view = createRoomTypeMenuView();
                break;
            case 2:
                view = createRoomRegionMenuView();
                break;
        }

        return view;
    }

    private View createDecorationStyleMenuView() {
        // The adapter starts with no data; setList below supplies the rows.
        final SingleListView<StatisticsText> singleListView = new DecorationStyleSingleListView<StatisticsText>(mContext)
                .adapter(new StatisticsTextAdapter(null, mContext))
                .onItemClick(new OnFilterItemClickListener<StatisticsText>() {
                    @Override
                    public void onItemClick(StatisticsText text) {
                        // 首项（全部）对应 -1，其余从 0 开始
                        int titleIndex=-1;
                        // Counts the entries passed before the match: picking the third entry
                        // passes two mismatches, so -1 becomes 1. A label not in the array runs
                        // the loop to the end and leaves 12, the array length minus one.
                        for(String str:decorationStyleArray){
                            if(str.equals(text.getText())){
                                break;
                            }
                            titleIndex++;
                        }
                        onFilterDone(0, text.getText(), titleIndex);
                    }
                });
        List<StatisticsText> list = new ArrayList<>();

        Integer count = 0;
        for(String str:decorationStyleArray) {
            // Reset per label so a label without a key shows 0, not the previous count. The row
            // text is the count plus the unit suffix, so 5 becomes "5套"; a key mapped to null
            // yields "null套".
            count =0;
            if(styleCount.containsKey(str)){
                count = styleCount.get(str);
            }
            list.add(StatisticsText.createInstance(str, count + "套"));
        }
        singleListView.setList(list, -1);
        return singleListView;
    }


    /**
     * 简单的文字菜单过滤
     */
    private View createRoomTypeMenuView() {
        // Room type panel: plain strings shown as they are, rebuilt from roomTypeArray on every
        // call.
        final SingleListView<String> singleListView = new AlbumMenuSingleListView<String>(mContext)
                .adapter(new SimpleTextAdapter(null, mContext) {
                    @Override
                    public String provideItemText(String text) {
                        return text;
                    }
                })
                .onItemClick(new OnFilterItemClickListener<String>() {
                    @Override
                    public void onItemClick(String text) {
                        // 首项（全部）对应 -1，其余从 0 开始
                        int titleIndex=-1;
                        // Same index rule as the style panel: the second entry gives 0, and a text
                        // not in the nine-entry array ends at 8.
                        for(String str:roomTypeArray){
                            if(str.equals(text)){
                                break;
                            }
                            titleIndex++;
                        }

                        onFilterDone(1, text, titleIndex);
                    }
                });
        List<String> list = new ArrayList<>();
        for(String str:roomTypeArray)
            list.add(str);
        singleListView.setList(list, -1);
        return singleListView;
    }

    /**
     * 简单的文字菜单过滤
     */
    private View createRoomRegionMenuView() {
        final SingleListView<String> singleListView = new AlbumMenuSingleListView<String>(mContext)
                .adapter(new SimpleTextAdapter(null, mContext) {
                    @Override
                    public String provideItemText(String text) {
                        return text;
                    }

                })
                .onItemClick(new OnFilterItemClickListener<String>() {
                    @Override
                    public void onItemClick(String text) {
                        // 首项（全部）对应 -1，其余从 0 开始
                        int titleIndex=-1;
                        // Region picks map the same way; with nine entries the last one gives 7.
                        for(String str:roomRegionArray){
                            if(str.equals(text)){
                                break;
                            }
                            titleIndex++;
                        }
                        onFilterDone(2, text, titleIndex);
                    }
                });
        List<String> list = new ArrayList<>();
        for(String str:roomRegionArray)
            list.add(str);
        singleListView.setList(list, -1);
        return singleListView;
    }


    /**
     * The index is sent as a string, so the first entry arrives as "-1"; with no listener set the
     * pick is dropped.
     */
    private void onFilterDone(int position, String positionTitle, int titleIndex) {
        if (onFilterDoneListener != null) {
            onFilterDoneListener.onFilterDone(position, positionTitle, titleIndex + "");
        }
    }

    /**
     * The map itself is kept and only read when the style panel is built, so a call affects panels
     * created afterwards; passing null makes that build throw on containsKey.
     */
    public void setStyleCount(Map<String,Integer> count){
        styleCount = count;
    }
}
