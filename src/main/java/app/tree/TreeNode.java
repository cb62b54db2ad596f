package app.tree;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One node of the reply tree: its content (a TreeDir) and its child nodes. Serializable, since
 * ThreadListItem keeps its nodes.
 */
public class TreeNode<T> implements Serializable {
    private final T content;
    private final List<TreeNode<?>> childList = new ArrayList<>();
    private boolean expand = true;
    private boolean selected;

    public TreeNode(T content) {
        this.content = content;
    }

    public T getContent() {
        return content;
    }

    public List<TreeNode<?>> getChildList() {
        return childList;
    }

    public void addChild(TreeNode<?> node) {
        childList.add(node);
    }

    public boolean isExpand() {
        return expand;
    }

    public void toggle() {
        expand = !expand;
    }

    public boolean isSelected() {
        return selected;
    }
}
