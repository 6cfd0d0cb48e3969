/*
 * Declares the write operation for saving a list of quiz question records into a supplied Realm.
 */
package com.draretra.navizooapp.realm.interfacy

import com.draretra.navizooapp.realm.data.QuizQuestionRealm

import io.realm.Realm

import java.util.ArrayList

interface QuizQuestionRealmInterface {
    fun addQuizQuestions(realm: Realm, quizQuestionsList: ArrayList<QuizQuestionRealm>)
}
