package com.app.camera.ui.home.effect

import android.os.Bundle
import com.app.main.ui.camera.ImageEffectActivity

/** 漫画脸 (picker type 1): ImageEffectActivity running the selfie-anime effect (its type 5) on the picture. */
class PreviewActivity : ImageEffectActivity() {
    override fun initV(savedInstanceState: Bundle?) {
        super.initV(savedInstanceState)
        type = 5
    }
}
