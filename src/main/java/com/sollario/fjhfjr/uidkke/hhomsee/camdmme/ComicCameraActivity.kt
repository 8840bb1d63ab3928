package com.sollario.fjhfjr.uidkke.hhomsee.camdmme

import android.content.Intent
import android.os.Bundle
import com.app.main.ui.base.BaseProgressActivity
import com.app.main.ui.camera.HomeCameraFragment
import com.xd.camera.sweetbud.R

/**
 * The home camera (HomeCameraFragment) in a screen of its own, opened with "isTake" = true by the picker's
 * camera tile; the shot the fragment saves goes back to the caller as extra "imageUri" (RESULT_OK).
 */
class ComicCameraActivity : BaseProgressActivity() {
    override fun setLayoutId(): Int = R.layout.activity_comic_camera

    override fun initV(savedInstanceState: Bundle?) {
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.fl_camera_container, HomeCameraFragment()).commitNow()
        }
    }

    override fun initD() {
    }

    /** Called by the camera fragment once a shot is written to [path]. */
    fun onPhotoTaken(path: String) {
        setResult(RESULT_OK, Intent().putExtra("imageUri", path))
        finish()
    }
}
