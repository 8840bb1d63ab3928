package com.app.core.utils

import android.os.Build

/** Device facts for marks: the line naming the phone a picture was taken with. */
object SystemInfo {
    fun getMarkText(): String = "${Build.BRAND} ${Build.MODEL}".trim()
}
