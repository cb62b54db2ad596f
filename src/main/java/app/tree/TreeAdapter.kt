package app.tree

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Shows a reply tree as a list: each root followed by its children, depth first, leaving out
 * the children of closed nodes. A click goes to the listener first; when it returns false, a
 * node with children opens or closes.
 */
class TreeAdapter(nodes: List<TreeNode<*>>?, binders: List<TreeAdapter2<*>>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface TreeClickListener {
        fun onClick(node: TreeNode<*>, holder: RecyclerView.ViewHolder): Boolean
    }

    // Every caller passes one binder, the reply row.
    @Suppress("UNCHECKED_CAST")
    private val binder = binders[0] as TreeAdapter2<TreeAdapter2.TreeViewHolder>
    private var roots: List<TreeNode<*>>? = null
    private val shownNodes = ArrayList<TreeNode<*>>()
    private var listener: TreeClickListener? = null

    init {
        refresh(nodes)
    }

    fun setOnTreeNodeListener(listener: TreeClickListener?) {
        this.listener = listener
    }

    fun refresh(nodes: List<TreeNode<*>>?) {
        roots = nodes
        shownNodes.clear()
        nodes?.forEach { addShown(it) }
        notifyDataSetChanged()
    }

    private fun addShown(node: TreeNode<*>) {
        shownNodes.add(node)
        if (node.isExpand) node.childList.forEach { addShown(it) }
    }

    override fun getItemCount(): Int = shownNodes.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(binder.getLayoutId(), parent, false)
        val holder = binder.createViewHolder(view)
        view.setOnClickListener {
            val position = holder.bindingAdapterPosition
            if (position == RecyclerView.NO_POSITION) return@setOnClickListener
            val node = shownNodes[position]
            if (listener?.onClick(node, holder) == true || node.childList.isEmpty()) return@setOnClickListener
            node.toggle()
            refresh(roots)
        }
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        binder.bindNode(holder as TreeAdapter2.TreeViewHolder, position, shownNodes[position])
    }
}
