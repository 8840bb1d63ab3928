/*
 * Shows a usage guide as a full-width window anchored to the bottom of the screen. It starts the
 * frame animation held by the guide image in onCreate and stops it in onDestroy if it is still
 * running.
 */
package com.sollario.fjhfjr.uidkke.mmindfr

import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.xd.camera.sweetbud.R

class UsageGuideActivity : AppCompatActivity() {

    private var animationDrawable: AnimationDrawable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_usage_guide)

        // 设置Activity样式
        window.setGravity(Gravity.BOTTOM)
        // A width of MATCH_PARENT and a height of WRAP_CONTENT, together with bottom gravity, make
        // the window a strip along the lower edge.
        val params = window.attributes
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.setAttributes(params)

        val drawable = findViewById<ImageView>(R.id.iv_usage_anim).drawable
        // If the layout gives the image a drawable that is not an AnimationDrawable, this cast
        // fails during onCreate.
        animationDrawable = drawable as AnimationDrawable
        animationDrawable?.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // stop is called only while the animation is running.
        if (animationDrawable != null && animationDrawable!!.isRunning) {
            animationDrawable!!.stop()
        }
    }
}
