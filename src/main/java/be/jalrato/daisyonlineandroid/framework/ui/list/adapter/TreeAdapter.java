package be.jalrato.daisyonlineandroid.framework.ui.list.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import be.jalrato.daisyonlineandroid.framework.ui.list.misc.TreeNode;
import be.jalrato.daisyonlineandroid.framework.ui.list.viewholder.BaseTreeNodeViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows a tree as an expandable list: a node's children are listed right after it while it is
 * expanded. The view type of a row is its node's depth, 0 for the roots. Item ids are stable, so
 * the adapter may use setHasStableIds(true).
 */
public abstract class TreeAdapter<T> extends BaseAdapter<TreeNode<T>, BaseTreeNodeViewHolder<T>> {

    private List<TreeNode<T>> roots = new ArrayList<>();
    /**
     * Every node of the tree, numbered in list order as if all were expanded.
     */
    private final Map<TreeNode<T>, Integer> ids = new HashMap<>();

    /**
     * @param roots the top-level nodes; null shows an empty list
     */
    @Override
    public void setItems(List<TreeNode<T>> roots) {
        this.roots = roots != null ? roots : new ArrayList<>();
        ids.clear();
        number(this.roots);
        refresh();
    }

    /**
     * The list position of a shown node, or -1 when it is not shown.
     */
    public int getPosition(TreeNode<T> node) {
        return items.indexOf(node);
    }

    /**
     * Expands a collapsed node or collapses an expanded one.
     */
    public void toggle(TreeNode<T> node) {
        node.setExpanded(!node.isExpanded());
        refresh();
    }

    @NonNull
    @Override
    public BaseTreeNodeViewHolder<T> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayoutResource(viewType), parent, false);
        return createViewHolder(view, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        int depth = 0;
        for (TreeNode<T> parent = items.get(position).getParent(); parent != null; parent = parent.getParent()) {
            depth++;
        }
        return depth;
    }

    @Override
    public long getItemId(int position) {
        return ids.get(items.get(position));
    }

    protected abstract int getLayoutResource(int viewType);

    protected abstract BaseTreeNodeViewHolder<T> createViewHolder(View view, int viewType);

    private void number(List<TreeNode<T>> nodes) {
        for (TreeNode<T> node : nodes) {
            ids.put(node, ids.size());
            number(node.getChildren());
        }
    }

    private void refresh() {
        List<TreeNode<T>> shown = new ArrayList<>();
        addShown(roots, shown);
        super.setItems(shown);
    }

    private void addShown(List<TreeNode<T>> nodes, List<TreeNode<T>> shown) {
        for (TreeNode<T> node : nodes) {
            shown.add(node);
            if (node.isExpanded()) {
                addShown(node.getChildren(), shown);
            }
        }
    }
}
