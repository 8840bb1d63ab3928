/*
 * Exposes HomeCameraFragment.refreshCamera for this fragment as a no-argument callback.
 */
package com.app.main.ui.camera

class RefreshAction(val fragment: HomeCameraFragment) : () -> Unit {

    override fun invoke() {
        HomeCameraFragment.refreshCamera(fragment)
    }

}
