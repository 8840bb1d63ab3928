package launch

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import app.data.config.AgreementPrefs
import app.ui.web.WebPageLauncher
import com.app.main.ui.base.BaseActivity
import com.sollario.fjhfjr.uidkke.MainActivity
import com.xd.camera.sweetbud.R

/**
 * Launcher. On the first start it asks the user to accept the agreement: accepting stores it in AgreementPrefs and
 * opens MainActivity, declining closes the app. Once accepted, later starts go straight to MainActivity.
 */
class LaunchActivity : BaseActivity() {

    override fun setLayoutId(): Int = R.layout.activity_launch

    override fun initD() {
    }

    override fun initV(savedInstanceState: Bundle?) {
        if (AgreementPrefs.agreementAccepted) {
            openMain()
            return
        }
        findViewById<TextView>(R.id.tv_launch_user_agreement).setOnClickListener {
            WebPageLauncher.open(this, getString(R.string.user_agreement_url), getString(R.string.user_agreement), 1)
        }
        findViewById<TextView>(R.id.tv_launch_privacy).setOnClickListener {
            WebPageLauncher.open(this, getString(R.string.privacy_policy_url), getString(R.string.privacy_policy), 2)
        }
        findViewById<TextView>(R.id.tv_launch_accept).setOnClickListener {
            AgreementPrefs.agreementAccepted = true
            openMain()
        }
        findViewById<TextView>(R.id.tv_launch_decline).setOnClickListener { finishAffinity() }
    }

    private fun openMain() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }
}
