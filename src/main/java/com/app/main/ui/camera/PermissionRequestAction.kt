/*
 * invoke hands a lambda to PermissionUtils.runSafely together with the host activity. Inside the
 * lambda, photo mode 0 targets a view in the fragment's own layout, and modes 1 to 6 target
 * LinearLayouts in the view returned by getInflatedView. Each target receives fragment.imageUri
 * through displayImage.
 */
package com.app.main.ui.camera

import android.view.View
import android.widget.LinearLayout
import app.permission.PermissionUtils
import com.xd.camera.sweetbud.R

/**
 * Shows the image from imageUri in the slot chosen by the photo mode. The work runs through
 * PermissionUtils.runSafely.
 */
class PermissionRequestAction(val fragment: HomeCameraFragment) : Function0<Unit> {

    override fun invoke() {
        // requireActivity throws IllegalStateException if the fragment is not attached, so this
        // must be invoked while the fragment is attached to an activity.
        PermissionUtils.runSafely(fragment.requireActivity(), fun() {
            // pick the target view for the current photo mode and show the image there
            when (HomeCameraFragment.getPhotoMode(fragment)) {
                // Only mode 0 looks in the fragment's own view. The casts need the lookup to find
                // the view, because casting a null result throws.
                0 -> HomeCameraFragment.displayImage(
                    fragment,
                    fragment.imageUri,
                    fragment.view?.findViewById<View>(R.id.home_camera_reference_pic) as View
                )
                // Modes 1 to 6 each map to one slot id in the inflated view: 1 front, 2 back, 3
                // bottom left, 4 bottom right, 5 top, 6 top_below.
                1 -> HomeCameraFragment.displayImage(
                    fragment,
                    fragment.imageUri,
                    HomeCameraFragment.getInflatedView(
                        fragment
                    )?.findViewById<LinearLayout>(R.id.home_camera_front) as LinearLayout
                )
                2 -> HomeCameraFragment.displayImage(
                    fragment,
                    fragment.imageUri,
                    HomeCameraFragment.getInflatedView(
                        fragment
                    )?.findViewById<LinearLayout>(R.id.home_camera_back) as LinearLayout
                )
                3 -> HomeCameraFragment.displayImage(
                    fragment,
                    fragment.imageUri,
                    HomeCameraFragment.getInflatedView(
                        fragment
                    )?.findViewById<LinearLayout>(R.id.home_camera_bottomleft) as LinearLayout
                )
                4 -> HomeCameraFragment.displayImage(
                    fragment,
                    fragment.imageUri,
                    HomeCameraFragment.getInflatedView(
                        fragment
                    )?.findViewById<LinearLayout>(R.id.home_camera_bottomright) as LinearLayout
                )
                5 -> HomeCameraFragment.displayImage(
                    fragment,
                    fragment.imageUri,
                    HomeCameraFragment.getInflatedView(
                        fragment
                    )?.findViewById<LinearLayout>(R.id.home_camera_top) as LinearLayout
                )
                6 -> HomeCameraFragment.displayImage(
                    fragment,
                    fragment.imageUri,
                    HomeCameraFragment.getInflatedView(
                        fragment
                    )?.findViewById<LinearLayout>(R.id.home_camera_top_below) as LinearLayout
                )
            }
            // This runs after the when for every mode, including a mode that displayed nothing.
            HomeCameraFragment.getPhotoSaved(fragment)
        }
        )
    }
}
