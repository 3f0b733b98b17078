/*
 * Drives the screen shown once a fake call is answered. It fills in the caller's name, number and
 * picture from CallSettings, runs a call timer, and lets the user toggle the speaker or end the
 * call. Both actions go through the host activity, which is cast to FakeCallIncomingScreen without
 * a check. Ending the call hides the controls, shows the ended view and closes the activity 1.5
 * seconds later.
 */
package app.ui.call

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Chronometer
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.CalmeZo.PrankCall.CallerID.FakeCallerActivities.FakeCallIncomingScreen
import com.CalmeZo.PrankCall.CallerID.R
import com.bumptech.glide.Glide
import utils.CallSettings

class CallAttendFragment : Fragment() {
    private var callerProfile: CallSettings? = null
    /**
     * Maps view ids to views found in the fragment's root. It is filled by findCachedView and
     * emptied in onDestroyView.
     */
    private val viewCache = mutableMapOf<Int, View?>()
    private var callerImageView: ImageView? = null
    private var screenStyle: Int? = null
    /**
     * Tracks the speaker state so each tap flips it. It starts off for every new fragment
     * instance.
     */
    private var speakerOn = false


       override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Bundle.getInt gives 0 when "screenStyle" is missing.
            screenStyle = it.getInt("screenStyle")
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The settings are read fresh from the host activity each time the view is created.
        callerProfile = CallSettings(activity)
        val view = inflater.inflate(R.layout.call_attend_layout, container, false)
        callerImageView = view.findViewById(R.id.img_caller_end_screen)

        // Image loading failures are only logged, so the name, number and controls are still set
        // up.
        try {
            Glide.with(this).load(callerProfile?.getCallerImage()).into(callerImageView!!)
        }catch (ex:Exception){
            ex.printStackTrace()
        }

        view.findViewById<Chronometer>(R.id.callTimer).start()

        view.findViewById<ImageView>(R.id.endCallButton).setOnClickListener {
            view.findViewById<Chronometer>(R.id.callTimer).stop()
            finishCallAfterDelay()
        }

        view.findViewById<LinearLayout>(R.id.speakerButton).setOnClickListener {
            // When the speaker option is disabled in settings, taps do nothing.
            if (callerProfile?.isSpeakerEnabled()!!) {
                // The player is released and the ringtone restarted, passing true when turning the
                // speaker on and false when turning it off. The icon is then swapped to match.
                if (!speakerOn){
                    (activity as FakeCallIncomingScreen).releasePlayer()
                    (activity as FakeCallIncomingScreen).playRingtone((activity as FakeCallIncomingScreen).getRingtonePath(),true)
                    speakerOn = true
                    (findCachedView(R.id.speakerIcon) as ImageView).setImageDrawable(resources.getDrawable(R.drawable.active_speaker_img))
                }else{
                    (activity as FakeCallIncomingScreen).releasePlayer()
                    (activity as FakeCallIncomingScreen).playRingtone((activity as FakeCallIncomingScreen).getRingtonePath(),false)
                    speakerOn = false
                    (findCachedView(R.id.speakerIcon) as ImageView).setImageDrawable(resources.getDrawable(R.drawable.white_speaker_img))
                }
            }

        }

        view.findViewById<TextView>(R.id.callerName).text = callerProfile?.getCallerName()
        view.findViewById<TextView>(R.id.callerNumber).text = callerProfile?.getCallerNumber()

        return view
    }

    /**
     * Meant to run while the view exists, since each cached lookup is force-unwrapped.
     */
    fun finishCallAfterDelay() {
        (activity as FakeCallIncomingScreen).releasePlayer()
        findCachedView(R.id.callImage)!!.visibility = View.GONE
        findCachedView(R.id.callControlsLayout)!!.visibility = View.GONE
        findCachedView(R.id.callOptionsLayout)!!.visibility = View.GONE
        findCachedView(R.id.callEndedView)!!.visibility = View.VISIBLE

        // The delay keeps the ended view visible before closing. If the fragment is detached by
        // then, activity is null and nothing happens.
        Handler().postDelayed({
            activity?.finish()
        },1500)
    }

    // Looks a view up in the fragment's root once and caches it
    fun findCachedView(viewId: Int): View? {
        // getOrPut treats a stored null as absent, so a failed lookup is retried on the next call.
        return viewCache.getOrPut(viewId) { view?.findViewById(viewId) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cached views belong to the old view hierarchy and must not outlive it.
        clearViews()
    }


    fun clearViews() {
        viewCache.clear()
    }

    companion object {
        fun newInstance(screenStyle: Int): CallAttendFragment {
            val fragment = CallAttendFragment()
            val args = Bundle()
            args.putInt("screenStyle", screenStyle)
            fragment.arguments = args
            return fragment
        }
    }

}
