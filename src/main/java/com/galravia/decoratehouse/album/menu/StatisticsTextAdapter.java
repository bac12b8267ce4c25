/*
 * List adapter for label-plus-count rows: each row is inflated from fitler_item_statistics, cached
 * through a holder, and its filter_item and filter_statistics text views are filled from a
 * StatisticsText. The decoration style panel uses it, with rows carrying counts like "5套".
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

public class StatisticsTextAdapter extends BaseBaseAdapter<StatisticsText> {

    private final LayoutInflater inflater;

    public StatisticsTextAdapter(List<StatisticsText> data, Context context) {
        super(data, context);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FilterItemHolder holder = null;
        if (convertView == null) {
            // Inflated rows must have a FilterCheckedLinearLayout root holding both text views, or
            // the cast or the setText calls fail.
            convertView = inflater.inflate(R.layout.fitler_item_statistics, parent, false);
            holder = new FilterItemHolder();
            holder.filterCheckedLinearLayout = (FilterCheckedLinearLayout) convertView;
            initCheckedLinearLayout(holder.filterCheckedLinearLayout);
            convertView.setTag(holder);
        }
        else {
            holder = (FilterItemHolder) convertView.getTag();
        }
        StatisticsText item = list.get(position);
        TextView nameTV = (TextView) holder.filterCheckedLinearLayout.findViewById(R.id.filter_item);
        TextView numTV = (TextView) holder.filterCheckedLinearLayout.findViewById(R.id.filter_statistics);
        nameTV.setText(item.getText());
        // A null statistics string throws here; toString on a String returns it unchanged.
        numTV.setText(item.getStatistics().toString());
        return convertView;
    }

    /**
     * getView reads the fields directly, so changing these helpers does not change what rows show.
     */
    public String provideItemText(StatisticsText item) {
        return item.getText();
    }

    public String provideStatisticsText(StatisticsText item) {
        return item.getStatistics().toString();
    }

    public static class FilterItemHolder {
        FilterCheckedLinearLayout filterCheckedLinearLayout;
    }

    /**
     * Called only for new rows, once each.
     */
    protected void initCheckedLinearLayout(FilterCheckedLinearLayout view) {
        // do nothing
    }
}
