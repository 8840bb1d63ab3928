package app.data.core.shared

import app.data.repository.HsAiRepositoryHolder

/** Shared (Koin single) feedback state over the repository holder. */
class FeedbackViewModel(val holder: HsAiRepositoryHolder)
