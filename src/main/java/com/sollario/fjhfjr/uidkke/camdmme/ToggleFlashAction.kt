package com.sollario.fjhfjr.uidkke.camdmme

/**
 * Callback form of toggleFlash, usable wherever a () -> Unit is expected.
 */
internal class ToggleFlashAction(
    private val fragment: MDHJDIEOFKM
) : () -> Unit {
    override fun invoke() {
        fragment.toggleFlash()
    }
}
