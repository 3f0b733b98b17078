/*
 * Shows the home screen, whose tiles open the recorder, caller-info and theme screens, share a
 * store link, or arrange a fake incoming call. A call is arranged in one of three ways: by an
 * alarm that sends a broadcast to AlarmFakeCallReceiver, by starting MyService with a delay in
 * milliseconds, or by both once a clock time is picked. bindViews must run first, from
 * onCreateView, because it builds the AlarmManager, the PendingIntent and the CallSettings that
 * the later handlers read. The bottom sheet reuses one AlertDialog.Builder and keeps the latest
 * dialog in a field so each option can dismiss it. CallSettings records whether the last choice
 * was a delay (mode 1) or a clock time (mode 0).
 */
package home

import android.app.AlarmManager
import android.app.PendingIntent
import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.SystemClock
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

import com.CalmeZo.PrankCall.CallerID.FakeCallerActivities.CallerInfoActivity
import com.CalmeZo.PrankCall.CallerID.FakeCallerActivities.SetThemesActivity
import com.CalmeZo.PrankCall.CallerID.FakeCallerActivities.VoiceRecorderActivity
import com.CalmeZo.PrankCall.CallerID.R
import com.CalmeZo.PrankCall.CallerID.utils.AlarmFakeCallReceiver
import com.CalmeZo.PrankCall.CallerID.utils.MyService

import utils.CallSettings

import java.util.Calendar

class HomeFragment : Fragment() {
    /**
     * Set in bindViews and again in onSetCallIn5Seconds; it is null only before the view exists,
     * and the ?. calls then skip alarm setup.
     */
    private var alarmManager: AlarmManager? = null
    /**
     * Broadcast to AlarmFakeCallReceiver with request code 0. Rebuilding it from the same intent
     * yields a matching PendingIntent, so each alarm set with it replaces the pending one instead
     * of adding another. Reading it before bindViews runs throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var alarmIntent: PendingIntent
    private var dialogBuilder: AlertDialog.Builder? = null
    /**
     * The most recently created bottom-sheet dialog; the delay handlers dismiss it after arranging
     * a call.
     */
    private var dialog: AlertDialog? = null
    /**
     * Stores the call mode and the scheduled-time text that the sheet shows again when it is
     * reopened.
     */
    private var callSettings: CallSettings? = null

    private fun bindViews(root: View) {

        callSettings = CallSettings(getActivity())
        dialogBuilder = AlertDialog.Builder(getActivity()!!)
        alarmManager =
            getActivity()!!.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val intent = Intent(getActivity(), AlarmFakeCallReceiver::class.java)
        // FLAG_IMMUTABLE supplies the explicit mutability flag that API 31 and later require when
        // a PendingIntent is created.
        alarmIntent = PendingIntent.getBroadcast(
            getActivity(),
            0,
            intent,
            PendingIntent.FLAG_IMMUTABLE
        )

        root.findViewById<RelativeLayout>(R.id.rl_voice_recorder).setOnClickListener {
            v ->
            onVoiceRecorderClick(v)
        }

        root.findViewById<RelativeLayout>(R.id.rl_caller_info).setOnClickListener {
            v -> onCallerInfoClick(v)
        }

        root.findViewById<RelativeLayout>(R.id.rl_set_themes).setOnClickListener {
            v -> onSetThemesClick(v)
        }

        root.findViewById<RelativeLayout>(R.id.rl_share).setOnClickListener {
            v -> onShareClick(v)
        }

        root.findViewById<RelativeLayout>(R.id.rl_schedule_call).setOnClickListener {
            v -> onBottomSheetClick(v)
        }

        root.findViewById<RelativeLayout>(R.id.rl_quick_call).setOnClickListener {
            v -> onSetCallIn5Seconds(v)
        }
    }

    private fun onVoiceRecorderClick(view: View){
        startActivity(Intent(getActivity(), VoiceRecorderActivity::class.java))
    }

    private fun onCallerInfoClick(view: View){
        startActivity(Intent(getActivity(), CallerInfoActivity::class.java))
    }

    private fun onSetThemesClick(view: View){
        startActivity(Intent(getActivity(), SetThemesActivity::class.java))
    }

    private fun onShareClick(view: View){
        shareApp()
    }

    /**
     * Sends a plain-text ACTION_SEND through a chooser. Any exception, such as no app being able
     * to take the intent, is caught and nothing else happens.
     */
    private fun shareApp() {
        try {
            val intent = Intent("android.intent.action.SEND")
            intent.setType("text/plain")
            intent.putExtra("android.intent.extra.SUBJECT", "Fake Caller ID Free")
            val sb = StringBuilder()
            sb.append("\nLet me recommend you this application\n\n")
            sb.append("Fake Caller ID Free")
            sb.append("\n\nhttps://play.google.com/store/apps/details?id=")
            // The package name completes the store link, so the shared text points at the listing
            // for whichever package is running.
            sb.append(getActivity()!!.getPackageName())
            sb.append(" \n\n")
            intent.putExtra("android.intent.extra.TEXT", sb.toString())
            startActivity(Intent.createChooser(intent, "Share app"))
        } catch (e: Exception) {
        }
    }

    /**
     * Arranges a call 5 seconds out by alarm alone, without MyService. The toast appears before
     * the alarm is set.
     */
    private fun onSetCallIn5Seconds(view: View) {
        Toast.makeText(getActivity(), " Call Set", Toast.LENGTH_SHORT).show()
        alarmManager = getActivity()!!.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val intent = Intent(getActivity(), AlarmFakeCallReceiver::class.java)
        alarmIntent = PendingIntent.getBroadcast(
            getActivity(),
            0,
            intent,
            PendingIntent.FLAG_IMMUTABLE
        )
        // ELAPSED_REALTIME_WAKEUP counts from boot, so a wall-clock change does not move it. Plain
        // set may be batched by the system on API 19 and later, so the call can come a little
        // after 5 s.
        alarmManager?.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 5000, alarmIntent)

        object : CountDownTimer(5000, 1000) {
            override fun onTick(millisUntilFinished: Long) {}
            override fun onFinish() {
            }
        }.start()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment system adds the returned view to the
        // container itself.
        val view: View = inflater.inflate(R.layout.fragment_home, container, false)
        bindViews(view)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Inflates a fresh sheet layout on each call and creates a new dialog from the shared builder
     * with it. It then fills in the saved time, wires every option and toggles the dialog's
     * visibility.
     */
    fun showBottomSheet() {
        val inflater = layoutInflater
        val bottomSheetLayout =
            inflater.inflate(R.layout.layout_bottom_sheet_time, null)

            dialogBuilder?.setView(bottomSheetLayout)

            // The listener goes to the dialog created on the previous call, if any
            dialog?.setOnCancelListener { di -> onDialogCancel(di) }

            try {
                dialog = dialogBuilder?.create()
                if(dialog?.getWindow() != null)
                {
                    // The transparent window background removes the default dialog backdrop behind
                    // the inflated layout.
                    dialog!!.getWindow()!!.setBackgroundDrawable( ColorDrawable(Color.TRANSPARENT))
                }
            } catch (ee: Exception) {
                ee.printStackTrace()
            }

        // Mode 0 means the last call was set by clock time, so its saved text is shown. After a
        // delay option (mode 1), the layout's own text stays.
        if(callSettings != null && callSettings!!.getCallMode() == 0){
            bottomSheetLayout.findViewById<TextView>(R.id.time).text = callSettings?.getScheduledTime()
        }

        // Every delay option records mode 1 and passes a fixed number of milliseconds to MyService
        // through scheduleFakeCall. The exception is the two-minute option, which sets an alarm
        // instead.
        bottomSheetLayout.findViewById<LinearLayout>(R.id.Lly_4_5_sec).setOnClickListener { v ->
            onCallIn4Point5Seconds(v)
        }

        bottomSheetLayout.findViewById<LinearLayout>(R.id.Lly_9_5_sec).setOnClickListener { v ->
            onCallIn9Point5Seconds(v)
        }

        bottomSheetLayout.findViewById<LinearLayout>(R.id.Lly_19_sec).setOnClickListener { v ->
            onCallIn19Point5Seconds(v)
        }

        bottomSheetLayout.findViewById<LinearLayout>(R.id.Lly_29_5_sec).setOnClickListener { v ->
            onCallIn29Point5Seconds(v)
        }

        bottomSheetLayout.findViewById<LinearLayout>(R.id.Lly_44_5_sec).setOnClickListener { v ->
            onCallIn44Point5Seconds(v)
        }

        bottomSheetLayout.findViewById<LinearLayout>(R.id.Lly_59_5_sec).setOnClickListener { v ->
            onCallIn59Point5Seconds(v)
        }

        bottomSheetLayout.findViewById<LinearLayout>(R.id.Lly_2_min).setOnClickListener { v ->
            onCallIn2Minutes(v)
        }

        bottomSheetLayout.findViewById<LinearLayout>(R.id.Lly_29_9_5_sec).setOnClickListener { v ->
            onCallIn299Point5Seconds(v)
        }

        bottomSheetLayout.findViewById<TextView>(R.id.time).setOnClickListener { v ->
            onPickTimeClick(bottomSheetLayout , v)
        }

            // Toggle: a dialog already on screen is closed instead of shown again
            if (dialog != null && dialog!!.isShowing()) {
                dialog!!.dismiss()
            } else {
                dialog?.show()
            }

    }

     /**
      * All delay handlers share this shape and differ only in the delay passed and the order of
      * the toast, scheduling and dismiss steps.
      */
     private fun onCallIn4Point5Seconds(view: View) {
         callSettings?.setCallMode(1)
         scheduleFakeCall(4500)
         dialog?.dismiss()
         Toast.makeText(getActivity(), "Call Set", Toast.LENGTH_SHORT).show()
     }

    private fun onCallIn9Point5Seconds(view: View) {
        callSettings?.setCallMode(1)
        scheduleFakeCall(9500)
        Toast.makeText(getActivity(), "Call Set", Toast.LENGTH_SHORT).show()
        dialog?.dismiss()
    }

    private fun onCallIn19Point5Seconds(view: View) {
        callSettings?.setCallMode(1)
        Toast.makeText(getActivity(), "Call Set", Toast.LENGTH_SHORT).show()
        scheduleFakeCall(19500)
        dialog?.dismiss()
    }

    private fun onCallIn29Point5Seconds(view: View) {
        callSettings?.setCallMode(1)
        Toast.makeText(getActivity(), "Call Set", Toast.LENGTH_SHORT).show()
        scheduleFakeCall(29500)
        dialog?.dismiss()
    }

    private fun onCallIn44Point5Seconds(view: View) {
        callSettings?.setCallMode(1)
        Toast.makeText(getActivity(), "Call Set", Toast.LENGTH_SHORT).show()
        scheduleFakeCall(44500)
        dialog?.dismiss()
    }

    private fun onCallIn59Point5Seconds(view: View) {
        callSettings?.setCallMode(1)
        Toast.makeText(getActivity(), "Call Set", Toast.LENGTH_SHORT).show()
        scheduleFakeCall(59500)
        dialog?.dismiss()
    }

    private fun onCallIn2Minutes(view: View) {
        callSettings?.setCallMode(1)
        // 2 × 60000 − 500 = 119500 ms, the same half-second-short pattern as 4500 or 59500.
        var millis =  (2* 60000) - 500
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The exact alarm, allowed while idle, is not postponed by Doze on API 23 and later.
            // This path fires AlarmFakeCallReceiver rather than MyService and replaces any alarm
            // already pending on alarmIntent.
            alarmManager?.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + millis, alarmIntent)
        } else {
            alarmManager?.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + millis,alarmIntent)
        }
        Toast.makeText(getActivity(), "Call Set", Toast.LENGTH_SHORT).show()
        dialog?.dismiss()
    }

    private fun onCallIn299Point5Seconds(view: View) {
        callSettings?.setCallMode(1)
        Toast.makeText(getActivity(), "Call Set", Toast.LENGTH_SHORT).show()
        scheduleFakeCall(299500)
        dialog?.dismiss()
    }

    private fun onDialogCancel(dialogInterface: DialogInterface?) {

    }

    /**
     * Public, so other code can arrange a call too. The delay travels as the Long extra "timesec"
     * with the action string "true". When the fragment has no activity, the ?. skips the start
     * silently. A start that throws is printed and otherwise ignored.
     */
    fun scheduleFakeCall(milliSec: Long) {
        try {
            // A running service gets the new delay too, and it replaces the pending call.
            // From API 26, background start limits require startForegroundService, and the
            // service must then promptly call startForeground.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getActivity()?.startForegroundService(
                    Intent(
                        getActivity(),
                        MyService::class.java
                    ).putExtra("timesec", milliSec).setAction(
                        "true"
                    )
                )
            } else {
                getActivity()?.startService(
                    Intent(
                        getActivity(),
                        MyService::class.java
                    ).putExtra("timesec", milliSec).setAction(
                        "true"
                    )
                )
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    private fun onBottomSheetClick(view: View){
        showBottomSheet()
    }

    /**
     * Opens a 12-hour time picker preset to the current hour and minute. On confirmation it saves
     * mode 0 and the formatted text, sets an exact wall-clock alarm and also starts MyService.
     */
    private fun onPickTimeClick(bottomSheetLayout: View , v: View) {
        val minute: Int
        val hour: Int

        val c = Calendar.getInstance()
        hour = c[Calendar.HOUR_OF_DAY]
        minute = c[Calendar.MINUTE]
        // Inside the lambda, minute is the picked value; it shadows the local minute, which only
        // seeds the picker.
        val timePickerDialog = TimePickerDialog(
            getActivity(), { view, hourOfDay, minute ->
                    callSettings?.setCallMode(0)

                    // Starts from the current moment, so the alarm falls on today's date. A picked
                    // time already past is moved to the same time tomorrow.
                    val start = Calendar.getInstance()
                    start.timeInMillis = System.currentTimeMillis()
                    // AM is set first so that, below noon, HOUR alone gives the picked hour. For
                    // 15:07 the PM branch sets AM_PM=PM and HOUR=3, and the saved text is "3:07
                    // PM"; noon and midnight read 12.
                    start[Calendar.AM_PM] = Calendar.AM
                    start[Calendar.HOUR] = hourOfDay
                    // The picker reports 0-23; convert to a 12-hour value with AM/PM
                    if (hourOfDay >= 12) {
                        start[Calendar.AM_PM] = Calendar.PM
                        start[Calendar.HOUR] = hourOfDay - 12
                        val text = (if (hourOfDay == 12) 12 else hourOfDay - 12).toString() + ":" + "%02d".format(minute) + " PM"
                        bottomSheetLayout.findViewById<TextView>(R.id.time).text = text

                        callSettings?.setScheduledTime(text)

                    } else {
                        val text = (if (hourOfDay == 0) 12 else hourOfDay).toString() + ":" + "%02d".format(minute) + " AM"
                        bottomSheetLayout.findViewById<TextView>(R.id.time).text = text

                        callSettings?.setScheduledTime(text)

                    }
                    // SECOND is zeroed so the call lands at the start of the minute. MILLISECOND
                    // keeps whatever the current time had.
                    start[Calendar.MINUTE] = minute
                    start[Calendar.SECOND] = 0
                    // Example: at 15:30, picking 09:00 gives 09:00 today, which has passed, so it
                    // becomes 09:00 tomorrow. Picking the current minute also counts as passed
                    // because of the <=.
                    if (start.timeInMillis <= System.currentTimeMillis()) {
                        start.add(Calendar.DAY_OF_YEAR, 1)
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // RTC_WAKEUP reads wall-clock time, matching the Calendar value. Reusing
                        // alarmIntent replaces any earlier alarm, including one set by the
                        // two-minute or five-second options.
                        alarmManager?.setExactAndAllowWhileIdle(
                            AlarmManager.RTC_WAKEUP,
                            start.timeInMillis, alarmIntent
                        )
                    } else {
                        alarmManager?.setExact(
                            AlarmManager.RTC_WAKEUP,
                            start.timeInMillis, alarmIntent
                        )
                    }

                    // Runs alongside the alarm rather than instead of it. The service gets its own
                    // short fixed delay, independent of the picked time.
                    scheduleFakeCall(222)

            }, hour, minute, false
        )
        timePickerDialog.setTitle("Select Time")
        timePickerDialog.show()
    }

    /**
     * Called when the host changes this page's visibility. On becoming visible, the fragment is
     * detached and reattached, which destroys and rebuilds its view, so onCreateView and bindViews
     * run again and the saved time is read afresh. The !! throws when no FragmentManager is
     * present, and the catch absorbs that.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        Log.d("visible_status", "setUserVisibleHint: All Messages infront")
        if (isVisibleToUser) {
            try {
                fragmentManager!!.beginTransaction().detach(this).attach(this).commit()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
