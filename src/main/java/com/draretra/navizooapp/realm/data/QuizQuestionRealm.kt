/*
 * Persists a quiz question in Realm with its answers, correct-answer value and language.
 */
package com.draretra.navizooapp.realm.data

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * Rows are unique by _ID; id is a separate, non-key field.
 */
open class QuizQuestionRealm(
    @PrimaryKey
    var _ID: Int? = 0,
    var datetime: String? = "",
    var id: Int? = 0,
    var name: String? = "",
    var correctAnswer: Int? = 0,
    var language: String = "",
    var answers: RealmList<QuizQuestionAnswerRealm> = RealmList()
) : RealmObject()
