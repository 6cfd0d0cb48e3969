/*
 * Persists one puzzle in Realm, with its images as a linked list.
 */
package com.draretra.navizooapp.realm.data

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * Open and fully defaulted so Realm can subclass and construct it.
 */
open class PuzzleRealm(
    @PrimaryKey
    var _ID: Int? = 0,
    var datetime: String? = "",
    var id: Int? = 0,
    var name: String? = "",
    var layout: Int? = 0,
    var images: RealmList<PuzzleImageRealm> = RealmList()

) : RealmObject()
