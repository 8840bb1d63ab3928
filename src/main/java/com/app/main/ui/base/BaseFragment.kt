/*
 * Base fragment that inflates getLayoutId and runs initView and then initData once per view. The
 * first onResume while the fragment is not hidden does the loading, and onDestroyView clears the
 * flag so that a recreated view loads again.
 */
package com.app.main.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

abstract class BaseFragment : Fragment() {

    private var dataLoaded = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onDestroyView() {
        super.onDestroyView()

        // Cleared so the next view gets loaded on its first resume.
        dataLoaded = false
    }
    override fun onResume() {
        super.onResume()

        // prevent loading twice until the view is destroyed
        if (!dataLoaded && !isHidden) {
            loadContent()
            dataLoaded = true
        }
    }

    open fun loadContent() {
        initView()
        initData()
    }

    abstract fun getLayoutId(): Int

    abstract fun initView()

    abstract fun initData()

}
