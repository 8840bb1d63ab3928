/*
 * Supplies activity_blank as the layout for BaseProgressActivity and leaves both initialisation
 * hooks empty.
 */
package com.app.camera.ui.common

import android.os.Bundle
import com.app.main.ui.base.BaseProgressActivity
import com.xd.camera.sweetbud.R

class BlankActivity : BaseProgressActivity() {

    override fun setLayoutId(): Int {
        return R.layout.activity_blank
    }

    override fun initD() {
    }

    override fun initV(p: Bundle?) {

    }
}
