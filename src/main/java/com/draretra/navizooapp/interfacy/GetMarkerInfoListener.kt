package com.draretra.navizooapp.interfacy

import com.draretra.navizooapp.data.MarkerInfoResponse

interface GetMarkerInfoListener {
    /**
     * Both outcomes carry a MarkerInfoResponse, including the no-data case below.
     */
    fun onGetMarkerInfoSuccessful(markerInfoResponse: MarkerInfoResponse)

    fun onGetMarkerInfoNoDataAvailable(markerInfoResponse: MarkerInfoResponse)

}
