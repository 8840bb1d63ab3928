/*
 * Wraps the fragment's toggleFlash as a no-argument function for use as a callback.
 */
package com.sollario.fjhfjr.uidkke.camdmme

import com.app.main.ui.camera.HomeCameraFragment

internal class ToggleFlashAction(
    private val fragment: HomeCameraFragment
) : () -> Unit {
    override fun invoke() {
        fragment.toggleFlash()
    }
}
