package com.torririx.base

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.adgvcxz.AFViewModel
import com.adgvcxz.IModel
import com.torririx.base.util.ex.createLoadingDialog
import io.reactivex.disposables.CompositeDisposable

/**
 * A fragment screen: its layout (layoutId) and view model, then initView and initBinding on the
 * created layout.
 */
abstract class BaseFragment<VM : AFViewModel<M>, M : IModel> : Fragment() {

    abstract val layoutId: Int

    abstract val viewModel: VM

    val disposables = CompositeDisposable()

    /** Made with the view; null while the fragment has none. */
    var loadingDialog: Dialog? = null
        private set

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(layoutId, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadingDialog = createLoadingDialog(requireContext())
        initView(view)
        initBinding(view)
    }

    open fun initView(layout: View) {}

    open fun initBinding(layout: View) {}

    override fun onDestroyView() {
        loadingDialog?.dismiss()
        loadingDialog = null
        disposables.clear()
        super.onDestroyView()
    }
}
