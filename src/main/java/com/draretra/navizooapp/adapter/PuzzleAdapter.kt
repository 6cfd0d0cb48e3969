/*
 * Shows puzzle pieces as tiles and reports a tapped tile's position to a PuzzleClickListener. Each
 * piece image is loaded by Glide into the tile's background. A tile is fully opaque when its
 * changeAlpha flag is set and half transparent when it is not. The adapter works on the caller's
 * own list object. changeDataList replaces that list's contents in place, and notifyPieceMoved
 * only announces a move that the caller has already made in dataList.
 */
package com.draretra.navizooapp.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.draretra.navizooapp.R
import com.draretra.navizooapp.data.PuzzleImage
import com.draretra.navizooapp.interfacy.PuzzleClickListener
import android.graphics.drawable.Drawable

class PuzzleAdapter(context: Context, list: ArrayList<PuzzleImage>, puzzleClickListener: PuzzleClickListener) : RecyclerView.Adapter<PuzzleAdapter.PuzzleViewHolder>() {

    /**
     * Read-only as a property, but it is still the caller's mutable list; the private setter only
     * stops it from being swapped for another list.
     */
    var dataList: ArrayList<PuzzleImage> = list
        private set
    private var mContext: Context = context
    private val listener: PuzzleClickListener = puzzleClickListener

    inner class PuzzleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        val puzzleImagePartImageView: ImageView = itemView.findViewById(R.id.imv_puzzle_image_part)
        /**
         * Target of this tile's latest load, kept so the next bind can cancel it.
         */
        var pieceTarget: Target<Drawable>? = null

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(view: View?) {
            // A tile tapped between a data change and the next layout has no position yet.
            if (adapterPosition != RecyclerView.NO_POSITION) listener.onPuzzleItemClicked(adapterPosition)
        }

    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PuzzleViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.rv_puzzle_item, parent, false)
        return PuzzleViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: PuzzleViewHolder, position: Int) {
        // A rebound row first drops the load it started for its earlier item, so that one cannot
        // land here late.
        Glide.with(mContext).clear(holder.pieceTarget)
        holder.pieceTarget = Glide.with(mContext)
            .load(dataList[position].url)
            .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().dontTransform())
            .into(object : SimpleTarget<Drawable>() {
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    holder.puzzleImagePartImageView.background = resource
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                    holder.puzzleImagePartImageView.background = placeholder
                }
            })

        // Opacity is set on both branches because a recycled tile keeps its old alpha. For
        // example, a tile first bound to a piece with true (1.0) and then rebound to one with
        // false ends at 0.5.
        if (dataList[position].changeAlpha) {
            holder.puzzleImagePartImageView.alpha = 1.0f
        } else {
            holder.puzzleImagePartImageView.alpha = 0.5f
        }
    }

    /**
     * Clearing comes before adding, so newDataList must be a different list object. If it were
     * dataList itself, clear() would empty both and the adapter would show nothing.
     */
    fun changeDataList(newDataList: ArrayList<PuzzleImage>) {
        dataList.clear()
        dataList.addAll(newDataList)
        notifyDataSetChanged()
    }

    /**
     * Only tells RecyclerView to animate the move. The caller must already have swapped the
     * entries in dataList, or the rows will rebind to the wrong pieces.
     */
    fun notifyPieceMoved(fromPosition : Int, toPosition : Int) {
        notifyItemMoved(fromPosition, toPosition)
    }

}
