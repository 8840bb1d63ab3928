package com.sollario.fjhfjr.uidkke.camdmme

import app.permission.PermissionUtils

internal class ContinuousModeRequestAction(
    private val fragment: MDHJDIEOFKM
) : () -> Unit {
    override fun invoke() {
        // The toggle is handed to runWithPermission instead of being invoked directly.
        PermissionUtils.runWithPermission(
            fragment.requireActivity(),
            ContinuousModeToggleAction(fragment)
        )
    }
}
