package com.app.main.ui.camera

import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.camera.view.PreviewView
import com.app.main.ui.base.BaseFragment
import com.xd.camera.sweetbud.R
import common.ui.view.ViewHelper

/**
 * Hosts the camera preview plus a frame overlay whose cell grid is chosen by layoutMode; each cell
 * is sized from previewSize.
 */
class HomeCameraFragment : BaseFragment(R.layout.fragment_home_camera) {
    var cameraReady = false

    /**
     * 0 shows the preview alone at full size, and 1 to 6 inflate a grid into the frame container.
     * Any other value only makes the image view visible and leaves all sizes unchanged.
     */
    var layoutMode : Int = 0
    /**
     * This single params object is changed in place by every mode and then applied to the preview
     * view again.
     */
    var previewLayoutParams: FrameLayout.LayoutParams? = null
    var inflatedView: View? = null

    /**
     * Must be assigned before updateCameraLayout runs, because reading an unset lateinit property
     * throws UninitializedPropertyAccessException.
     */
    lateinit var previewSize: Size

    // Sizes the camera preview and the frame images for the current layout mode.
    fun updateCameraLayout() {

        ViewHelper.setVisibility(findViewById(R.id.home_camera_image_show) as ImageView, View.VISIBLE)
        // All cell sizes use integer division, so odd sizes are truncated. For a 1080x1920
        // preview, mode 4 gives 1080x640 and mode 6 gives 540x640.
        when(layoutMode) {
            0 -> {

                (findViewById(R.id.home_camera_frame_show) as FrameLayout).removeAllViews()

                // Mode 0 clears any grid left by a previous mode, so the preview is the only
                // content.
                previewLayoutParams?.width = previewSize.width
                previewLayoutParams?.height = previewSize.height
                (findViewById(R.id.home_camera_previewView) as PreviewView).setLayoutParams(previewLayoutParams)
                // Runs after the full-size params are applied to the preview.
                adjustPreviewMark()

                // The image view takes the full preview size so it covers exactly the same area.
                val layoutParams = (findViewById(R.id.home_camera_image_show) as ImageView).getLayoutParams()
                layoutParams.width = previewSize.width
                layoutParams.height = previewSize.height
                (findViewById(R.id.home_camera_image_show) as ImageView).setLayoutParams(layoutParams)

            }
            1 -> {
                (findViewById(R.id.home_camera_frame_show) as FrameLayout).removeAllViews()
                // The old grid is removed before this inflate, so repeated calls never stack
                // grids. A null root means the root params from the XML are dropped, and addView
                // applies the FrameLayout defaults.
                inflatedView = LayoutInflater.from(requireActivity()).inflate(2131427595, null)
                (findViewById(R.id.home_camera_frame_show) as FrameLayout).addView(inflatedView)

                previewLayoutParams?.width = previewSize.width
                // The preview is sized to one cell, for example 1080x960 for a 1080x1920 preview.
                previewLayoutParams?.height = previewSize.height/2
                (findViewById(R.id.home_camera_previewView) as PreviewView).setLayoutParams(previewLayoutParams)

                // If an id is missing from the inflated layout, findViewById returns null and the
                // safe call skips that image.
                inflatedView?.findViewById<ImageView>(2131231616)?.setLayoutParams(LinearLayout.LayoutParams(previewSize.width,previewSize.height/2))
                inflatedView?.findViewById<ImageView>(2131231617)?.setLayoutParams(LinearLayout.LayoutParams(previewSize.width,previewSize.height/2))

            }
            2 -> {
                (findViewById(R.id.home_camera_frame_show) as FrameLayout).removeAllViews()
                inflatedView = LayoutInflater.from(requireActivity()).inflate(2131427598, null)
                (findViewById(R.id.home_camera_frame_show) as FrameLayout).addView(inflatedView)

                // Four quarter-size cells, for example 540x960 each.
                previewLayoutParams?.width = previewSize.width/2
                previewLayoutParams?.height = previewSize.height/2
                (findViewById(R.id.home_camera_previewView) as PreviewView).setLayoutParams(previewLayoutParams)

                inflatedView?.findViewById<ImageView>(2131231629)?.setLayoutParams(LinearLayout.LayoutParams(previewSize.width/2,previewSize.height/2))
                inflatedView?.findViewById<ImageView>(2131231630)?.setLayoutParams(LinearLayout.LayoutParams(previewSize.width/2,previewSize.height/2))
                inflatedView?.findViewById<ImageView>(2131231631)?.setLayoutParams(LinearLayout.LayoutParams(previewSize.width/2,previewSize.height/2))
                inflatedView?.findViewById<ImageView>(2131231632)?.setLayoutParams(LinearLayout.LayoutParams(previewSize.width/2,previewSize.height/2))
            }
            3 -> {
                (findViewById(R.id.home_camera_frame_show) as FrameLayout).removeAllViews()
                inflatedView = LayoutInflater.from(requireActivity()).inflate(2131427597, null)
                (findViewById(R.id.home_camera_frame_show) as FrameLayout).addView(inflatedView)

                // Two cells, each half the width at full height.
                previewLayoutParams?.width = previewSize.width/2
                previewLayoutParams?.height = previewSize.height
                (findViewById(R.id.home_camera_previewView) as PreviewView).setLayoutParams(previewLayoutParams)

                inflatedView?.findViewById<ImageView>(2131231626)?.setLayoutParams(LinearLayout.LayoutParams(previewSize.width/2,previewSize.height))
                inflatedView?.findViewById<ImageView>(2131231627)?.setLayoutParams(LinearLayout.LayoutParams(previewSize.width/2,previewSize.height))
            }
            4 -> {
                (findViewById(R.id.home_camera_frame_show) as FrameLayout).removeAllViews()
                inflatedView = LayoutInflater.from(requireActivity()).inflate(2131427594, null)
                (findViewById(R.id.home_camera_frame_show) as FrameLayout).addView(inflatedView)

                previewLayoutParams?.width = previewSize.width
                previewLayoutParams?.height = previewSize.height/3
                (findViewById(R.id.home_camera_previewView) as PreviewView).setLayoutParams(previewLayoutParams)

                inflatedView?.findViewById<ImageView>(2131231612)?.setLayoutParams(LinearLayout.LayoutParams(previewSize.width,previewSize.height/3))
                inflatedView?.findViewById<ImageView>(2131231613)?.setLayoutParams(LinearLayout.LayoutParams(previewSize.width,previewSize.height/3))
                inflatedView?.findViewById<ImageView>(2131231614)?.setLayoutParams(LinearLayout.LayoutParams(previewSize.width,previewSize.height/3))
            }
            5 -> {
                (findViewById(R.id.home_camera_frame_show) as FrameLayout).removeAllViews()
                inflatedView = LayoutInflater.from(requireActivity()).inflate(2131427593, null)
                (findViewById(R.id.home_camera_frame_show) as FrameLayout).addView(inflatedView)

                previewLayoutParams?.width = previewSize.width
                previewLayoutParams?.height = previewSize.height/2
                (findViewById(R.id.home_camera_previewView) as PreviewView).setLayoutParams(previewLayoutParams)

                // The first image spans the full width and the next two take half the width each.
                // All three are height/2 tall.
                inflatedView?.findViewById<ImageView>(2131231608)?.setLayoutParams(LinearLayout.LayoutParams(previewSize.width,previewSize.height/2))
                inflatedView?.findViewById<ImageView>(2131231609)?.setLayoutParams(LinearLayout.LayoutParams(previewSize.width/2,previewSize.height/2))
                inflatedView?.findViewById<ImageView>(2131231610)?.setLayoutParams(LinearLayout.LayoutParams(previewSize.width/2,previewSize.height/2))
            }
            6 -> {
                (findViewById(R.id.home_camera_frame_show) as FrameLayout).removeAllViews()
                inflatedView = LayoutInflater.from(requireActivity()).inflate(2131427596, null)
                (findViewById(R.id.home_camera_frame_show) as FrameLayout).addView(inflatedView)

                // Six cells, each half the width and a third of the height.
                previewLayoutParams?.width = previewSize.width/2
                previewLayoutParams?.height = previewSize.height/3
                (findViewById(R.id.home_camera_previewView) as PreviewView).setLayoutParams(previewLayoutParams)

                inflatedView?.findViewById<ImageView>(2131231619)?.setLayoutParams(LinearLayout.LayoutParams(previewSize.width/2,previewSize.height/3))
                inflatedView?.findViewById<ImageView>(2131231620)?.setLayoutParams(LinearLayout.LayoutParams(previewSize.width/2,previewSize.height/3))
                inflatedView?.findViewById<ImageView>(2131231621)?.setLayoutParams(LinearLayout.LayoutParams(previewSize.width/2,previewSize.height/3))
                inflatedView?.findViewById<ImageView>(2131231622)?.setLayoutParams(LinearLayout.LayoutParams(previewSize.width/2,previewSize.height/3))
                inflatedView?.findViewById<ImageView>(2131231623)?.setLayoutParams(LinearLayout.LayoutParams(previewSize.width/2,previewSize.height/3))
                inflatedView?.findViewById<ImageView>(2131231624)?.setLayoutParams(LinearLayout.LayoutParams(previewSize.width/2,previewSize.height/3))
            }
        }
    }
}
