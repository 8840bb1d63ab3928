package com.app.main.ui.camera

import android.content.pm.PackageManager
import android.net.Uri
import android.util.Size
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import com.app.main.ui.base.BaseFragment
import com.xd.camera.sweetbud.R
import common.util.view.ViewUtils

open class HomeCameraFragment : BaseFragment() {
    private var layoutMode = 0 // selects which guide images updateImageLayout shows
    private var lensFacing = 0
    var imageUri: Uri? = null
        private set
    private var canUseTheCamera = false
    private var previewLayoutParams: FrameLayout.LayoutParams? = null
    private var inflatedView: View? = null
    private var previewSize: Size? = null
    /**
     * requireActivity() throws IllegalStateException when the fragment is not attached, so call
     * this only while attached. Any result other than PERMISSION_DENIED counts as not denied.
     */
    fun isPermissionDenied(permission: String): Boolean {
        return ContextCompat.checkSelfPermission(
            requireActivity(),
            permission,
        ) == PackageManager.PERMISSION_DENIED
    }





    // Shows the guide images of the current layout mode and positions the camera preview.
    fun updateImageLayout() {
        // Values outside 0 to 6 match no branch and change nothing. Each branch only makes views
        // visible, so images shown for an earlier mode stay visible after layoutMode changes.
        when (layoutMode) {
            0->{
                // Mode 0 looks the view up through findCachedViewById instead of inflatedView, and
                // leaves lensFacing and the preview params as they are.
                val imageShow= findCachedViewById(R.id.home_camera_image_show) as ImageView
                ViewUtils.setVisibility(imageShow, View.VISIBLE)
            }
            1 -> {
                // Modes 1 to 6 reset lensFacing to 0. Mode 0 keeps the current value.
                lensFacing = 0
                // inflatedView must be set for modes 1 to 6: if it is null, the safe call yields
                // null and the cast to ImageView throws.
                val leftCenter = inflatedView?.findViewById<View>(R.id.leftCenter) as ImageView
                ViewUtils.setVisibility(leftCenter, View.VISIBLE)
                val rightCenter = inflatedView?.findViewById<View>(R.id.rightCenter) as ImageView
                ViewUtils.setVisibility(rightCenter, View.VISIBLE)
                // When previewLayoutParams is null, these assignments are skipped without error.
                previewLayoutParams?.gravity = Gravity.TOP
                previewLayoutParams?.topMargin = 0


            }
            2 -> {
                lensFacing = 0
                val leftTopCornerImageView = inflatedView?.findViewById<View>(R.id.leftTopCornerImageView) as ImageView
                ViewUtils.setVisibility(leftTopCornerImageView, View.VISIBLE)
                val rightBottomCornerImageView = inflatedView?.findViewById<View>(R.id.rightBottomCornerImageView) as ImageView
                ViewUtils.setVisibility(rightBottomCornerImageView, View.VISIBLE)
                val rightTopCornerImageView = inflatedView?.findViewById<View>(R.id.rightTopCornerImageView) as ImageView
                ViewUtils.setVisibility(rightTopCornerImageView, View.VISIBLE)
                val leftBottomCornerImageView = inflatedView?.findViewById<View>(R.id.leftBottomCornerImageView) as ImageView
                ViewUtils.setVisibility(leftBottomCornerImageView, View.VISIBLE)
                // TOP and START share no bits, so adding them gives the same value as combining
                // them with or.
                previewLayoutParams?.gravity = Gravity.TOP+ Gravity.START
                previewLayoutParams?.topMargin = 0
            }
            3 -> {
                lensFacing = 0
                val rightCornerImageView = inflatedView?.findViewById<View>(R.id.rightCornerImageView) as ImageView
                ViewUtils.setVisibility(rightCornerImageView, View.VISIBLE)
                val leftCornerImageView = inflatedView?.findViewById<View>(R.id.leftCornerImageView) as ImageView
                ViewUtils.setVisibility(leftCornerImageView, View.VISIBLE)
                previewLayoutParams?.gravity = Gravity.START
                previewLayoutParams?.topMargin = 0
            }
            4 -> {
                lensFacing = 0
                val bottomCenterImageView = inflatedView?.findViewById<View>(R.id.bottomCenterImageView) as ImageView
                ViewUtils.setVisibility(bottomCenterImageView, View.VISIBLE)
                val leftCornerBottomImageView = inflatedView?.findViewById<View>(R.id.leftCornerBottomImageView) as ImageView
                ViewUtils.setVisibility(leftCornerBottomImageView, View.VISIBLE)
                val rightCornerBottomImageView = inflatedView?.findViewById<View>(R.id.rightCornerBottomImageView) as ImageView
                ViewUtils.setVisibility(rightCornerBottomImageView, View.VISIBLE)
                previewLayoutParams?.gravity = Gravity.TOP
                previewLayoutParams?.topMargin = 0

            }
            5 -> {
                lensFacing = 0
                val backImageView = inflatedView?.findViewById<View>(R.id.enter_camera_back_image) as ImageView
                ViewUtils.setVisibility(backImageView, View.VISIBLE)
                val downImageView = inflatedView?.findViewById<View>(R.id.enter_camera_down_image) as ImageView
                ViewUtils.setVisibility(downImageView, View.VISIBLE)
                val topImageView = inflatedView?.findViewById<View>(R.id.enter_camera_top_image) as ImageView
                ViewUtils.setVisibility(topImageView, View.VISIBLE)

                previewLayoutParams?.gravity =  Gravity.TOP
                previewLayoutParams?.topMargin = 0
                // previewSize must be set before mode 5 runs; the !! throws if it is null. For
                // example, 1080x1920 gives a preview of 1080 wide by 960 high.
                previewLayoutParams?.width  =  previewSize!!.width

                previewLayoutParams?.height  =  previewSize!!.height/2

                val previewView =  findCachedViewById(R.id.home_camera_previewView) as PreviewView
                // Assigning layoutParams again requests a new layout, so the changed size takes
                // effect. Only mode 5 does this.
                previewView.layoutParams = previewLayoutParams


            }
            6 -> {
                lensFacing = 0
                val leftCornerTop = inflatedView?.findViewById<View>(R.id.leftCornerTop) as ImageView
                ViewUtils.setVisibility(leftCornerTop, View.VISIBLE)
                val leftCornerBottom = inflatedView?.findViewById<View>(R.id.leftCornerBottom) as ImageView
                ViewUtils.setVisibility(leftCornerBottom, View.VISIBLE)
                val centerCornerTop = inflatedView?.findViewById<View>(R.id.centerCornerTop) as ImageView
                ViewUtils.setVisibility(centerCornerTop, View.VISIBLE)
                val centerCornerBottom = inflatedView?.findViewById<View>(R.id.centerCornerBottom) as ImageView
                ViewUtils.setVisibility(centerCornerBottom, View.VISIBLE)
                val rightCornerTop = inflatedView?.findViewById<View>(R.id.rightCornerTop) as ImageView
                ViewUtils.setVisibility(rightCornerTop, View.VISIBLE)
                val rightCornerBottom = inflatedView?.findViewById<View>(R.id.rightCornerBottom) as ImageView
                ViewUtils.setVisibility(rightCornerBottom, View.VISIBLE)
                previewLayoutParams?.gravity = Gravity.START+Gravity.TOP
                previewLayoutParams?.topMargin = 0
            }
        }

    }



}
