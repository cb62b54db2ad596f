/*
 * Base for fragments that inflate a layout chosen by the subclass, pass the root view to the
 * subclass's setupViews, and keep the attached Context for toasts. onCreateView calls getLayoutId
 * and then setupViews, so subclasses see a fully inflated view. onStop forwards to the onStopped
 * hook. The helper collection is released when the view is destroyed.
 */
package app.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import disposable.CompositeDisposable

abstract class BaseFragment : Fragment() {

    private val lifecycleHelper: CompositeDisposable = CompositeDisposable()
    private var context: Context? = null
    private var rootView: View? = null

    fun releaseHelpers() {
        lifecycleHelper.run { dispose(); clear() }
    }

    protected fun getAppContext(): Context? = context

    fun showToast(message: String) {
        // Does nothing for an empty message or before onAttach has stored a Context.
        if (message == "" || context == null) return
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.context = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(getLayoutId(), container, false)
        setupViews(rootView!!)
        return rootView
    }

    override fun onStop() {
        super.onStop()
        onStopped()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        releaseHelpers()
    }

    protected abstract fun getLayoutId(): Int
    protected abstract fun setupViews(rootView: View)
    open fun onStopped() {}
}
