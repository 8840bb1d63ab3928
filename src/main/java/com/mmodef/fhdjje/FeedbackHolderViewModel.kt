package com.mmodef.fhdjje

import androidx.lifecycle.ViewModel
import app.data.core.shared.FeedbackViewModel

/** View model over the shared feedback holder. */
class FeedbackHolderViewModel(val feedback: FeedbackViewModel) : ViewModel()
