/*
 * Steps the fragment's burst count from 1 to 5 to 10 and back to 1, and updates the camera screen
 * to match. Each call reads photoCount and writes the next value back to the fragment. It then
 * swaps the icon above the continuous button and shows or hides the burst tip. The ll_shuiyin,
 * ll_weizhi and home_camera_mark views stay hidden while a burst count is set and come back on the
 * return to single shots.
 */
package com.sollario.fjhfjr.uidkke.camdmme

import com.app.main.ui.camera.HomeCameraFragment
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.xd.camera.sweetbud.R

internal class ContinuousModeToggleAction(
    private val fragment: HomeCameraFragment
) : () -> Unit {
    override fun invoke() {
        fragment.apply {
            // Only 1, 5 and 10 have branches; any other count leaves photoCount and the views
            // unchanged, though refreshCameraState still runs below.
            when (photoCount) {
                1 -> {
                    // photoCount is set before refreshContinuousMode runs, so any read of it
                    // during that call already sees 5.
                    photoCount = 5
                    refreshContinuousMode()
                    val burstIcon: Drawable =
                        resources.getDrawable(R.mipmap.camera_burst_5, null)
                    // setCompoundDrawables draws with the drawable's existing bounds, so they are
                    // set to its minimum size first or the icon would not appear.
                    burstIcon.setBounds(
                        0,
                        0,
                        burstIcon.minimumWidth,
                        burstIcon.minimumHeight
                    )
                    // The icon goes in the top slot, above the button text, and the other three
                    // slots are cleared.
                    requireView().findViewById<TextView>(R.id.home_camera_image_continuous)
                        .setCompoundDrawables(
                            null,
                            burstIcon,
                            null,
                            null
                        )
                    requireView().findViewById<LinearLayout>(R.id.home_camera_tip_continuous).visibility =
                        View.VISIBLE
                    requireView().findViewById<TextView>(R.id.home_camera_tip_continuous_model).text =
                        "5张连拍模式"
                    // These three views stay hidden while any burst count is set; only the branch
                    // for 10 makes them visible again.
                    requireView().findViewById<LinearLayout>(R.id.ll_shuiyin).visibility =
                        View.GONE
                    requireView().findViewById<LinearLayout>(R.id.ll_weizhi).visibility =
                        View.GONE
                    requireView().findViewById<FrameLayout>(R.id.home_camera_mark).visibility =
                        View.GONE
                }

                // 5 becomes 10 with the same view changes as the first branch, apart from the icon
                // and the tip label.
                5 -> {
                    photoCount = 10
                    refreshContinuousMode()
                    val burstIcon: Drawable =
                        resources.getDrawable(R.mipmap.camera_burst_10, null)
                    burstIcon.setBounds(
                        0,
                        0,
                        burstIcon.minimumWidth,
                        burstIcon.minimumHeight
                    )
                    requireView().findViewById<TextView>(R.id.home_camera_image_continuous)
                        .setCompoundDrawables(
                            null,
                            burstIcon,
                            null,
                            null
                        )
                    requireView().findViewById<LinearLayout>(R.id.home_camera_tip_continuous).visibility =
                        View.VISIBLE
                    requireView().findViewById<TextView>(R.id.home_camera_tip_continuous_model).text =
                        "10张连拍模式"
                    requireView().findViewById<LinearLayout>(R.id.ll_shuiyin).visibility =
                        View.GONE
                    requireView().findViewById<LinearLayout>(R.id.ll_weizhi).visibility =
                        View.GONE
                    requireView().findViewById<FrameLayout>(R.id.home_camera_mark).visibility =
                        View.GONE
                }

                // Back to single shots; unlike the two burst branches, this one does not call
                // refreshContinuousMode.
                10 -> {
                    photoCount = 1
                    val drawable =
                        resources.getDrawable(R.mipmap.img_camera_ic_century_normal_pre, null)
                    drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                    requireView().findViewById<TextView>(R.id.home_camera_image_continuous)
                        .setCompoundDrawables(
                            null,
                            drawable,
                            null,
                            null
                        )
                    requireView().findViewById<LinearLayout>(R.id.home_camera_tip_continuous).visibility =
                        View.GONE
                    requireView().findViewById<TextView>(R.id.home_camera_tip_continuous_model).text =
                        ""
                    // Restores the views that the burst branches hid.
                    requireView().findViewById<LinearLayout>(R.id.ll_shuiyin).visibility =
                        View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.ll_weizhi).visibility =
                        View.VISIBLE
                    requireView().findViewById<FrameLayout>(R.id.home_camera_mark).visibility =
                        View.VISIBLE
                }
            }
            // Runs after every branch, and also when photoCount matched none of them.
            refreshCameraState()
        }
    }
}
