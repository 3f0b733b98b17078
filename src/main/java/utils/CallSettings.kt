package utils

import android.content.Context
import android.media.RingtoneManager
import com.CalmeZo.PrankCall.CallerID.FakeCallerActivities.FakeCallerCharacterActivity
import com.CalmeZo.PrankCall.CallerID.R

/**
 * The app's stored settings, shared by every screen: the caller, the call screen's style, the
 * recording played when a call is answered, and the schedule.
 */
class CallSettings(context: Context?) {
    private val appContext: Context = context!!.applicationContext
    private val prefs = appContext.getSharedPreferences("CallSettings", Context.MODE_PRIVATE)

    /** Index of the call screen style picked in SetThemesActivity; 0 until one is picked. */
    var themeIndex: Int
        get() = prefs.getInt("themeIndex", 0)
        set(value) = prefs.edit().putInt("themeIndex", value).apply()

    fun getName(): String = prefs.getString("name", "Girlfriend")!!
    fun setName(name: String?) = prefs.edit().putString("name", name).apply()
    fun getCallerName(): String = getName()

    fun getNumber(): String = prefs.getString("number", "10029-9928-38384")!!
    fun setNumber(number: String?) = prefs.edit().putString("number", number).apply()
    fun getCallerNumber(): String = getNumber()

    /** The caller's photo as a URI string; R.drawable.img until one is picked. */
    fun getImage(): String =
        prefs.getString("image", null) ?: FakeCallerCharacterActivity.resourceUri(appContext, R.drawable.img)
    fun setImage(image: String?) = prefs.edit().putString("image", image).apply()
    fun getCallerImage(): String = getImage()

    fun getScreenStyle(): Int? = themeIndex

    fun getSelectedPath(): String? = prefs.getString("selectedPath", null)
    fun setSelectedPath(path: String?) = prefs.edit().putString("selectedPath", path).apply()
    fun getAudioPath(): String? = getSelectedPath()
    fun savedRecordings(): List<String> = listOfNotNull(getSelectedPath())

    /** A recording plays on answer only when one is selected. */
    fun isAudioEnabled(): Boolean = getSelectedPath() != null

    /** The settings screen's switch, on until switched off. */
    fun isEnabled(): Boolean = prefs.getBoolean("enabled", true)
    fun setEnabled(enabled: Boolean) = prefs.edit().putBoolean("enabled", enabled).apply()
    fun isSpeakerEnabled(): Boolean = isEnabled() && isAudioEnabled()

    fun isVibrationEnabled(): Boolean = true

    fun getRingtoneUri(): String = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE).toString()

    /** 0 for a time-of-day schedule, 1 for a delay; -1 until either is set. */
    fun getCallMode(): Int = prefs.getInt("callMode", -1)
    fun setCallMode(mode: Int) = prefs.edit().putInt("callMode", mode).apply()

    fun getScheduledTime(): String? = prefs.getString("scheduledTime", null)
    fun setScheduledTime(time: String?) = prefs.edit().putString("scheduledTime", time).apply()

    fun getCharacterIndex(): Int = prefs.getInt("characterIndex", 0)
    fun setCharacterIndex(index: Int) = prefs.edit().putInt("characterIndex", index).apply()

    fun isAutoStartGranted(): Boolean = prefs.getBoolean("autoStartGranted", false)
    fun setAutoStartGranted(granted: Boolean) = prefs.edit().putBoolean("autoStartGranted", granted).apply()
}
