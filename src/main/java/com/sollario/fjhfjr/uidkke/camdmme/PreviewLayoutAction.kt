package com.sollario.fjhfjr.uidkke.camdmme

import android.Manifest
import android.content.pm.PackageManager
import android.util.Size
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.xd.camera.sweetbud.R
import lib.view.util.ViewHelper

internal class PreviewLayoutAction(
    private val fragment: MDHJDIEOFKM
) : () -> Unit {

    override fun invoke() {
        fragment.apply {
            // The current height picks the next size, so each call steps one layout along the
            // cycle: previewSize height, then square, then aspectRatio height, then layoutMode
            // height, then back to previewSize height. Heights are compared with the truncated
            // products, so any applied size must truncate the same way. For example, width 1080
            // with a ratio of 1.333f gives 1439, not 1440.
            when (imageCapture.height) {
                (previewSize * lensFacing).toInt() -> {
                    applyPreviewSize(Size(lensFacing, lensFacing))
                    ViewHelper.setBackgroundRes(
                        requireView().findViewById<ImageView>(R.id.home_camera_image_proportion),
                        2131492889
                    )
                    requireView().findViewById<TextView>(R.id.home_camera_image_Cropping)
                        .setTextColor(resources.getColor(2131034175))
                }

                lensFacing -> {
                    applyPreviewSize(
                        Size(
                            lensFacing,
                            (aspectRatio * lensFacing).toInt()
                        )
                    )
                    ViewHelper.setBackgroundRes(
                        requireView().findViewById<ImageView>(R.id.home_camera_image_proportion),
                        2131492891
                    )
                    requireView().findViewById<TextView>(R.id.home_camera_image_Cropping)
                        .setTextColor(resources.getColor(2131034175))
                }

                (aspectRatio * lensFacing).toInt() -> {
                    applyPreviewSize(Size(lensFacing, layoutMode))
                    ViewHelper.setBackgroundRes(
                        requireView().findViewById<ImageView>(R.id.home_camera_image_proportion),
                        2131492892
                    )
                    requireView().findViewById<TextView>(R.id.home_camera_image_Cropping)
                        .setTextColor(resources.getColor(2131034175))
                    // Only this step also recolours the special effects label.
                    requireView().findViewById<TextView>(R.id.home_camera_image_special_effects)
                        .setTextColor(resources.getColor(2131034160))
                }

                else -> {
                    applyPreviewSize(
                        Size(
                            lensFacing,
                            (previewSize * lensFacing).toInt()
                        )
                    )
                    ViewHelper.setBackgroundRes(
                        requireView().findViewById<ImageView>(R.id.home_camera_image_proportion),
                        2131492890
                    )
                    requireView().findViewById<TextView>(R.id.home_camera_image_Cropping)
                        .setTextColor(resources.getColor(2131034175))

                }
            }
            // Camera state is refreshed only when CAMERA permission is granted. The preview layout
            // below is refreshed either way.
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
