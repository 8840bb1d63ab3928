package com.sollario.fjhfjr.uidkke.camdmme

/**
 * Callback form of refreshMode, so the fragment's mode refresh can be passed as a () -> Unit.
 */
internal class RefreshModeAction(
    private val fragment: MDHJDIEOFKM
) : () -> Unit {
    override fun invoke() {
        fragment.refreshMode()
    }
}
