package com.app.main.ui.camera

import com.sollario.fjhfjr.uidkke.camdmme.MDHJDIEOFKM
/**
 * Wraps refreshCamera for this fragment as a no-argument callback.
 */
class RefreshAction(val fragment: MDHJDIEOFKM) : () -> Unit {

    override fun invoke() {
        MDHJDIEOFKM.refreshCamera(fragment)
    }

}
