package com.CalmeZo.PrankCall.CallerID.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.CalmeZo.PrankCall.CallerID.FakeCallerActivities.FakeCallIncomingScreen

/**
 * Fired by the alarms that the Home page sets: opens the incoming call screen.
 */
class AlarmFakeCallReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val callScreen = Intent(context, FakeCallIncomingScreen::class.java)
        callScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        callScreen.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
        callScreen.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        context.startActivity(callScreen)
    }
}
