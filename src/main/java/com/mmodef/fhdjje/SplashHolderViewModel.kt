package com.mmodef.fhdjje

import androidx.lifecycle.ViewModel
import app.data.core.shared.SplashViewModel

/** View model over the shared splash holder. */
class SplashHolderViewModel(val splash: SplashViewModel) : ViewModel()
