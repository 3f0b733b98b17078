/*
 * Shows seven theme thumbnails and marks the one whose position equals the themeIndex stored in
 * CallSettings. Tapping a thumbnail posts an EventModel with that position on the default
 * EventBus, saves the position as themeIndex and redraws all rows so only the new choice shows the
 * check.
 */
package app.adapters

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.CalmeZo.PrankCall.CallerID.R
import models.EventModel
import models.Theme
import utils.CallSettings
import org.greenrobot.eventbus.EventBus

class ThemeAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var callSettings: CallSettings? = null

    /**
     * Fixed at seven rows; each position indexes Theme.values(), so that enum needs at least seven
     * entries.
     */
    override fun getItemCount(): Int = 7

    inner class ThemeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val selectedCheck: ImageView = itemView.findViewById(R.id.imgSelectedCheck)
        val thumbnail: ImageView = itemView.findViewById(R.id.img_themes)
        val container: RelativeLayout = itemView.findViewById(R.id.relThemes)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThemeViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(
            R.layout.custom_themes_list, parent, false
        )
        return ThemeViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ThemeViewHolder) {
            // A fresh CallSettings is created on every bind, and each click listener uses
            // whichever instance the latest bind stored in the field.
            callSettings = CallSettings(context as Activity?)
            val index = callSettings!!.themeIndex
            if (index == position) {
                holder.selectedCheck.visibility = View.VISIBLE
            } else {
                holder.selectedCheck.visibility = View.GONE
            }
            holder.thumbnail.setImageDrawable(ContextCompat.getDrawable(context, Theme.values()[position].thumbnailRes))
            holder.container.setOnClickListener { v: View? ->
                EventBus.getDefault().post(EventModel(position))
                callSettings?.themeIndex = position
                // Rereads the stored index and, if the new value took, redraws every row so the
                // previously selected theme loses its check.
                if (callSettings?.themeIndex == position) {
                    holder.selectedCheck.visibility = View.VISIBLE
                    notifyDataSetChanged()
                } else {
                    holder.selectedCheck.visibility = View.GONE
                }
            }
        }
    }
}
