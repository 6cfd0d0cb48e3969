/*
 * Declares the write operation for saving a list of photo frame records into a supplied Realm.
 */
package com.draretra.navizooapp.realm.interfacy

import com.draretra.navizooapp.realm.data.PhotoFrameRealm

import io.realm.Realm

import java.util.ArrayList

interface PhotoFrameRealmInterface {
    fun addPhotoFrames(realm: Realm, photoFramesList: ArrayList<PhotoFrameRealm>)
}
