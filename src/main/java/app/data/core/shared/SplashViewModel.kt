package app.data.core.shared

import app.data.repository.HsAiRepositoryHolder

/** Shared (Koin single) splash state over the repository holder. */
class SplashViewModel(val holder: HsAiRepositoryHolder)
