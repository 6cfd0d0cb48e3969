/*
 * Persists a player's name, email, and overall and monthly puzzle and quiz points in Realm.
 */
package com.draretra.navizooapp.realm.data

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * _ID, not id, is the primary key; points default to zero.
 */
open class YarrowTopPlayerRealm(

    @PrimaryKey
    var _ID: Int? = 0,
    var datetime: String? = "",
    var id: Int? = 0,
    var first_name: String? = "",
    var last_name: String? = "",
    var user_email: String? = "",
    var puzzle_points: Int? = 0,
    var quiz_points: Int? = 0,
    var puzzle_points_for_month: Int? = 0,
    var quizz_points_for_month: Int? = 0
) : RealmObject()
