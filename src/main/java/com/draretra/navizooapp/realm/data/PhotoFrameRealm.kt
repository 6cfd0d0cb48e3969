package com.draretra.navizooapp.realm.data

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * Datový tvar rámečků v Realm systému
 */
open class PhotoFrameRealm(
        @PrimaryKey
        var _ID: Int? = 0,
        var id: Int? = 0,
        var url: String? = "",
        var title: String? = "",
        var dateTime: String? = "") : RealmObject() {

}
