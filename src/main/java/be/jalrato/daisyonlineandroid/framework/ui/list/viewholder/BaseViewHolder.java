package be.jalrato.daisyonlineandroid.framework.ui.list.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Row of a list. bindViews runs inside this constructor, so subclasses can use their views right
 * after super() and must not give those fields initializers.
 */
public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    /**
     * The item last bound, null until the first bind.
     */
    protected T item;

    public BaseViewHolder(View itemView) {
        super(itemView);
        bindViews();
    }

    public void bind(T item) {
        this.item = item;
        render(item);
    }

    protected abstract void render(T item);

    protected abstract void bindViews();
}
