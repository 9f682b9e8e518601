/*
 * A base for RecyclerView adapters in which every row inflates the same layout id and the item
 * count is the size of mItems. Subclasses supply only holder creation and binding. Callers change
 * the data through clearItems and addItems, and each of them redraws the whole list.
 */
package kr.co.bralenor.hyundaiev.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/* #### 아이템 layout 하나로 목록을 보여주는 RecyclerView Adapter 의 기본 클래스입니다. #### */
public abstract class BaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * Subclasses read rows here by position in onBindViewHolderBase. Editing it directly skips the
     * notify, so the list stays stale until the next notify.
     */
    protected List<T> mItems = new ArrayList<>();
    private LayoutInflater mInflater;
    private int mResId;

    public BaseRecyclerAdapter(Context context, int resId) {
        mInflater = LayoutInflater.from(context);
        mResId = resId;
    }

    public void clearItems() {
        mItems.clear();
        notifyDataSetChanged();
    }

    public void addItems(List<T> items) {
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false: the parent supplies the layout params, but RecyclerView adds the
        // view itself.
        return onCreateViewHolderBase(mInflater.inflate(mResId, parent, false));
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        onBindViewHolderBase(holder, position);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    protected abstract VH onCreateViewHolderBase(View itemView);

    protected abstract void onBindViewHolderBase(VH holder, int position);
}
