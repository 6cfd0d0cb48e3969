/*
 * Callback delivering the loaded photo frames as an ArrayList of PhotoFrame.
 */
package com.draretra.navizooapp.interfacy

import com.draretra.navizooapp.data.PhotoFrame

interface LoadPhotoFramesInterface {
    fun onPhotoFramesLoaded(photoFramesArrayList: ArrayList<PhotoFrame>)
}
