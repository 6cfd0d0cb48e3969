package com.draretra.navizooapp.interfacy

import com.draretra.navizooapp.data.MarkerInfoResponse

interface GetMarkerInfoListener {
    /**
     * The success case carries a MarkerInfoResponse; the no-data case below carries null.
     */
    fun onGetMarkerInfoSuccessful(markerInfoResponse: MarkerInfoResponse)

    fun onGetMarkerInfoNoDataAvailable(markerInfoResponse: MarkerInfoResponse?)

}
