/*
 * Creates the view model before the layout hooks run: initActivity sets mViewModel, calls
 * initContent, then initV and initD. This way mViewModel is ready in all three.
 */
package com.app.main.ui.base

import android.os.Bundle
import com.mvvm.core.based.BaseViewModel

abstract class BaseViewModelActivity<VM : BaseViewModel> : BaseProgressActivity() {



    lateinit var mViewModel: VM

    fun getViewModel(): VM = mViewModel

    override fun initActivity(savedInstanceState: Bundle?) {

        mViewModel = createViewModel()

        initContent()

        super.initActivity(savedInstanceState)
    }

    abstract fun initContent()

    abstract fun createViewModel(): VM

}
