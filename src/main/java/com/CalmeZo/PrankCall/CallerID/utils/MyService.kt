/*
 * Schedules a full-screen fake incoming-call activity after a delay and keeps the service in the
 * foreground while it waits. Every start goes through onStartCommand, which reads the intent
 * action. "Turn Off" clears the shared handler's queue and stops the service. Any other action
 * posts a delayed launch of FakeCallIncomingScreen, using the "timesec" extra as the delay. On
 * Android O and later, each call then posts a notification and promotes the service to the
 * foreground.
 */
package com.CalmeZo.PrankCall.CallerID.utils

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.IBinder

import androidx.core.app.NotificationCompat

import com.CalmeZo.PrankCall.CallerID.FakeCallerActivities.FakeCallIncomingScreen
import com.CalmeZo.PrankCall.CallerID.R

class MyService : Service() {
    /**
     * Created with no looper argument, so it binds to the main thread; every pending launch sits
     * in its queue, which is why clearing it cancels the scheduled call.
     */
    private val handler = Handler()

    override fun onBind(intent: Intent): IBinder {
        TODO("Return the communication channel to the service.")
    }

    override fun onCreate() {
        super.onCreate()

    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent, as on a sticky restart, or a missing action schedules nothing but still
        // reaches the notification step below.
        if (intent != null && intent.action != null) {
            try {
                if (intent.action == "Turn Off") {
                    try {
                        handler.removeCallbacksAndMessages(null)
                        stopSelf()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    val time = intent.getLongExtra("timesec", 3000)
                    // A "timesec" of exactly 222 posts nothing and leaves any earlier pending
                    // launch in place.
                    if (time != 222L) {
                        // The delay is time minus 500 ms, so the default 3000 gives 2500 ms. A new
                        // delay replaces the pending call, and "Turn Off" cancels it.
                        handler.removeCallbacksAndMessages(null)
                        handler.postDelayed({
                            val callIntent = Intent(this, FakeCallIncomingScreen::class.java)
                            // Starting an activity from a Service context requires NEW_TASK.
                            callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            callIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                            callIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                            startActivity(callIntent)
                        }, time - 500)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        try {
            // NotificationChannel exists only from API 26, so older versions skip both the channel
            // and the foreground promotion.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                showForegroundNotification()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }


        return START_STICKY
    }

    private fun showForegroundNotification() {
        try {
            val id = applicationContext.packageName
            var notificationBuilder: NotificationCompat.Builder? = null
            val mChannel: NotificationChannel
            var notification: Notification? = null

            mChannel = NotificationChannel(
                id,
                "Fake call prank scheduled",
                NotificationManager.IMPORTANCE_LOW
            )
            val notificationManager =
                getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(mChannel)
            notificationBuilder = NotificationCompat.Builder(this, id)
                .setOngoing(false)
                .setSmallIcon(R.drawable.myapp_logo)
            notification = notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentText("msg")
                .build()
            // The fixed ID 3 means repeated starts replace one notification instead of stacking.
            startForeground(3, notification)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
