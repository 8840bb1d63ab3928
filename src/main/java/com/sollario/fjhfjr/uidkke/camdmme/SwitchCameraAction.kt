/*
 * Wraps the fragment's switchCamera as a no-argument function for use as a callback.
 */
package com.sollario.fjhfjr.uidkke.camdmme

import com.app.main.ui.camera.HomeCameraFragment

internal class SwitchCameraAction(
    private val fragment: HomeCameraFragment
) : () -> Unit {
    override fun invoke() {
        fragment.switchCamera()
    }
}
