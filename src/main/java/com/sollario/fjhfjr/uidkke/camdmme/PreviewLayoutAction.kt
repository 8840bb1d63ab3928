/*
 * Steps the camera preview one aspect-ratio layout further on each call and updates the ratio
 * button to match. The height of the fragment's current previewSize picks the next size, which
 * goes to applyPreviewSize. The ratio icon and the text colours are then set. The camera state is
 * refreshed only when CAMERA permission is granted, and refreshPreviewLayout always runs last.
 */
package com.sollario.fjhfjr.uidkke.camdmme

import com.app.main.ui.camera.HomeCameraFragment
import android.Manifest
import android.content.pm.PackageManager
import android.util.Size
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.xd.camera.sweetbud.R
import lib.view.util.ViewHelper

internal class PreviewLayoutAction(
    private val fragment: HomeCameraFragment
) : () -> Unit {

    override fun invoke() {
        fragment.apply {
            // The width every step keeps; 4:3 and 16:9 are the fragment's height ratios.
            val screenWidth = getScreenWidth()
            // The current height picks the next size, so each call steps one layout along the
            // cycle: 3:4 height, then square, then 9:16 height, then the full available height,
            // then back to 3:4. Heights are compared with the truncated products, so any applied
            // size must truncate the same way.
            when (previewSize.height) {
                (ratio4To3 * screenWidth).toInt() -> {
                    // Example: if ratio4To3 is 4/3 and the width is 1080, a current height of 1440
                    // matches this branch and the next size is 1080 by 1080.
                    applyPreviewSize(Size(screenWidth, screenWidth))
                    ViewHelper.setBackgroundRes(
                        requireView().findViewById<ImageView>(R.id.home_camera_image_proportion),
                        R.mipmap.camera_ratio_square
                    )
                    requireView().findViewById<TextView>(R.id.home_camera_image_Cropping)
                        .setTextColor(resources.getColor(R.color.camera_cropping_text))
                }

                // A square preview has a height equal to the width, so this branch moves it on to
                // the 9:16 height.
                screenWidth -> {
                    applyPreviewSize(
                        Size(
                            screenWidth,
                            (ratio16To9 * screenWidth).toInt()
                        )
                    )
                    ViewHelper.setBackgroundRes(
                        requireView().findViewById<ImageView>(R.id.home_camera_image_proportion),
                        R.mipmap.camera_ratio_9_16
                    )
                    requireView().findViewById<TextView>(R.id.home_camera_image_Cropping)
                        .setTextColor(resources.getColor(R.color.camera_cropping_text))
                }

                (ratio16To9 * screenWidth).toInt() -> {
                    // The next call reaches else and returns to 3:4, unless getAvailableHeight
                    // equals one of the three ratio heights, in which case the first matching
                    // branch wins.
                    applyPreviewSize(Size(screenWidth, getAvailableHeight()))
                    ViewHelper.setBackgroundRes(
                        requireView().findViewById<ImageView>(R.id.home_camera_image_proportion),
                        R.mipmap.camera_ratio_full
                    )
                    requireView().findViewById<TextView>(R.id.home_camera_image_Cropping)
                        .setTextColor(resources.getColor(R.color.camera_cropping_text))
                    // Only this step sets the special-effects text colour; the other steps leave
                    // that colour as it was.
                    requireView().findViewById<TextView>(R.id.home_camera_image_special_effects)
                        .setTextColor(resources.getColor(R.color.camera_effects_text))
                }

                else -> {
                    // Reached from full height and from any height that matches no branch, so an
                    // unrecognised size resets to 3:4.
                    applyPreviewSize(
                        Size(
                            screenWidth,
                            (ratio4To3 * screenWidth).toInt()
                        )
                    )
                    ViewHelper.setBackgroundRes(
                        requireView().findViewById<ImageView>(R.id.home_camera_image_proportion),
                        R.mipmap.camera_ratio_3_4
                    )
                    requireView().findViewById<TextView>(R.id.home_camera_image_Cropping)
                        .setTextColor(resources.getColor(R.color.camera_cropping_text))

                }
            }
            // Without CAMERA permission, only the layout is refreshed and the camera state is left
            // alone.
            if (ContextCompat.checkSelfPermission(
                    requireActivity(),
                    Manifest.permission.CAMERA
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                refreshCameraState()
            }
            refreshPreviewLayout()
        }
    }
}
