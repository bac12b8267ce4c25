/*
 * List adapter that renders each Category as a button with a left icon, its name, and a selected
 * state when its id matches currentCategoryId. Clicks are forwarded to the OnMenuClickListener
 * passed in, which receives the Category itself, so the caller decides what a choice does.
 */
package com.galravia.decoratehouse;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.galravia.decoratehouse.vo.Category;

import java.util.List;

public class MenuCategoriesAdapter extends BaseAdapter {

    private ViewHolder holder;

    /**
     * Compared by equals in getView, and while null no row is shown selected. The setter does not
     * redraw rows itself; rows pick up a new value only when getView runs again.
     */
    Long currentCategoryId;

    Context context;

    List<Category> categories;

    LayoutInflater layoutInflater;

    OnMenuClickListener onMenuClickListener;

    public MenuCategoriesAdapter(Context context, List<Category> categories, OnMenuClickListener onMenuClickListener) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        this.categories = categories;
        this.onMenuClickListener = onMenuClickListener;
    }

    public void setCurrentCategoryId(Long currentCategoryId) {
        this.currentCategoryId = currentCategoryId;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are list positions, not category ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Category category = categories.get(position);
        // A recycled view without a holder tag is treated like no view and inflated fresh.
        if (convertView == null || convertView.getTag() == null) {
            convertView = layoutInflater.inflate(R.layout.menu_category_item, null);
            holder = new ViewHolder();
            holder.mCategory = (Button) convertView.findViewById(R.id.menu_category);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //添加左边的图标
        int resource = context.getResources().getIdentifier("icon_" + category.getId(), "drawable", "com.galravia.decoratehouse");
        Drawable drawable = context.getResources().getDrawable(resource);
        // setCompoundDrawables draws nothing without bounds, so they are set here to the
        // drawable's minimum size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        holder.mCategory.setCompoundDrawables(drawable, null, null, null);

        // A new listener is bound on every call so that a recycled button reports the category now
        // at this position, not the one it showed before.
        holder.mCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMenuClickListener.onClick(category);
            }
        });

        if (category.getId().equals(currentCategoryId)) {
            holder.mCategory.setSelected(true);
        } else {
            holder.mCategory.setSelected(false);
        }

        holder.mCategory.setText(category.getName());

        return convertView;
    }

    public interface OnMenuClickListener {
        void onClick(Category category);
    }

    public static class ViewHolder {
        private Button mCategory;
    }
}
