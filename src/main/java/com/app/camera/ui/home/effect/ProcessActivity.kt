package com.app.camera.ui.home.effect

import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.os.Bundle
import app.base.core.kit.ImageUtils
import com.app.main.ui.camera.ImageEffectActivity

/**
 * Picker types 5 活照片 and 9 希区柯克: ImageEffectActivity running stretch restore (its type 4) or dehaze (3).
 * Type 7 人像融合 first fuses its two pictures ("imageUri", "imageUri2") half and half, then enhances the
 * fused picture (type 1, then the before/after page).
 */
class ProcessActivity : ImageEffectActivity() {
    override fun initV(savedInstanceState: Bundle?) {
        super.initV(savedInstanceState)
        if (type == 7) {
            imageUri = fuse(imageUri, intent.getStringExtra("imageUri2"))
            imageUri?.let { loadImage(it) }
        }
        type = when (type) {
            7 -> 1
            9 -> 3
            else -> 4
        }
    }

    /** The second picture drawn at half opacity over the first, scaled to its size; null if either fails. */
    private fun fuse(first: String?, second: String?): String? {
        val a = BitmapFactory.decodeFile(first) ?: return null
        val b = BitmapFactory.decodeFile(second) ?: return null
        val out = a.copy(android.graphics.Bitmap.Config.ARGB_8888, true)
        Canvas(out).drawBitmap(b, null, Rect(0, 0, out.width, out.height), Paint().apply { alpha = 128 })
        return ImageUtils.saveBitmap(out, this)
    }
}
