package app.tree

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Binds one kind of tree node for TreeAdapter: the row layout, its holder and the binding.
 */
abstract class TreeAdapter2<VH : TreeAdapter2.TreeViewHolder> {

    open class TreeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    abstract fun getLayoutId(): Int

    abstract fun createViewHolder(itemView: View): VH

    abstract fun bindNode(holder: VH, position: Int, node: TreeNode<*>)
}
