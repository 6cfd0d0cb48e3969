package com.draretra.navizooapp.realm.data

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * Datový tvar členství v Realm systému
 */
open class MembershipRealm(
        @PrimaryKey
        var _ID: Int? = 0,
        var id: Int? = 0,
        var title: String? = "",
        var price: Double? = 0.0,
        var datetime: Long? = 0,
        var expiration: Int? = 0
) : RealmObject() {
}
