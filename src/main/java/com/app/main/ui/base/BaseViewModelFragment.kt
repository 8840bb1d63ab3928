/*
 * On each content load, creates a view model through createViewModel and passes it to
 * bindViewModel. It then calls initBindings before the inherited initView and initData.
 */
package com.app.main.ui.base

import com.mvvm.core.based.BaseViewModel

/**
 * 定义MVVM模式 BaseFragment
 */
abstract class BaseViewModelFragment<VM : BaseViewModel> : BaseFragment() {



   fun bindViewModel(viewModel: VM) {

   }

  abstract  fun createViewModel(): VM

    abstract  fun initBindings()


    override fun loadContent() {

        val mViewModel = createViewModel()
        bindViewModel(mViewModel)

        initBindings()
        super.loadContent()
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
