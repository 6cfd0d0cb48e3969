package com.draretra.navizooapp.realm.data

import io.realm.RealmObject

/**
 * Datový tvar obrázků puzzle v Realm systému
 */
open class PuzzleImageRealm(
        var id: Int? = 0,
        var url: String? = "",
        var changeAlpha: Boolean? = false
) : RealmObject()
