package com.app.main.ui.camera

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.Uri
import android.os.Build
import android.util.DisplayMetrics
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.camera.core.AspectRatio
import androidx.camera.core.CameraSelector
import androidx.camera.view.PreviewView
import com.app.main.ui.base.BaseFragment
import com.core.base.application.CameraApplication
import com.xd.camera.sweetbud.R
import lib.common.base.core.bean.MarkSettings
import lib.common.base.core.util.DisplayUtils

class HomeCameraFragment : BaseFragment(){

    //-----数据

    var imageUri: Uri? = null
    var flag = false

    var imageCapture2: MarkSettings? = null
    var cameraSelector: CameraSelector? = null



    /**
     * 重置预览标记的位置
     */
    fun adjustPreviewMark() {
        // Without mark settings no mark is drawn, and the old mark views are left in place.
        if (imageCapture2 == null) return
        //获取预览的长和宽
        requireView().findViewById<FrameLayout>(R.id.home_camera_mark).removeAllViews()
        val previewWidth = requireView().findViewById<PreviewView>(R.id.home_camera_previewView).layoutParams.width
        val previewHeight = requireView().findViewById<PreviewView>(R.id.home_camera_previewView).layoutParams.height
        //更新mark区域的布局
        val params: FrameLayout.LayoutParams = requireView().findViewById<PreviewView>(R.id.home_camera_previewView).layoutParams as (FrameLayout.LayoutParams)
        // The mark container copies the preview's layout params so that the drag bounds below
        // match the area the mark is drawn in.
        requireView().findViewById<FrameLayout>(R.id.home_camera_mark).layoutParams = params

        //重置mark标记的位置
        val line = createLocationMarkView()
        // Measuring with unspecified specs gives measuredHeight before layout, which the clamp on
        // y needs.
        line.measure(0, 0)

        //默认边距
        val margin = DisplayUtils.dp2px(requireActivity(), 20)

        //类型为9或13时横向铺满
        val lp: ViewGroup.LayoutParams
        if (imageCapture2!!.getType() == 9 || imageCapture2!!.getType() == 13) {
            lp = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        } else {
            lp = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        val lp2 = ViewGroup.MarginLayoutParams(lp)
        // -1 means no saved position. A saved y is kept only if the mark still fits above the
        // preview's bottom edge; otherwise the mark sits on the bottom edge.
        val y = if (imageCapture2!!.getPositionY() != -1 && imageCapture2!!.getPositionY() <= previewHeight - line.measuredHeight) {
            imageCapture2!!.getPositionY()
        } else {
            previewHeight - line.measuredHeight
        }
        // When x is unset, types 9 and 13 start at the left edge because they fill the width;
        // other types start 20dp in.
        val x = if (imageCapture2!!.getPositionX() != -1) {
            imageCapture2!!.getPositionX()
        } else if (imageCapture2!!.getType() == 9 || imageCapture2!!.getType() == 13) {
            0
        } else {
            margin
        }
        lp2.topMargin = y
        lp2.leftMargin = x
        // The resolved position is written back, so later reads see the clamped value rather than
        // -1.
        imageCapture2!!.setPositionX(x)
        imageCapture2!!.setPositionY(y)
        line.layoutParams = FrameLayout.LayoutParams(lp2)
        line.setOnTouchListener(DragTouchListener(previewWidth, previewHeight, this))
        //添加到布局中
        requireView().findViewById<FrameLayout>(R.id.home_camera_mark).addView(line)
    }

    /**
     * 切换镜头
     */
    fun switchCamera() {
        // A null selector counts as "not back", so the first switch selects the back camera.
        cameraSelector = if (cameraSelector == CameraSelector.DEFAULT_BACK_CAMERA) {
            CameraSelector.DEFAULT_FRONT_CAMERA
        } else {
            CameraSelector.DEFAULT_BACK_CAMERA
        }
        startCamera()
    }

    /**
     * 检测是否已经授予权限
     */
    fun checkPermissions(vararg permissions: String): Boolean {
        // Stops at the first denied permission. An empty list returns true.
        for (x in permissions) {
            if (isPermissionDenied(x)) {
                return false
            }
        }
        return true
    }

    /**
     * 选择与预览宽高比最接近的比例
     * 4:3 = 4.0 / 3.0 = 1.3333333333333333
     * 16:9 = 16.0 / 9.0 = 1.7777777777777777
     */
    fun chooseAspectRatio(rotatePreviewWidth: Int, rotatePreviewHeight: Int): Int {
        // Taking max over min makes the ratio independent of orientation: 1080x1920 gives 1.78 and
        // picks 16:9, 1080x1440 gives 1.33 and picks 4:3. A tie goes to 4:3.
        val previewRatio: Double = Math.max(rotatePreviewWidth, rotatePreviewHeight).toDouble() / Math.min(rotatePreviewWidth, rotatePreviewHeight)
        val previewRatio_4_3: Double = 4.0 / 3.0
        val previewRatio_16_9: Double = 16.0 / 9.0
        return if (Math.abs(previewRatio - previewRatio_4_3) <= Math.abs(previewRatio - previewRatio_16_9)) {
            AspectRatio.RATIO_4_3
        } else AspectRatio.RATIO_16_9
    }

    /**
     * 获取可用高度
     */
    fun getAvailableHeight(): Int {
        val dm = DisplayMetrics()
        requireActivity().windowManager.defaultDisplay.getMetrics(dm)
        requireView().findViewById<RelativeLayout>(R.id.home_camera_top_all).measure(0,0)
        Log.e("123::","bottom-"+ requireView().findViewById<RelativeLayout>(R.id.home_camera_top_all).bottom+"===top-"+ requireView().findViewById<RelativeLayout>(R.id.home_camera_top_all).top)
        // Screen height minus the top bar's own height, for example 2340 - (200 - 0) = 2140.
        return dm.heightPixels - requireView().findViewById<RelativeLayout>(R.id.home_camera_top_all).bottom + requireView().findViewById<RelativeLayout>(R.id.home_camera_top_all).top
    }

    /**
     * 判断网络状况
     */
    fun isNetworkAvailable(): Boolean {
        val cm: ConnectivityManager = CameraApplication.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager? ?: return false
        if (Build.VERSION.SDK_INT >= 23) { //android SDK - 版本大于等于23,这里是6.0以上的判断方法
            // Only Wi-Fi, cellular and Ethernet transports count as available; other transports
            // return false.
            val capabilities = cm.getNetworkCapabilities(cm.activeNetwork) ?: return false
            return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
        } else { // android版本小于23,则调用旧方法来判断网络情况
            val netWorkInfo: NetworkInfo = cm.activeNetworkInfo ?: return false
            return netWorkInfo.type == ConnectivityManager.TYPE_WIFI || netWorkInfo.type == ConnectivityManager.TYPE_MOBILE
        }
    }

    internal inner class DragTouchListener     //previewWidth、previewHeight：预览部分的宽高
    (private val previewWidth: Int, private val previewHeight: Int, private val fragment: HomeCameraFragment?) : View.OnTouchListener {
        private var xDelta  // 手指X轴
                = 0f

        private var yDelta  //手指Y轴
                = 0f
        override fun onTouch(view: View, event: MotionEvent): Boolean {
            val x = event.rawX
            val y = event.rawY
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // This stores the offset between the finger and the view's corner, so the view
                    // does not jump to the finger when the drag starts.
                    xDelta = x - view.x
                    yDelta = y - view.y
                }
                MotionEvent.ACTION_UP -> {}

                //要限制拖动的范围
                MotionEvent.ACTION_MOVE -> {
                    var horizontalChange = 0 //1代表横向
                    var horizontalDistance = 0
                    var verticalChange = 0 //2代表纵向
                    var verticalDistance = 0
                    // Each axis is clamped to the range from 0 to the preview size minus the view
                    // size, so the mark cannot leave the preview.
                    if (x - xDelta + view.width > previewWidth) {
                        horizontalChange = 1
                        horizontalDistance = previewWidth - view.width
                    } else if (x - xDelta < 0) {
                        horizontalChange = 1
                        horizontalDistance = 0
                    }
                    if (y - yDelta + view.height > previewHeight) {
                        verticalChange = 2
                        verticalDistance = previewHeight - view.height
                    } else if (y - yDelta < 0) {
                        verticalChange = 2
                        verticalDistance = 0
                    }
                    if (horizontalChange == 1) {
                        if (verticalChange == 0) {
                            // A zero duration makes the move follow the finger without easing.
                            view.animate().x(horizontalDistance.toFloat()).y(y - yDelta).setDuration(0).start()
                        } else {
                            view.animate().x(horizontalDistance.toFloat()).y(verticalDistance.toFloat()).setDuration(0).start()
                        }
                    } else {
                        if (verticalChange == 0) {
                            view.animate().x(x - xDelta).y(y - yDelta).setDuration(0).start()
                        } else {
                            view.animate().x(x - xDelta).y(verticalDistance.toFloat()).setDuration(0).start()
                        }
                    }

                    //更新imageCapture的position
                    imageCapture2!!.setPositionX(view.x.toInt())
                    imageCapture2!!.setPositionY(view.y.toInt())
                }
            }
            // Returning true consumes ACTION_DOWN, which is what makes the later MOVE events
            // arrive here.
            return true
        }
    }

}
