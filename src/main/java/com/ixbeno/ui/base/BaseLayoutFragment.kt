/*
 * Inflates layoutId without attaching it, then calls initLayout with the new view as receiver, so
 * subclasses write view code as if inside the layout. disposables is cleared in onDestroyView, so
 * subscriptions made in initLayout end with the view, not with the fragment.
 */
package com.ixbeno.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import io.reactivex.disposables.CompositeDisposable

/** A fragment of only a layout (layoutId) and what initLayout does with it. */
abstract class BaseLayoutFragment : Fragment() {

    abstract val layoutId: Int

    val disposables = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(layoutId, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.initLayout()
    }

    open fun View.initLayout() {}

    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }
}
