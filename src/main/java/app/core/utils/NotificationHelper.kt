/*
 * Registers the app's notification channel and keeps the system NotificationManager for other
 * code. On API 26 and up, createChannel creates a low-importance channel with id "zy", named with
 * the app name, and makes a builder for it. Below 26 it makes a builder without a channel.
 */
package app.core.utils

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build

import androidx.core.app.NotificationCompat

import com.xd.camera.sweetbud.R

object NotificationHelper {

    @JvmField
    var notificationManager: NotificationManager? = null

    @JvmStatic
    fun createChannel(application: Application, notifyId: Int? = 0, name: String? = null, tag: Int? = null) {
        val builder: NotificationCompat.Builder
        // This field is assigned on each call, so notificationManager stays null until
        // createChannel has run at least once.
        notificationManager = application.getSystemService(android.content.Context.NOTIFICATION_SERVICE) as NotificationManager

        builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelId = "zy"
            val channelName: CharSequence = application.getString(R.string.app_name)//通道名称
            val importance = NotificationManager.IMPORTANCE_LOW //通道级别

            val mChannel = NotificationChannel(channelId, channelName, importance)
            notificationManager!!.createNotificationChannel(mChannel)
            NotificationCompat.Builder(application, channelId)
        } else {
            NotificationCompat.Builder(application)
        }
    }
}
