package com.mmodef.fhdjje

import androidx.lifecycle.ViewModel
import app.data.repository.SplashRepository

/** Splash view model over SplashRepository. */
class SplashRepositoryViewModel(val repository: SplashRepository) : ViewModel()
