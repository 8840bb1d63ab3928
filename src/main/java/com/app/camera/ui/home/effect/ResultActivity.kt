package com.app.camera.ui.home.effect

import android.os.Bundle
import com.app.main.ui.camera.ImageEffectActivity

/** 百变发型 (picker type 8): ImageEffectActivity running the style-transfer effect (its type 2) on the picture. */
class ResultActivity : ImageEffectActivity() {
    override fun initV(savedInstanceState: Bundle?) {
        super.initV(savedInstanceState)
        type = 2
    }
}
