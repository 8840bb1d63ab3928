/*
 * Builds the settings screen. The back button closes it, and the two camera switches and the
 * device text field write to PrefsUtils on every change, with no separate save step. The other
 * rows open the feedback and guide screens or the two legal web pages, and the bottom line shows
 * the app version.
 */
package com.sollario.fjhfjr.uidkke.mmindfr

import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import app.core.utils.AppInfo
import app.core.utils.PermissionUtils
import app.core.utils.PrefsUtils
import app.ui.web.WebPageLauncher
import com.app.main.ui.base.BaseProgressActivity
import com.xd.camera.sweetbud.R

/**
 * Settings screen ("mine"): feedback, usage guide, the user agreement and privacy policy pages, and the version.
 */
class SettingsActivity : BaseProgressActivity() {

    override fun setLayoutId(): Int = R.layout.activity_settings_core

    override fun initV(savedInstanceState: Bundle?) {
        PermissionUtils.adjustTopLayout(this, findViewById<FrameLayout>(R.id.fl_settings_top))
        findViewById<ImageView>(R.id.iv_settings_back).setOnClickListener { finish() }
        // The camera tab reads these two overlay switches ("camera_line", "camera_position") when it starts.
        for ((id, key) in listOf(R.id.sw_settings_line to "camera_line", R.id.sw_settings_position to "camera_position")) {
            // A missing key reads as false, so both switches start off until the user turns them
            // on.
            findViewById<Switch>(id).isChecked = PrefsUtils.getBoolean(key, false)
            // The listener is attached only after the stored state has been applied, so restoring
            // the switch does not write the value back.
            findViewById<Switch>(id).setOnCheckedChangeListener { _, checked -> PrefsUtils.put(key, checked) }
        }
        // The date line's text, one "key: value" a line, which the camera tab reads as "device_setting".
        findViewById<EditText>(R.id.et_settings_device).setText(PrefsUtils.getString("device_setting"))
        // The watcher is added after setText for the same reason, and from then on every edit
        // saves the whole text.
        findViewById<EditText>(R.id.et_settings_device).doAfterTextChanged { PrefsUtils.put("device_setting", it.toString()) }
        findViewById<TextView>(R.id.tv_settings_feedback).setOnClickListener {
            startActivity(Intent(this, FeedbackActivity::class.java))
        }
        findViewById<TextView>(R.id.tv_settings_guide).setOnClickListener {
            startActivity(Intent(this, UsageGuideActivity::class.java))
        }
        findViewById<TextView>(R.id.tv_settings_agreement).setOnClickListener {
            // The last argument is 1 for the agreement page and 2 for the privacy page, the same
            // values LaunchActivity passes.
            WebPageLauncher.open(this, getString(R.string.user_agreement_url), getString(R.string.user_agreement), 1)
        }
        findViewById<TextView>(R.id.tv_settings_privacy).setOnClickListener {
            WebPageLauncher.open(this, getString(R.string.privacy_policy_url), getString(R.string.privacy_policy), 2)
        }
        findViewById<TextView>(R.id.tv_settings_version).text = "版本 " + AppInfo.versionName()
    }

    /**
     * There is nothing to load here, because initV reads everything it needs.
     */
    override fun initD() {
    }
}
