/*
 * Runs a feedback screen where the user picks a feedback type, types feedback text and an 11-digit
 * mobile number, and submits them. On commit, the click handler checks the phone number and the
 * content. It then builds a FeedbackRequest with the app version, device id and the chosen type,
 * and passes it to the view model's submit. The radio listener and the submit handler share the
 * feedbackType field. The outcome comes back through the view model's message LiveData, which
 * initContent observes to show a toast and close the screen. A separate customer-service dialog
 * copies a fixed text to the clipboard.
 */
package com.sollario.fjhfjr.uidkke.mmindfr

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout

import com.valbeto.fhdjdje.model.FeedbackRequest
import com.app.main.ui.base.BaseViewModelActivity
import com.mmodef.fhdjje.FeedbackViewModel
import com.xd.camera.sweetbud.R

import java.util.regex.Pattern

import common.arch.lifecycle.ext.owner.viewmodel.provideViewModel
import common.ui.widget.setTint

import app.core.utils.AppInfo
import app.core.utils.DeviceInfo
import app.core.utils.PermissionUtils
import app.core.utils.PrefsUtils
import app.core.utils.StringUtil
import app.core.utils.ToastUtil

class FeedbackActivity : BaseViewModelActivity<FeedbackViewModel>() {
    override fun setLayoutId(): Int {
        return R.layout.activity_feedback
    }

    override fun initD() {

    }

    @Suppress("DEPRECATION")
    override fun initV(savedInstanceState: Bundle?) {
        // Writes true under the key "isFirst1" every time this screen is set up.
        PrefsUtils.put("isFirst1",true)
        val rlTop: ConstraintLayout = findViewById(R.id.rl_top)
        PermissionUtils.adjustTopLayout(this, rlTop)
        PermissionUtils.attach(this)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        findViewById<EditText>(R.id.et_idea).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                charSequence: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
                // The length is read back from the field, not from charSequence. While it is 200
                // or more, every edit shows the limit toast again; this watcher only warns and
                // never shortens the text.
                val length = findViewById<EditText>(R.id.et_idea).text.length
                if (length >= 200) {
                    ToastUtil.show("已达到最大输入限制")
                }
            }

            override fun afterTextChanged(editable: Editable) {
            }
        })

        findViewById<EditText>(R.id.et_phone).addTextChangedListener(PhoneTextWatcher())


        // Maps the checked button to a numeric type: rb_jy is 1, rb_ts is 2, rb_gz is 3 and rb_qt
        // is 99. Each branch retints all four buttons, so only the checked one uses the checked
        // colour. An id outside these four changes neither the type nor the tints.
        findViewById<RadioGroup>(R.id.rg_feedback).setOnCheckedChangeListener { radioGroup: RadioGroup?, i: Int ->
            when (i) {
                R.id.rb_jy -> {
                    feedbackType = 1
                    findViewById<RadioButton>(R.id.rb_jy).setTint(resources.getColor(R.color.feedback_type_checked))
                    findViewById<RadioButton>(R.id.rb_ts).setTint(resources.getColor(R.color.feedback_type_normal))
                    findViewById<RadioButton>(R.id.rb_gz).setTint(resources.getColor(R.color.feedback_type_normal))
                    findViewById<RadioButton>(R.id.rb_qt).setTint(resources.getColor(R.color.feedback_type_normal))
                }
                R.id.rb_gz -> {
                    feedbackType = 3
                    findViewById<RadioButton>(R.id.rb_jy).setTint(resources.getColor(R.color.feedback_type_normal))
                    findViewById<RadioButton>(R.id.rb_ts).setTint(resources.getColor(R.color.feedback_type_normal))
                    findViewById<RadioButton>(R.id.rb_gz).setTint(resources.getColor(R.color.feedback_type_checked))
                    findViewById<RadioButton>(R.id.rb_qt).setTint(resources.getColor(R.color.feedback_type_normal))
                }
                R.id.rb_ts -> {
                    feedbackType = 2
                    findViewById<RadioButton>(R.id.rb_jy).setTint(resources.getColor(R.color.feedback_type_normal))
                    findViewById<RadioButton>(R.id.rb_ts).setTint(resources.getColor(R.color.feedback_type_checked))
                    findViewById<RadioButton>(R.id.rb_gz).setTint(resources.getColor(R.color.feedback_type_normal))
                    findViewById<RadioButton>(R.id.rb_qt).setTint(resources.getColor(R.color.feedback_type_normal))
                }
                R.id.rb_qt -> {
                    feedbackType = 99
                    findViewById<RadioButton>(R.id.rb_jy).setTint(resources.getColor(R.color.feedback_type_normal))
                    findViewById<RadioButton>(R.id.rb_ts).setTint(resources.getColor(R.color.feedback_type_normal))
                    findViewById<RadioButton>(R.id.rb_gz).setTint(resources.getColor(R.color.feedback_type_normal))
                    findViewById<RadioButton>(R.id.rb_qt).setTint(resources.getColor(R.color.feedback_type_checked))
                }
            }
        }
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        // The phone number must be exactly 11 characters and match isValidPhone before the content
        // is read. For example, "13812345678" passes, while "12812345678" fails the second-digit
        // rule, shows the toast and returns.
        findViewById<TextView>(R.id.tv_commit).setOnClickListener {
            if (findViewById<EditText>(R.id.et_phone).text.toString().length == 11 && isValidPhone(
                    findViewById<EditText>(R.id.et_phone).text.toString())
            ) {

            } else {
                ToastUtil.show("请输入正确的手机号码")
                return@setOnClickListener
            }
            val feed = findViewById<EditText>(R.id.et_idea).text.toString()
            // trim with it <= ' ' strips spaces and control characters, so feedback made only of
            // whitespace counts as empty.
            if (StringUtil.isEmpty(feed.trim { it <= ' ' })) {
                ToastUtil.show("反馈内容或者联系人不能为空")
            } else if (StringUtil.isEmpty(findViewById<EditText>(R.id.et_phone).text.toString()
                    .trim { it <= ' ' }) || findViewById<EditText>(R.id.et_phone).text.toString().length != 11
            ) {
                ToastUtil.show("反馈内容或者联系人不能为空")
            } else {
                // The content and the contact value are sent trimmed. feedbackType holds the last
                // radio choice, or 1 if the user never changed it.
                val requestModel = FeedbackRequest()
                requestModel.appSource = "tyxj"
                requestModel.appVersion = AppInfo.versionName()
                requestModel.deviceId = DeviceInfo.deviceId()
                requestModel.content = feed.trim { it <= ' ' }
                requestModel.contactInformation = findViewById<EditText>(R.id.et_phone).text.toString().trim { it <= ' ' }
                requestModel.feedbackType = feedbackType
                // No result is handled here; the reply arrives through the message LiveData
                // observed in initContent.
                getViewModel().submit(requestModel)
            }
        }

        findViewById<TextView>(R.id.tv_lxkf).setOnClickListener {
            showCustomerServiceDialog()
        }
    }

    /**
     * Created lazily on the first request, then kept and reused for later calls.
     */
    private var customerServiceDialog: Dialog? = null

    @Suppress("DEPRECATION")
    fun showCustomerServiceDialog() {
        if (customerServiceDialog == null) {
            customerServiceDialog = Dialog(this, R.style.CustomerServiceDialog)
        }
        // Every call sets the content view again on the cached dialog and rebinds both click
        // listeners to the new views.
        customerServiceDialog!!.setContentView(R.layout.dialog_customer_service)
        customerServiceDialog!!.findViewById<View>(R.id.btnOK)
            .setOnClickListener { customerServiceDialog!!.dismiss() }

        customerServiceDialog!!.findViewById<View>(R.id.txCopy).setOnClickListener {
            val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            // Puts the fixed text "123456789", labelled "Label", on the clipboard. The
            // confirmation toast is built with the application context, not the activity.
            val clip = ClipData.newPlainText("Label", "123456789")
            clipboard.setPrimaryClip(clip)
            Toast.makeText(application, "复制成功", Toast.LENGTH_SHORT).show()
        }
        customerServiceDialog!!.setCanceledOnTouchOutside(true)
        customerServiceDialog!!.show()
    }




    /**
     * Starts at 1, the same value the rb_jy branch sets, and is changed only by the radio group
     * listener.
     */
    private var feedbackType = 1

    override fun createViewModel(): FeedbackViewModel {
        return provideViewModel(
            this,
            FeedbackViewModel::class,
            null,
            null
        )
    }

    override fun initContent() {
        // The observer is bound to this activity's lifecycle. Every message it receives, success
        // or not, is shown as a toast and then closes the screen.
        getViewModel().getMessageLiveData().observe(
            this
        ) { message: String? ->
            ToastUtil.show(message)
            finish()
        }
    }

    /**
     * The pattern needs a leading 1, then a digit from 3 to 9, then nine more digits, for 11 in
     * all. A null phone makes Pattern.matcher throw, and the catch turns that into false.
     */
    fun isValidPhone(phone: String?): Boolean {
        return try {
            val regex = "^1[3-9]\\d{9}$"
            val pattern = Pattern.compile(regex)
            val matcher = pattern.matcher(phone)
            matcher.matches()
        } catch (e: Exception) {
            false
        }
    }


}
