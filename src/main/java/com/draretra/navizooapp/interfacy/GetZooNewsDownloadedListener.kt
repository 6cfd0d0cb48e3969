/*
 * Callback receiving the downloaded zoo news list together with a
 * ZooDetailCarouselAdapter.ZooDetailNewsViewHolder, so both arrive in one call.
 */
package com.draretra.navizooapp.interfacy

import com.draretra.navizooapp.adapter.ZooDetailCarouselAdapter
import com.draretra.navizooapp.data.model.ZooNews

interface GetZooNewsDownloadedListener {
    fun onAllZooNewsDownloadedListener(zooNewsList: ArrayList<ZooNews>, zooDetailNewsViewHolder: ZooDetailCarouselAdapter.ZooDetailNewsViewHolder)
}
