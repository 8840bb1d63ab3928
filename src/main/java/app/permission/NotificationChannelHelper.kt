/*
 * Caches the system NotificationManager in notificationManager and, on Android 8.0 and later,
 * registers one low-importance channel with id "zy" labelled with the app name, so init must run
 * before anything reads that field or posts to that channel.
 */
package app.permission

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import com.xd.camera.sweetbud.R

/**
 * 创建应用的通知渠道
 */
object NotificationChannelHelper {

    @JvmField
    var notificationManager: NotificationManager? = null

    @JvmStatic
    fun init(application: Application) {
        notificationManager = application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from API 26; calling init again with the same id does not add a
        // second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelId = "zy"
            val channelName: CharSequence = application.getString(R.string.app_name)
            val importance = NotificationManager.IMPORTANCE_LOW
            val notificationChannel = NotificationChannel(channelId, channelName, importance)
            notificationManager!!.createNotificationChannel(notificationChannel)
            NotificationCompat.Builder(application, channelId)
        } else {
            NotificationCompat.Builder(application)
        }
    }

}
