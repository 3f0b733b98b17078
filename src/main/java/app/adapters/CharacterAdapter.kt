/*
 * Binds a list of preset callers to grid cells. Each cell is inflated from one layout, gets its
 * name set and its photo loaded with Glide. A tap is passed to the single listener set through
 * setOnItemClickListener.
 */
package app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.CalmeZo.PrankCall.CallerID.R
import com.bumptech.glide.Glide
import models.CharacterItem

/**
 * The preset callers' grid: each cell shows the photo and the name, and a tap hands the item to
 * the click listener.
 */
class CharacterAdapter(private val context: Context, private val characters: ArrayList<CharacterItem?>) :
    RecyclerView.Adapter<CharacterAdapter.CharacterViewHolder>() {

    /**
     * Null until setOnItemClickListener is called, so taps made before then do nothing.
     */
    private var onItemClick: ((View?, Int, CharacterItem?) -> Unit)? = null

    fun setOnItemClickListener(listener: (View?, Int, CharacterItem?) -> Unit) {
        onItemClick = listener
    }

    override fun getItemCount(): Int = characters.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CharacterViewHolder =
        CharacterViewHolder(LayoutInflater.from(context).inflate(R.layout.custom_character_item, parent, false))

    /**
     * A null item leaves the name text null.
     */
    override fun onBindViewHolder(holder: CharacterViewHolder, position: Int) {
        val item = characters[position]
        holder.name.text = item?.name
        Glide.with(context).load(item?.image).into(holder.image)
        // The position is read when the tap happens, not at bind time, so it follows later moves
        // of the row. The item passed along is the one bound here.
        holder.itemView.setOnClickListener { view -> onItemClick?.invoke(view, holder.adapterPosition, item) }
    }

    /**
     * Both views are looked up once per holder, so rebinding does not search the layout again.
     */
    class CharacterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image: ImageView = itemView.findViewById(R.id.characterImage)
        val name: TextView = itemView.findViewById(R.id.characterName)
    }
}
