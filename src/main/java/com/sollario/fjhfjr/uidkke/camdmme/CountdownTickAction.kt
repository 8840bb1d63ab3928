package com.sollario.fjhfjr.uidkke.camdmme

import com.app.main.ui.camera.HomeCameraFragment
import android.view.View
import androidx.camera.view.PreviewView
import com.xd.camera.sweetbud.R
import kotlinx.coroutines.delay

internal class CountdownTickAction(
    private val fragment: HomeCameraFragment
) {

    /**
     * Suspends one second before each of photoCount ticks and passes the zero-based index to
     * takePhoto.
     */
    suspend fun execute() {
        fragment.apply {
            repeat(
                (photoCount)
            ) {
                delay(1000)
                // 每一次循环后执行的功能
                requireView().findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.VISIBLE
                takePhoto(it)
            }
        }
    }
}
