package com.mvvm.core.based

import androidx.lifecycle.ViewModel

/** Base of the app's view models. */
abstract class BaseViewModel : ViewModel()
