/*
 * Shows recording files in a RecyclerView, one row per RecordingItem, with the file name (no
 * folder or extension), a selection check icon, a play/pause button and a popup menu. Row clicks
 * are passed on to the hosting VoiceRecorderActivity, which the adapter reaches by casting its
 * context. Delete asks for confirmation, then removes the file, the list entry and the row. Rename
 * opens a dialog that renames the file on disk, moves the stored selection to the new path if
 * needed and calls loadRecordings. The list passed in is kept as the same object and changed in
 * place by deletes.
 */
package app.adapters

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import com.CalmeZo.PrankCall.CallerID.FakeCallerActivities.VoiceRecorderActivity
import com.CalmeZo.PrankCall.CallerID.R
import java.io.File
import java.io.IOException
import models.RecordingItem
import utils.CallSettings

class RecordingAdapter(private val context: Context, recordings: ArrayList<RecordingItem>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Nullable only by type; every read goes through !!, so a null list passed to the constructor
     * makes getItemCount and getItem throw.
     */
    private var recordings: ArrayList<RecordingItem>?
    var playIcon: ImageView? = null
        private set

    init {
        this.recordings = recordings
    }

    override fun getItemCount(): Int {
        return recordings!!.size
    }

    fun getItem(position: Int): RecordingItem {
        return recordings!![position]
    }

    /**
     * Listeners set here capture this model and position, so a row's clicks act on the item it had
     * at its last bind; notifyItemRangeChanged after a delete is what rebinds shifted rows.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is RecordingViewHolder) {
            val model: RecordingItem? = getItem(position)
            // For a path such as /x/rec/memo.3gp this yields memo.3gp, and the next line cuts it
            // to memo; when there is no slash or no dot, that step keeps the string whole.
            var name = model?.path?.substringAfterLast("/")
            name = name?.substringBeforeLast(".")
            holder.nameText?.text = name
            Log.d("onBindViewHolder", "onBindViewHolder        : " + recordings?.size)

            // Only the value 1 counts as selected; any other value, or a null model, shows the
            // unchecked icon.
            val isActive = model?.selected == 1
            if (isActive) {
                holder.activeIcon?.setImageDrawable(context.resources.getDrawable(R.drawable.check_icon))
            } else {
                holder.activeIcon?.setImageDrawable(context.resources.getDrawable(R.drawable.uncheck_icon))
            }

            holder.activeIcon?.setOnClickListener { view: View? -> onSelectClick(this, model, view!!) }

            playIcon = holder.playButton

            holder.playButton?.setOnClickListener { view: View? -> onPlayPauseClick(this, model, holder, view!!) }

            holder.menuView?.setOnClickListener { view: View? ->
                showPopupMenu(this, holder, model, position, view!!)
            }
        }
    }

    /**
     * The context must be a VoiceRecorderActivity, as in every click handler here, or the cast
     * throws; this row's icon itself only changes when the row is bound again.
     */
    private fun onSelectClick(adapter: RecordingAdapter, model: RecordingItem?, view: View) {
        (adapter.context as VoiceRecorderActivity).storageHelper?.setSelectedPath(model?.path)
        (adapter.context as VoiceRecorderActivity).loadRecordings()
    }

    private fun onPlayPauseClick(adapter: RecordingAdapter, model: RecordingItem?, holder: RecyclerView.ViewHolder, view: View) {
        // Reads isPlaying both before and after togglePlayback and draws the icon from the later
        // value, so the button shows the state the activity ends in rather than assuming the
        // toggle took effect.
        val isPlaying = (adapter.context as VoiceRecorderActivity).isPlaying
        (adapter.context as VoiceRecorderActivity).togglePlayback(!isPlaying, model?.path)
        val newIsPlaying = (adapter.context as VoiceRecorderActivity).isPlaying
        val viewHolder = holder as RecordingViewHolder
        if (newIsPlaying) {
            viewHolder.playButton?.setImageDrawable(adapter.context.resources.getDrawable(R.drawable.pause_audio_icon))
        } else {
            viewHolder.playButton?.setImageDrawable(adapter.context.resources.getDrawable(R.drawable.play_audio_icon))
        }
        // Recording is only allowed while nothing is playing
        (adapter.context as VoiceRecorderActivity).recordingEnabled = !newIsPlaying
    }

    private fun showPopupMenu(adapter: RecordingAdapter, holder: RecyclerView.ViewHolder, model: RecordingItem?, position: Int, view: View) {
        val popupMenu = PopupMenu(adapter.context, (holder as RecordingViewHolder).menuView)
        popupMenu.menuInflater.inflate(R.menu.popup_menu, popupMenu.menu)
        popupMenu.setOnMenuItemClickListener { item: MenuItem -> onPopupItemClick(adapter, holder, model, position, item)
        }
        popupMenu.show()
    }

    private fun onPopupItemClick(adapter: RecordingAdapter, holder: RecyclerView.ViewHolder, model: RecordingItem?, position: Int, item: MenuItem): Boolean {
        // Items are told apart by their exact titles, so the entries in R.menu.popup_menu must be
        // titled Delete and Rename; any other item is consumed by returning true with no action.
        if (item.title!! == "Delete") {
            AlertDialog.Builder(adapter.context)
                .setTitle("Delete this file?")
                .setPositiveButton("Yes") { di: DialogInterface?, which: Int ->
                    deleteRecording(adapter, model, position, di, which)
                }
                .setNeutralButton("No") { di: DialogInterface, which: Int -> dismissDialog(di, which) }
                .show()
        } else if (item.title!! == "Rename") {
            val tvTitle = (holder as RecordingViewHolder).nameText
            if (tvTitle != null) {
                adapter.showRenameDialog(tvTitle, model!!, CallSettings(adapter.context))
            }
        }
        return true
    }

    private fun deleteRecording(adapter: RecordingAdapter, model: RecordingItem?, position: Int, di: DialogInterface?, which: Int) {
        try {
            if (adapter.recordings!!.size > 0) {
                model?.path?.let {
                    adapter.deleteFile(it)
                }
                // Example: with three recordings and position 1, the file is deleted, entry 1 is
                // removed, row 1 is reported removed, then rows from 1 are marked changed for the
                // two that remain, so they rebind with their new positions.
                adapter.recordings!!.removeAt(position)
                adapter.notifyItemRemoved(position)
                adapter.notifyItemRangeChanged(position, adapter.recordings!!.size)
            }
        } catch (e: ArrayIndexOutOfBoundsException) {
        }
    }

    private fun dismissDialog(di: DialogInterface, which: Int) {
        di.dismiss()
    }

    private fun showRenameDialog(tvTitle: TextView, model: RecordingItem, callSettings: CallSettings) {
        val dialog = Dialog(context, R.style.CustomDialog)
        dialog.setContentView(R.layout.rename_dialog)
        // Directory that holds the recording
        var directory: String? = null
        // For /x/rec/memo.3gp the directory becomes /x/rec; with a null path it stays null.
        if (model.path != null) {
            val indexOfName = model.path!!.lastIndexOf("/")
            directory = model.path!!.substring(0, indexOfName)
        }
        val nameText = dialog.findViewById<EditText>(R.id.renameInput)
        nameText.setText(tvTitle.text)
        dialog.findViewById<Button>(R.id.renameButton).setOnClickListener { view: View? ->
            renameRecording(model, dialog, directory, tvTitle, callSettings, this, view!!)
        }
        dialog.show()
    }

    private fun renameRecording(
        model: RecordingItem,
        dialog: Dialog,
        directory: String?,
        tvTitle: TextView,
        callSettings: CallSettings,
        adapter: RecordingAdapter,
        view: View,
    ) {
        val file = File(model.path!!)
        try {
            val name = dialog.findViewById<EditText>(R.id.renameInput).text.toString()
            // An empty name renames nothing and only closes the dialog.
            if (name.length > 0) {
                // ".3gp" is added unless the typed name already ends with it, e.g. "memo" becomes
                // "<dir>/memo.3gp".
                // A name that another recording already has is refused, so that file is kept.
                if (!(name.endsWith(".3gp"))) {
                    val target = File("$directory/$name.3gp")
                    if ((target.exists() && target != file) || !file.renameTo(target)) throw IOException("Could not rename to ${target.name}")
                    tvTitle.text = name
                    // If the renamed file is the stored selection, the selection path is moved to
                    // the new file so it stays selected.
                    val isSelected = model.path?.equals(callSettings.getSelectedPath())
                    if (isSelected!!) {
                        (adapter.context as VoiceRecorderActivity).storageHelper?.setSelectedPath("$directory/$name.3gp")
                    }
                    (adapter.context as VoiceRecorderActivity).loadRecordings()
                } else {
                    val target = File("$directory/$name")
                    if ((target.exists() && target != file) || !file.renameTo(target)) throw IOException("Could not rename to ${target.name}")
                    // Here the displayed title keeps the typed .3gp, unlike the other branch,
                    // until the row is bound again.
                    tvTitle.text = name
                    val isSelected = model.path?.equals(callSettings.getSelectedPath())
                    if (isSelected!!) {
                        (adapter.context as VoiceRecorderActivity).storageHelper?.setSelectedPath("$directory/$name")
                    }
                    (adapter.context as VoiceRecorderActivity).loadRecordings()
                }
            }
            dialog.dismiss()
        } catch (e: IOException) {
            // A refused or failed rename closes the dialog and shows the exception message in a
            // toast; other exceptions only close the dialog and print the stack trace.
            dialog.dismiss()
            Toast.makeText(context, e.message, Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            dialog.dismiss()
            e.printStackTrace()
        }
    }

    private fun deleteFile(path: String) {
        try {
            val file = File(path)
            // The boolean result of delete is ignored; deleteRecording removes the row either way.
            file.delete()
        } catch (e: Exception) {
            val message = e.message!!
            Log.e("tag", message)
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecordingViewHolder {
        // Inflated with attachToRoot false so RecyclerView attaches the row itself while using the
        // parent's layout params.
        val itemView = LayoutInflater.from(viewGroup.context).inflate(R.layout.custom_list_recyler_voice, viewGroup, false)
        return RecordingViewHolder(itemView)
    }

    inner class RecordingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val activeIcon: ImageView?
        val menuView: FrameLayout?
        val playButton: ImageView?
        val nameText: TextView?

        init {
            // Each lookup uses as?, so a missing view or one of another type leaves the field
            // null, and binding skips it through safe calls.
            nameText = itemView.findViewById<View>(R.id.audio_name) as? TextView
            activeIcon = itemView.findViewById<View>(R.id.iv_active) as? ImageView
            menuView = itemView.findViewById<View>(R.id.menu) as? FrameLayout
            playButton = itemView.findViewById<View>(R.id.play_btn) as? ImageView
        }
    }
}
