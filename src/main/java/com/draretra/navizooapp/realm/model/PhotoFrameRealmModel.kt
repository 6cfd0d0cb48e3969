/*
 * Stores photo frame records in Realm and reads them back either as live results or as plain
 * PhotoFrame copies. addPhotoFrames copies each id into _ID and then writes the list inside one
 * transaction. copyToRealmOrUpdate replaces a stored object that has the same primary key instead
 * of adding a second copy.
 */
package com.draretra.navizooapp.realm.model

import com.draretra.navizooapp.data.PhotoFrame
import com.draretra.navizooapp.realm.data.PhotoFrameRealm
import com.draretra.navizooapp.realm.interfacy.PhotoFrameRealmInterface

import io.realm.Realm
import io.realm.RealmResults

import java.util.ArrayList

class PhotoFrameRealmModel : PhotoFrameRealmInterface {
    override fun addPhotoFrames(realm: Realm, photoFramesList: ArrayList<PhotoFrameRealm>) {

        // With an empty list the range 0..-1 is empty, so the loop does not run.
        for (i in 0..photoFramesList.size - 1) {
            photoFramesList[i]._ID = photoFramesList[i].id
        }

        try {
            realm.beginTransaction()
            for (photo in photoFramesList) {
                realm.copyToRealmOrUpdate(photo)
            }
            realm.commitTransaction()
        } catch (e: Exception) {
            println(e)
        }
    }

    /**
     * Returns the live RealmResults rather than copies, so the results are tied to the Realm
     * instance passed in.
     */
    fun getPhotoFrames(realm: Realm): RealmResults<PhotoFrameRealm> {
        val query = realm.where(PhotoFrameRealm::class.java)
        return query.findAll()
    }

    fun getAllPhotoFrames(realm: Realm): ArrayList<PhotoFrame> {
        val photoFrames = ArrayList<PhotoFrame>()

        val result = realm.where(PhotoFrameRealm::class.java).findAll()

        for (j in 0..result.size - 1) {

            val id = result[j]?.id
            val url = result[j]?.url
            val title = result[j]?.title
            val datetime = result[j]?.dateTime

            // Rows with a null id are dropped: with three stored frames, one of which lacks an id,
            // the list holds two PhotoFrame objects.
            if (id != null) {
                photoFrames.add(PhotoFrame(id, url, title, datetime))
            }

        }

        return photoFrames
    }
}
