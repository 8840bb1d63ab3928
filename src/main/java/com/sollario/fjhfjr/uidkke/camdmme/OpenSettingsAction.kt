/*
 * Starts SettingsActivity from the camera fragment; requireActivity throws if the fragment is not
 * attached when this runs.
 */
package com.sollario.fjhfjr.uidkke.camdmme

import com.app.main.ui.camera.HomeCameraFragment
import android.content.Intent
import com.sollario.fjhfjr.uidkke.mmindfr.SettingsActivity

internal class OpenSettingsAction(
    private val fragment: HomeCameraFragment
) : () -> Unit {
    override fun invoke() {
        fragment.startActivity(Intent(fragment.requireActivity(), SettingsActivity::class.java))
    }
}
