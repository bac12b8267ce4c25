/*
 * Wraps a ListView in single-choice mode. adapter() must be called before setList or a tap, since
 * both read mAdapter. On a tap, the ListView checks the row itself, and this class only maps the
 * position back to an item for the listener. setList replaces the rows and can pre-check one.
 */
package com.galravia.dropdownmenu.typeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galravia.dropdownmenu.adapter.BaseBaseAdapter;
import com.galravia.dropdownmenu.interfaces.OnFilterItemClickListener;

import java.util.List;

/**
 * A single-choice filter list: set it up with adapter(...) and onItemClick(...), fill it with
 * setList; a tap checks the row and hands its item to the listener.
 */
public class SingleListView<DATA> extends ListView implements AdapterView.OnItemClickListener {

    private BaseBaseAdapter<DATA> mAdapter;
    private OnFilterItemClickListener<DATA> mOnItemClickListener;

    public SingleListView(Context context) {
        this(context, null);
    }

    public SingleListView(Context context, AttributeSet attrs) {
        // Uses the platform list style as the default, the same as a plain ListView inflated from
        // XML.
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SingleListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Single choice lets the ListView keep one checked row and uncheck the previous one on
        // each tap.
        setChoiceMode(CHOICE_MODE_SINGLE);
        setOnItemClickListener(this);
    }

    /**
     * Returns this so that the setup calls can be chained.
     */
    public SingleListView<DATA> adapter(BaseBaseAdapter<DATA> adapter) {
        mAdapter = adapter;
        setAdapter(adapter);
        return this;
    }

    public SingleListView<DATA> onItemClick(OnFilterItemClickListener<DATA> listener) {
        mOnItemClickListener = listener;
        return this;
    }

    /**
     * checkedPosition -1 checks no row.
     */
    public void setList(List<DATA> list, int checkedPosition) {
        mAdapter.setList(list);
        if (checkedPosition != -1) {
            // The position indexes the new list, so it must be below its size.
            setItemChecked(checkedPosition, true);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mOnItemClickListener != null) {
            // With no listener set, a tap still checks the row but reports nothing.
            mOnItemClickListener.onItemClick(mAdapter.getItem(position));
        }
    }
}
