package com.app.camera.ui.home.effect

import android.os.Bundle
import android.widget.TextView
import com.app.main.ui.camera.ImageEffectActivity
import com.xd.camera.sweetbud.R

/**
 * Picker types 2 老照片修复, 3 智能变美, 4 年龄变换 (with "target_age") and 6 人像抠图: ImageEffectActivity running
 * contrast enhance (its type 1, then the before/after page), dehaze (3), age transform to target_age (6) or
 * stretch restore (4).
 */
class AgeActivity : ImageEffectActivity() {
    var targetAge = 0
        private set

    override fun initV(savedInstanceState: Bundle?) {
        super.initV(savedInstanceState)
        targetAge = intent.getIntExtra("target_age", 0)
        if (targetAge > 0) findViewById<TextView>(R.id.tv_composition_tip).text = "正在变换到 $targetAge 岁…"
        type = when (type) {
            2 -> 1
            3 -> 3
            4 -> 6
            else -> 4
        }
    }
}
