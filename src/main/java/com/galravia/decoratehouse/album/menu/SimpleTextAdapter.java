/*
 * List adapter for plain string rows: each row is inflated from fitler_item_text, its root is kept
 * in a holder for reuse, and its filter_item text view is set to provideItemText of the item.
 * Subclasses change the shown text through provideItemText and adjust new rows through
 * initCheckedLinearLayout.
 */
package com.galravia.decoratehouse.album.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galravia.decoratehouse.R;
import com.galravia.dropdownmenu.adapter.BaseBaseAdapter;
import com.galravia.dropdownmenu.view.FilterCheckedLinearLayout;

import java.util.List;

public class SimpleTextAdapter extends BaseBaseAdapter<String> {

    private final LayoutInflater inflater;

    public SimpleTextAdapter(List<String> data, Context context) {
        super(data, context);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FilterItemHolder holder = null;
        if (convertView == null) {
            // The layout root must be a FilterCheckedLinearLayout, or the cast below throws.
            convertView = inflater.inflate(R.layout.fitler_item_text, parent, false);
            holder = new FilterItemHolder();
            holder.filterCheckedLinearLayout = (FilterCheckedLinearLayout) convertView;
            initCheckedLinearLayout(holder.filterCheckedLinearLayout);
            convertView.setTag(holder);
        }
        else {
            holder = (FilterItemHolder) convertView.getTag();
        }
        String item = list.get(position);
        // Looked up on every bind; the holder caches only the row root.
        TextView nameTV = (TextView) holder.filterCheckedLinearLayout.findViewById(R.id.filter_item);
        nameTV.setText(provideItemText(item));
        return convertView;
    }

    public String provideItemText(String item) {
        return item;
    }

    public static class FilterItemHolder {
        FilterCheckedLinearLayout filterCheckedLinearLayout;
    }

    /**
     * Runs once per newly inflated row, never on reused ones.
     */
    protected void initCheckedLinearLayout(FilterCheckedLinearLayout view) {
        // do nothing
    }
}
