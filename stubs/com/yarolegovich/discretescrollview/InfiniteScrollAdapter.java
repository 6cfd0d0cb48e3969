// Stand-in for the DiscreteScrollView library
// (com.yarolegovich.discretescrollview.InfiniteScrollAdapter): repeats a wrapped adapter's items
// many times over, so a DiscreteScrollView (which starts in the middle) can page either way without
// end, and maps each position back to the wrapped adapter's (position % its item count).
package com.yarolegovich.discretescrollview;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class InfiniteScrollAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {

    private static final int REPEATS = 10000;

    private final RecyclerView.Adapter<T> wrapped;
    private DiscreteScrollView scrollView;

    private InfiniteScrollAdapter(RecyclerView.Adapter<T> wrapped) {
        this.wrapped = wrapped;
        wrapped.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
    }

    public static <T extends RecyclerView.ViewHolder> InfiniteScrollAdapter<T> wrap(RecyclerView.Adapter<T> adapter) {
        return new InfiniteScrollAdapter<>(adapter);
    }

    /** The wrapped adapter's position of the item centred in the DiscreteScrollView. */
    public int getRealCurrentPosition() {
        return scrollView == null ? RecyclerView.NO_POSITION : toRealPosition(scrollView.currentItem());
    }

    int toRealPosition(int position) {
        return position == RecyclerView.NO_POSITION ? position : position % wrapped.getItemCount();
    }

    /** The position in the middle block that shows the wrapped adapter's item at realPosition. */
    int toMiddlePosition(int realPosition) {
        return wrapped.getItemCount() * (REPEATS / 2) + realPosition;
    }

    int getRealItemCount() {
        return wrapped.getItemCount();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        scrollView = recyclerView instanceof DiscreteScrollView ? (DiscreteScrollView) recyclerView : null;
    }

    @Override
    public int getItemCount() {
        return wrapped.getItemCount() * REPEATS;
    }

    @Override
    public int getItemViewType(int position) {
        return wrapped.getItemViewType(toRealPosition(position));
    }

    @NonNull
    @Override
    public T onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return wrapped.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull T holder, int position) {
        wrapped.onBindViewHolder(holder, toRealPosition(position));
    }
}
