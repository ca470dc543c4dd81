package be.jalrato.daisyonlineandroid.framework.ui.list.misc;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a tree shown by a TreeAdapter. Nodes start collapsed. addChild and setParent are
 * separate, so the builder of a tree links both ways itself.
 */
public class TreeNode<T> {

    private final T item;
    private final List<TreeNode<T>> children = new ArrayList<>();
    private TreeNode<T> parent;
    private boolean expanded;

    public TreeNode(T item) {
        this.item = item;
    }

    public T getItem() {
        return item;
    }

    public List<TreeNode<T>> getChildren() {
        return children;
    }

    public void addChild(TreeNode<T> child) {
        children.add(child);
    }

    public boolean hasChildren() {
        return !children.isEmpty();
    }

    /**
     * null for a root.
     */
    public TreeNode<T> getParent() {
        return parent;
    }

    public void setParent(TreeNode<T> parent) {
        this.parent = parent;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
