/*
 * Puts a RecyclerView and a replaceable empty view in one FrameLayout and shows one of them
 * depending on whether the adapter has items. An AdapterDataObserver that moves with the adapter
 * re-runs that check. More data is asked for through requestLoading, from two places: a scroll
 * that reaches the bottom and a tap on the empty view. Three flags decide whether a request may go
 * out, and the owner must end each request with loadSuccess or loadNomore.
 */
package com.obdevo.nortavel.view;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obdevo.nortavel.R;

/**
 * A RecyclerView with an empty view and load-more paging. Scrolling to the end calls
 * onLoadingMoreListener.onLoading once; loadSuccess() allows the next call, loadNomore() stops
 * them until the next loadSuccess(). While the adapter is empty the empty view shows instead of the
 * list; a tap on it asks onLoading again.
 */
public class LoadMoreRecyclerView extends FrameLayout {

    public interface onLoadingMoreListener {
        void onLoading();
    }

    private final RecyclerView recyclerView;
    private View emptyView;
    private TextView emptyText;

    private onLoadingMoreListener loadingListener;
    /**
     * When this is false, setEnableLoad has blocked every load request, including taps on the
     * empty view.
     */
    private boolean enableLoad = true;
    /**
     * This is set when a request goes out and cleared only by loadSuccess or loadNomore, so a
     * second request can't start while one is pending.
     */
    private boolean loading;
    private boolean noMore;

    /**
     * This is registered on whichever adapter setAdapter gets, so full changes, inserts and
     * removals re-check the empty state. Moves and item changes keep the count the same and are
     * not overridden.
     */
    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmpty();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmpty();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmpty();
        }
    };

    public LoadMoreRecyclerView(Context context) {
        this(context, null);
    }

    public LoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        // A fixed id lets the RecyclerView save and restore its state with the view hierarchy.
        recyclerView.setId(R.id.load_more_recycler);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        emptyText = new TextView(context);
        emptyText.setGravity(Gravity.CENTER);
        emptyText.setTextColor(getResources().getColor(R.color.load_more_empty_text));
        int padding = getResources().getDimensionPixelSize(R.dimen.load_more_empty_padding);
        emptyText.setPadding(padding, padding, padding, padding);
        // This must come after recyclerView is created, because setEmptyView calls updateEmpty,
        // which reads the adapter.
        setEmptyView(emptyText);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // A dy above 0 is a scroll toward the end, and canScrollVertically(1) returning
                // false means the last row is reached. Further scroll events at the bottom are
                // then held off by the loading flag.
                if (dy > 0 && !view.canScrollVertically(1)) {
                    requestLoading();
                }
            }
        });
    }

    /**
     * loading is set before the listener is called. If the listener calls loadSuccess
     * synchronously, its reset therefore stands and is not overwritten afterwards.
     */
    private void requestLoading() {
        if (enableLoad && !loading && !noMore && loadingListener != null) {
            loading = true;
            loadingListener.onLoading();
        }
    }

    /**
     * A null adapter counts as empty. The list becomes INVISIBLE rather than GONE, so it keeps its
     * layout size while the empty view covers it.
     */
    private void updateEmpty() {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        boolean empty = adapter == null || adapter.getItemCount() == 0;
        emptyView.setVisibility(empty ? VISIBLE : GONE);
        recyclerView.setVisibility(empty ? INVISIBLE : VISIBLE);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setOnLoadingListener(onLoadingMoreListener listener) {
        this.loadingListener = listener;
    }

    public void setEnableLoad(boolean enableLoad) {
        this.enableLoad = enableLoad;
    }

    public void loadSuccess() {
        loading = false;
        noMore = false;
        // The page that just arrived may have filled an empty list, so visibility is checked
        // again.
        updateEmpty();
    }

    public void loadNomore() {
        loading = false;
        noMore = true;
        updateEmpty();
    }

    /** The text of the default empty view. */
    public void setEmpty(String text) {
        emptyText.setText(text);
        // The text view is put back only if another view replaced it. A custom empty view set
        // earlier is therefore dropped in favour of the text.
        if (emptyView != emptyText) {
            setEmptyView(emptyText);
        }
        updateEmpty();
    }

    public void setEmptyView(@LayoutRes int layoutRes) {
        setEmptyView(LayoutInflater.from(getContext()).inflate(layoutRes, this, false));
    }

    /**
     * The previous empty view is removed first, so there is never more than one. The new one is
     * added last, so the FrameLayout draws it above the list, and its click listener replaces any
     * it had.
     */
    public void setEmptyView(View view) {
        if (emptyView != null) {
            removeView(emptyView);
        }
        emptyView = view;
        emptyView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                requestLoading();
            }
        });
        addView(emptyView);
        updateEmpty();
    }

    /**
     * The observer moves from the old adapter to the new one, so only the current adapter's
     * changes update the empty view. Passing null shows the empty view.
     */
    public void setAdapter(RecyclerView.Adapter adapter) {
        RecyclerView.Adapter old = recyclerView.getAdapter();
        if (old != null) {
            old.unregisterAdapterDataObserver(observer);
        }
        recyclerView.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        updateEmpty();
    }

    public RecyclerView.Adapter getAdapter() {
        return recyclerView.getAdapter();
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        return recyclerView.getLayoutManager();
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        recyclerView.addItemDecoration(decoration);
    }

    public void addOnScrollListener(RecyclerView.OnScrollListener listener) {
        recyclerView.addOnScrollListener(listener);
    }

    /** Lets a SwipeRefreshLayout parent see whether the list can still scroll up. */
    @Override
    public boolean canScrollVertically(int direction) {
        // While the empty view is showing, the list is INVISIBLE, so this returns false in both
        // directions.
        return recyclerView.getVisibility() == VISIBLE && recyclerView.canScrollVertically(direction);
    }
}
