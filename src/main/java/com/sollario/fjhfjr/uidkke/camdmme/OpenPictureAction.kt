/*
 * Starts ChoosePictureActivity from the camera fragment, building the intent with the host
 * activity, which must be attached.
 */
package com.sollario.fjhfjr.uidkke.camdmme

import com.app.main.ui.camera.ChoosePictureActivity
import com.app.main.ui.camera.HomeCameraFragment
import android.content.Intent

internal class OpenPictureAction(
    private val fragment: HomeCameraFragment
) : () -> Unit {
    override fun invoke() {
        fragment.startActivity(Intent(fragment.requireActivity(), ChoosePictureActivity::class.java))
    }
}
