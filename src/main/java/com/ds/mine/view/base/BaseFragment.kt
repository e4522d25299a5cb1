/*
 * Base fragment that inflates its layout once and then runs a fixed setup sequence each time its
 * view is created. Subclasses supply the layout id and setupView, and may override the listener,
 * observer and title hooks, which onViewCreated calls in that order after setupView. FAB clicks
 * and snackbar messages are forwarded to the host only when it is a MainActivity, and do nothing
 * otherwise.
 */
package com.ds.mine.view.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.ds.mine.view.feature.main.MainActivity

abstract class BaseFragment(val layout: Int) : Fragment() {
    private var fragmentView: View? = null

    abstract fun setupView()

    open fun setupObserver() {}

    open fun setupEventListener() {}

    open fun getTitle(): String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The inflated view is cached, so a later onCreateView returns the same View instead of
        // inflating again, and the setup hooks run on it again.
        if (fragmentView == null) {
            fragmentView = inflater.inflate(layout, container, false)
        }
        return fragmentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupView()
        setupEventListener()
        setupObserver()
        setupTitle()
    }

    private fun setupTitle() {
        getTitle()?.let { title ->
            (activity as? AppCompatActivity)?.supportActionBar?.title = title
        }
    }

    fun setFabClickListener(fabClickListener: (View) -> Unit) {
        (activity as? MainActivity)?.setFabClickListener(fabClickListener)
    }

    fun showMessage(message: String) {
        (activity as? MainActivity)?.showSnackbar(message)
    }

}
