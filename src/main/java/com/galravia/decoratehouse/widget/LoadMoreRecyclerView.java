/*
 * Wraps whatever adapter the caller sets and appends a footer row after its items. That footer row
 * only appears after notifyMoreFinish(true), because mHasMore starts false. The scroll listener,
 * the footer's tap handler and the wrapper adapter all read the same three flags. mLoadingMore is
 * set before onLoadMore runs and cleared only by notifyMoreFinish, so the caller gets one request
 * per load and must end each load with notifyMoreFinish.
 */
package com.galravia.decoratehouse.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A RecyclerView that wraps the caller's adapter and adds a "加载更多" footer (view type 2) while
 * more can load. Reaching the footer calls onLoadMore; with auto load off, tapping it does.
 */
public class LoadMoreRecyclerView extends RecyclerView {

    public static final int TYPE_FOOTER = 2;

    /**
     * Null until set; neither trigger fires without a listener.
     */
    private LoadMoreListener mLoadMoreListener;
    private boolean mAutoLoadMore = true;
    private boolean mHasMore = false;
    /**
     * True from the moment a load is triggered until notifyMoreFinish; it stops the scroll
     * listener and the tap from starting a second load.
     */
    private boolean mLoadingMore = false;

    public interface LoadMoreListener {
        void onLoadMore();
    }

    public LoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Fires when the last visible position is the adapter's last row, which is the
                // footer while mHasMore holds: with 20 caller items the count is 21 and the check
                // passes once position 20 is on screen. Other layout managers never auto-load.
                if (mAutoLoadMore && mHasMore && !mLoadingMore && mLoadMoreListener != null
                        && getLayoutManager() instanceof LinearLayoutManager
                        && ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition()
                        == getAdapter().getItemCount() - 1) {
                    // posted, so the caller's request starts outside this scroll or layout pass
                    mLoadingMore = true;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            mLoadMoreListener.onLoadMore();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // A null adapter is passed straight through, since the wrapper's constructor registers an
        // observer on the inner adapter.
        super.setAdapter(adapter == null ? null : new LoadMoreAdapter(adapter));
    }

    public void setLoadMoreListener(LoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    public void setAutoLoadMoreEnable(boolean autoLoadMore) {
        mAutoLoadMore = autoLoadMore;
    }

    /**
     * Ends a load: shows what the caller added and keeps the footer only when hasMore.
     */
    public void notifyMoreFinish(boolean hasMore) {
        mHasMore = hasMore;
        // Cleared before the refresh so the next scroll to the end can start another load.
        mLoadingMore = false;
        if (getAdapter() != null) {
            // getAdapter() is the wrapper, so its count is recomputed with or without the footer
            // row.
            getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * The caller's items first, then the footer. The callers' own adapters use view type 0 only.
     */
    private class LoadMoreAdapter extends Adapter<ViewHolder> {

        private final Adapter mInner;

        LoadMoreAdapter(Adapter adapter) {
            mInner = adapter;
            // Each change to the caller's adapter becomes a full refresh of the wrapper, which
            // recounts the footer along with the items.
            mInner.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return mInner.getItemCount() + (mHasMore ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            // The footer sits just past the caller's items: with 5 items it is position 5.
            if (mHasMore && position == mInner.getItemCount()) {
                return TYPE_FOOTER;
            }
            return mInner.getItemViewType(position);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType != TYPE_FOOTER) {
                return mInner.onCreateViewHolder(parent, viewType);
            }
            TextView footer = new TextView(parent.getContext());
            footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // 12dp in pixels; at density 2.0 this gives 24px above and below the text.
            int padding = (int) (12 * parent.getResources().getDisplayMetrics().density);
            footer.setPadding(0, padding, 0, padding);
            footer.setGravity(Gravity.CENTER);
            footer.setTextColor(Color.parseColor("#999999"));
            footer.setText("加载更多");
            footer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap only loads when auto load is off; unlike the scroll path the listener
                    // is called at once, not posted.
                    if (!mAutoLoadMore && !mLoadingMore && mLoadMoreListener != null) {
                        mLoadingMore = true;
                        mLoadMoreListener.onLoadMore();
                    }
                }
            });
            // An empty anonymous subclass, since ViewHolder is abstract.
            return new ViewHolder(footer) {
            };
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The footer's text is fixed at creation, so only the caller's rows are bound; the raw
            // inner Adapter is why the unchecked call is suppressed.
            if (holder.getItemViewType() != TYPE_FOOTER) {
                mInner.onBindViewHolder(holder, position);
            }
        }
    }
}
