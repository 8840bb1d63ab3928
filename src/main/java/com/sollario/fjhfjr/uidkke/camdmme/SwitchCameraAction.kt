package com.sollario.fjhfjr.uidkke.camdmme

/**
 * Callback form of switchCamera, usable wherever a () -> Unit is expected.
 */
internal class SwitchCameraAction(
    private val fragment: MDHJDIEOFKM
) : () -> Unit {
    override fun invoke() {
        fragment.switchCamera()
    }
}
