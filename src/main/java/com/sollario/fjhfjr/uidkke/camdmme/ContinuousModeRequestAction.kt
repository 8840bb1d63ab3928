/*
 * Runs the continuous-shooting toggle through PermissionUtils.runWithPermission with the host
 * activity, rather than switching the burst count directly.
 */
package com.sollario.fjhfjr.uidkke.camdmme

import com.app.main.ui.camera.HomeCameraFragment
import app.permission.PermissionUtils

internal class ContinuousModeRequestAction(
    private val fragment: HomeCameraFragment
) : () -> Unit {
    override fun invoke() {
        PermissionUtils.runWithPermission(
            fragment.requireActivity(),
            ContinuousModeToggleAction(fragment)
        )
    }
}
