package com.app.main.ui.camera

import com.sollario.fjhfjr.uidkke.camdmme.MDHJDIEOFKM
import android.view.View
import android.widget.LinearLayout
import app.permission.PermissionUtils
import com.xd.camera.sweetbud.R

/**
 * Shows the image from getImageUri in the slot chosen by the photo mode. The work runs through
 * PermissionUtils.runSafely.
 */
class PermissionRequestAction(val fragment: MDHJDIEOFKM) : Function0<Unit> {

    override fun invoke() {
        PermissionUtils.runSafely(fragment.requireActivity(), fun() {
            // pick the target view for the current photo mode and show the image there
            when (MDHJDIEOFKM.getPhotoMode(fragment)) {
                0 -> MDHJDIEOFKM.displayImage(
                    fragment,
                    fragment.imageUri,
                    fragment.view?.findViewById<View>(R.id.home_camera_reference_pic) as View
                )
                1 -> MDHJDIEOFKM.displayImage(
                    fragment,
                    fragment.imageUri,
                    MDHJDIEOFKM.getPreviewView(
                        fragment
                    )?.findViewById<LinearLayout>(R.id.home_camera_front) as LinearLayout
                )
                2 -> MDHJDIEOFKM.displayImage(
                    fragment,
                    fragment.imageUri,
                    MDHJDIEOFKM.getPreviewView(
                        fragment
                    )?.findViewById<LinearLayout>(R.id.home_camera_back) as LinearLayout
                )
                3 -> MDHJDIEOFKM.displayImage(
                    fragment,
                    fragment.imageUri,
                    MDHJDIEOFKM.getPreviewView(
                        fragment
                    )?.findViewById<LinearLayout>(R.id.home_camera_bottomleft) as LinearLayout
                )
                4 -> MDHJDIEOFKM.displayImage(
                    fragment,
                    fragment.imageUri,
                    MDHJDIEOFKM.getPreviewView(
                        fragment
                    )?.findViewById<LinearLayout>(R.id.home_camera_bottomright) as LinearLayout
                )
                5 -> MDHJDIEOFKM.displayImage(
                    fragment,
                    fragment.imageUri,
                    MDHJDIEOFKM.getPreviewView(
                        fragment
                    )?.findViewById<LinearLayout>(R.id.home_camera_top) as LinearLayout
                )
                6 -> MDHJDIEOFKM.displayImage(
                    fragment,
                    fragment.imageUri,
                    MDHJDIEOFKM.getPreviewView(
                        fragment
                    )?.findViewById<LinearLayout>(R.id.home_camera_top_below) as LinearLayout
                )
            }
            // Runs after the image has been handed to displayImage for any mode.
            MDHJDIEOFKM.getPhotoSaved(fragment)
        }
        )
    }
}
