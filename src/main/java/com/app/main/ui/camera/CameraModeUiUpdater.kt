/*
 * Each call flips the fragment's jigsaw flag, forces capture mode 1 and resets the continuous
 * button, its tip and its tip text. It then sets preview mode, button drawables and the visibility
 * of about ten views to match the new flag, and ends with refreshCameraUi. All state lives in the
 * fragment and is read and written through the static HomeCameraFragment helpers. Every lookup
 * goes through requireView, so this may run only while the fragment has a view; otherwise
 * requireView throws IllegalStateException.
 */
package com.app.main.ui.camera

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.xd.camera.sweetbud.R

/**
 * Toggles jigsaw (collage) mode and sets the camera controls to match. Runs as a no-argument callback.
 */
class CameraModeUiUpdater(
    val fragment: HomeCameraFragment,
) : () -> Unit {

    /**
     * The flag is flipped before anything else and read again at the branch, so the branch
     * describes the new state. For example, a fragment with jigsaw off turns it on here, and the
     * jigsaw-on branch runs.
     */
    override fun invoke() {
        HomeCameraFragment.setJigsawMode(
            fragment,
            !HomeCameraFragment.isJigsawMode(
                fragment
            )
        )
        // Capture mode is set to 1 on every toggle, in both directions, before the branch changes
        // anything.
        HomeCameraFragment.setCaptureMode(fragment, 1)
        // The same drawable variable is reused for each icon below. setBounds is required because
        // setCompoundDrawables draws with the drawable's existing bounds, and without them the
        // icon would have no size.
        var drawable: Drawable = fragment.getResources().getDrawable(R.mipmap.img_camera_ic_century_normal_pre, null)
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight())
        // The continuous button gets its normal icon in both directions, even when the jigsaw
        // branch goes on to hide it.
        val continuousButton =
            fragment.requireView().findViewById(R.id.home_camera_image_continuous) as TextView
        continuousButton.setCompoundDrawables(null, drawable, null, null)
        (fragment.requireView().findViewById(R.id.home_camera_tip_continuous) as LinearLayout)
            .setVisibility(View.GONE)
        // Clearing this text, like hiding the tip layout above, happens on every toggle, so
        // neither one survives a switch into or out of jigsaw mode.
        val camera_tip_continuous_model =
            fragment.requireView().findViewById(R.id.home_camera_tip_continuous_model) as TextView
        camera_tip_continuous_model.text = ""

        // This is the value just written at the top of invoke, not the state the fragment was in
        // when the callback fired.
        if (HomeCameraFragment.isJigsawMode(
                fragment
            )
        ) {
            // Jigsaw on: preview mode 1. The continuous button is hidden and the palaces
            // button shown. The preview-all area, ll_shuiyin, ll_weizhi and the mark are hidden,
            // and the jigsaw return button is shown.
            HomeCameraFragment.setPreviewMode(
                fragment,
                1
            )

            // The jigsaw button shows its on icon only in this branch; the other branch replaces
            // it with img_one_regular_pre.
            drawable =
                fragment.getResources()
                    .getDrawable(R.mipmap.camera_jigsaw_on, null)
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight())
            val jigsawButton =
                fragment.requireView()
                    .findViewById(R.id.home_camera_image_jigsaw) as TextView
            jigsawButton.setCompoundDrawables(null, drawable, null, null)


            // This has the same id as continuousButton, so it is the same view that just received
            // a new icon; here it is only hidden.
            val camera_image_continuous =
                fragment.requireView()
                    .findViewById(R.id.home_camera_image_continuous) as TextView
            camera_image_continuous.setVisibility(View.GONE)

            // The palaces button is given img_one_regular_pre here, the same resource the jigsaw
            // button gets when jigsaw mode is turned off.
            drawable =
                fragment.getResources()
                    .getDrawable(R.mipmap.img_one_regular_pre, null)
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight())
            val camera_image_palaces =
                fragment.requireView()
                    .findViewById(R.id.home_camera_image_palaces) as TextView
            camera_image_palaces.setCompoundDrawables(null, drawable, null, null)
            camera_image_palaces.setVisibility(View.VISIBLE)


            // The five views from here on are set to the exact reverse of their state in the else
            // branch.
            val home_camera_preview_all =
                fragment.requireView()
                    .findViewById(R.id.home_camera_preview_all) as ConstraintLayout
            home_camera_preview_all.setVisibility(View.GONE)
            val home_camera_jigsaw_return =
                fragment.requireView()
                    .findViewById(R.id.home_camera_jigsaw_return) as ImageView
            home_camera_jigsaw_return.setVisibility(View.VISIBLE)
            val ll_shuiyin =
                fragment.requireView()
                    .findViewById(R.id.ll_shuiyin) as LinearLayout
            ll_shuiyin.setVisibility(View.GONE)
            val ll_weizhi =
                fragment.requireView()
                    .findViewById(R.id.ll_weizhi) as LinearLayout
            ll_weizhi.setVisibility(View.GONE)
            val home_camara_mark =
                fragment.requireView()
                    .findViewById(R.id.home_camera_mark) as FrameLayout
            home_camara_mark.setVisibility(View.GONE)

        } else {
            // Jigsaw off: preview mode 0. Each visibility is the reverse of the other branch,
            // so two toggles bring the same views back. The palaces button keeps whatever drawable
            // it last had.
            HomeCameraFragment.setPreviewMode(
                fragment,
                0
            )

            // This is the same resource the palaces button receives in the jigsaw branch; the
            // jigsaw button goes back to it when the mode is off.
            drawable = fragment.getResources().getDrawable(R.mipmap.img_one_regular_pre, null)
            drawable.setBounds(
                0,
                0,
                drawable.getMinimumWidth(),
                drawable.getMinimumHeight()
            )
            val camera_image_jigsaw =
                fragment.requireView()
                    .findViewById(R.id.home_camera_image_jigsaw) as TextView
            camera_image_jigsaw.setCompoundDrawables(null, drawable, null, null)

            val camera_image_continuous =
                fragment.requireView()
                    .findViewById(R.id.home_camera_image_continuous) as TextView
            camera_image_continuous.setVisibility(View.VISIBLE)
            val camera_image_palace_ =
                fragment.requireView()
                    .findViewById(R.id.home_camera_image_palaces) as TextView
            camera_image_palace_.setVisibility(View.GONE)


            val home_camera_preview_all =
                fragment.requireView()
                    .findViewById(R.id.home_camera_preview_all) as ConstraintLayout
            home_camera_preview_all.setVisibility(View.VISIBLE)
            val home_camera_jigsaw_return =
                fragment.requireView()
                    .findViewById(R.id.home_camera_jigsaw_return) as ImageView
            home_camera_jigsaw_return.setVisibility(View.GONE)
            val ll_shuiyin =
                fragment.requireView()
                    .findViewById(R.id.ll_shuiyin) as LinearLayout
            ll_shuiyin.setVisibility(View.VISIBLE)
            val ll_weizhi =
                fragment.requireView()
                    .findViewById(R.id.ll_weizhi) as LinearLayout
            ll_weizhi.setVisibility(View.VISIBLE)
            val home_camara_mark =
                fragment.requireView()
                    .findViewById(R.id.home_camera_mark) as FrameLayout
            home_camara_mark.setVisibility(View.VISIBLE)

        }

        // The refresh runs once, after every visibility and drawable change in either branch, so
        // it sees the final layout.
        HomeCameraFragment.refreshCameraUi(fragment)
    }
}
