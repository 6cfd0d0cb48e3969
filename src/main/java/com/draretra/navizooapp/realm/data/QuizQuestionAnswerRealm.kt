package com.draretra.navizooapp.realm.data

import io.realm.RealmObject

/**
 * Datový tvar odpovědí kvízu v Realm systému
 */
open class QuizQuestionAnswerRealm(
        var id: Int? = 0,
        var name: String? = ""
) : RealmObject()
