/*
 * Shows photo frames as tappable tiles and reports the tapped frame's URL to a
 * LoadCameraActivityInterface callback. Each tile's image comes from Glide and is set as the
 * view's background. The adapter keeps the very list object it was given, so removePhotoFramesData
 * empties the caller's list as well. Each holder remembers its latest Glide target so that the
 * next bind can cancel that load before starting a new one.
 */
package com.draretra.navizooapp.adapter

import android.content.Context
import android.graphics.drawable.Drawable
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
import com.draretra.navizooapp.data.PhotoFrame
import com.draretra.navizooapp.interfacy.LoadCameraActivityInterface

class PhotoFramesAdapter(context: Context, framesList: ArrayList<PhotoFrame>, loadCameraActivityInterface: LoadCameraActivityInterface) : RecyclerView.Adapter<PhotoFramesAdapter.PhotoFramesViewHolder>() {

    /**
     * Same object as the constructor argument, not a copy, so changes made by either side show up
     * here after the next notify call.
     */
    private var photoFramesList: ArrayList<PhotoFrame> = framesList
    private var mContext: Context = context
    private var loadCameraActivityInterface: LoadCameraActivityInterface = loadCameraActivityInterface

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhotoFramesViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.recycler_photo_frame_item, parent, false)
        return PhotoFramesViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return photoFramesList.size
    }

    override fun onBindViewHolder(holder: PhotoFramesViewHolder, position: Int) {
        // Runs on every bind, before the new background arrives from Glide.
        holder.photoFrameImageView.isDrawingCacheEnabled = true
        holder.photoFrameImageView.buildDrawingCache()

        // The frame is set as the view's background rather than its image source. It is cached on
        // disk in every form Glide keeps, and shown without a fade or a resize/crop.
        // A rebound row first drops the load it started for its earlier item, so that one cannot
        // land here late.
        Glide.with(mContext).clear(holder.frameTarget)
        holder.frameTarget = Glide.with(mContext)
                .load(photoFramesList[position].url)
                .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().dontTransform())
                .into(object : SimpleTarget<Drawable>() {
                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                        holder.photoFrameImageView.background = resource
                    }

                    // Runs when the clear() call in the next bind cancels this load. No
                    // placeholder is configured, so this removes the stale frame from the recycled
                    // row.
                    override fun onLoadCleared(placeholder: Drawable?) {
                        holder.photoFrameImageView.background = placeholder
                    }
                })
    }

    inner class PhotoFramesViewHolder(itemView : View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        val photoFrameImageView: ImageView = itemView.findViewById(R.id.imv_frame)
        /**
         * Target of this row's most recent load, or null before the first bind; clearing a null
         * target does nothing.
         */
        var frameTarget: Target<Drawable>? = null

        init {
            photoFrameImageView.setOnClickListener(this)
        }

        override fun onClick(view: View?) {
            // Reads the URL from the current list at tap time, so a list changed since the bind
            // still gives the current entry. A null url throws here.
            loadCameraActivityInterface.loadCameraActivity(photoFramesList[adapterPosition].url!!)
        }

    }

    /**
     * Clears the shared list in place, then redraws every row, so the view becomes empty.
     */
    fun removePhotoFramesData() {
        photoFramesList.clear()
        notifyDataSetChanged()
    }

}
