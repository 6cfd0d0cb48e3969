// Stand-in for the DiscreteScrollView library
// (com.yarolegovich.discretescrollview.DiscreteScrollView): a RecyclerView that pages one item at
// a time (a PagerSnapHelper over a LinearLayoutManager in the chosen orientation), centres the item
// asked for, and reports the centred item to its listeners whenever scrolling settles on a new one
// (and once when first laid out).
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class DiscreteScrollView extends RecyclerView {

    public interface OnItemChangedListener<T extends ViewHolder> {
        void onCurrentItemChanged(@Nullable T viewHolder, int adapterPosition);
    }

    private final List<OnItemChangedListener<?>> listeners = new ArrayList<>();
    private int transitionTimeMillis = 150;
    private int currentItem = NO_POSITION;
    private int pendingPosition = NO_POSITION;

    private final PagerSnapHelper snapHelper = new PagerSnapHelper() {
        @Override
        protected SmoothScroller createScroller(LayoutManager layoutManager) {
            return new LinearSmoothScroller(getContext()) {
                @Override
                protected void onTargetFound(View targetView, State state, Action action) {
                    int[] distance = calculateDistanceToFinalSnap(layoutManager, targetView);
                    // Every snap here lasts transitionTimeMillis whatever its length, while the
                    // library scales the scroll time by how many items the scroll crosses.
                    action.update(distance[0], distance[1], transitionTimeMillis, new DecelerateInterpolator());
                }
            };
        }
    };

    public DiscreteScrollView(Context context) {
        this(context, null);
    }

    public DiscreteScrollView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // The library lays items out with its own layout manager, so in this stub
        // getLayoutManager() is a LinearLayoutManager and the cast in setOrientation holds only
        // here.
        setLayoutManager(new LinearLayoutManager(context, HORIZONTAL, false) {
            @Override
            public void onLayoutCompleted(State state) {
                super.onLayoutCompleted(state);
                post(DiscreteScrollView.this::settle);
            }
        });
        snapHelper.attachToRecyclerView(this);
    }

    public void setOrientation(DSVOrientation orientation) {
        ((LinearLayoutManager) getLayoutManager())
                .setOrientation(orientation == DSVOrientation.HORIZONTAL ? HORIZONTAL : VERTICAL);
    }

    public void setItemTransitionTimeMillis(int millis) {
        transitionTimeMillis = millis;
    }

    public void addOnItemChangedListener(OnItemChangedListener<?> listener) {
        listeners.add(listener);
    }

    /** An infinite adapter starts in its middle block; positions of its wrapped items map there. */
    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        super.setAdapter(adapter);
        currentItem = NO_POSITION;
        scrollToPosition(0);
    }

    @Override
    public void scrollToPosition(int position) {
        if (getAdapter() instanceof InfiniteScrollAdapter) {
            InfiniteScrollAdapter<?> infinite = (InfiniteScrollAdapter<?>) getAdapter();
            if (position < infinite.getRealItemCount()) {
                position = infinite.toMiddlePosition(position);
            }
        }
        pendingPosition = position;
        super.scrollToPosition(position);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE) {
            settle();
        }
    }

    int currentItem() {
        return currentItem;
    }

    /** Centres the asked-for (or nearest) item and reports it if it is a new one. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void settle() {
        LayoutManager layoutManager = getLayoutManager();
        if (getScrollState() != SCROLL_STATE_IDLE || layoutManager == null) {
            return;
        }
        View view = pendingPosition != NO_POSITION
                ? layoutManager.findViewByPosition(pendingPosition) : snapHelper.findSnapView(layoutManager);
        if (view == null) {
            return;
        }
        int[] distance = snapHelper.calculateDistanceToFinalSnap(layoutManager, view);
        if (pendingPosition != NO_POSITION) {
            pendingPosition = NO_POSITION;
            scrollBy(distance[0], distance[1]);
        } else if (distance[0] != 0 || distance[1] != 0) {
            smoothScrollBy(distance[0], distance[1]);
            return;
        }
        int position = getChildAdapterPosition(view);
        if (position != currentItem) {
            currentItem = position;
            for (OnItemChangedListener listener : new ArrayList<>(listeners)) {
                listener.onCurrentItemChanged(getChildViewHolder(view), position);
            }
        }
    }
}
