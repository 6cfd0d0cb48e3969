/*
 * Persists quiz questions in Realm and reads them back per language as QuizQuestion objects, with
 * nested answers copied into QuizQuestionAnswer lists. On the bulk path every question is tagged
 * with the device's current language before it is written, and getAllQuizQuestions later filters
 * on that tag. Questions can also be saved, looked up or deleted one at a time by their _ID field.
 */
package com.draretra.navizooapp.realm.model

import com.draretra.navizooapp.data.QuizQuestionAnswer
import com.draretra.navizooapp.data.model.QuizQuestion
import com.draretra.navizooapp.realm.data.QuizQuestionAnswerRealm
import com.draretra.navizooapp.realm.data.QuizQuestionRealm
import com.draretra.navizooapp.realm.interfacy.QuizQuestionRealmInterface

import io.realm.Realm
import io.realm.RealmList

import java.util.ArrayList
import java.util.Locale

class QuizQuestionRealmModel : QuizQuestionRealmInterface {

    override fun addQuizQuestions(realm: Realm, quizQuestionsList: ArrayList<QuizQuestionRealm>) {

        for (i in 0..quizQuestionsList.size - 1) {
            quizQuestionsList[i]._ID = quizQuestionsList[i].id
            // Locale.getDefault().language yields a code such as "en"; each question in this batch
            // is stored under that code.
            quizQuestionsList[i].language = Locale.getDefault().language
        }

        try {
            realm.beginTransaction()
            for (quizQuestion in quizQuestionsList) {
                realm.copyToRealmOrUpdate(quizQuestion)
            }
            realm.commitTransaction()
        } catch (e: Exception) {
            println(e)
        }

    }

    /**
     * The caller supplies the _ID here instead of taking it from the question's id, and the
     * language field is not set.
     */
    fun addQuizQuestion(realm: Realm, quizQuestion: QuizQuestionRealm, id: Int) {
        quizQuestion._ID = id

        try {
            realm.beginTransaction()
            // insertOrUpdate writes the object without returning a managed copy, replacing any
            // stored question with the same primary key.
            realm.insertOrUpdate(quizQuestion)
            realm.commitTransaction()
        } catch (e: Exception) {
            println(e)
        }

    }

    fun getAllQuizQuestions(realm: Realm, currentLanguage: String): ArrayList<QuizQuestion> {
        val quizQuestions = ArrayList<QuizQuestion>()

        // Only questions whose language equals currentLanguage come back; a question saved while
        // the device used "de" is not returned for "en".
        val result = realm.where(QuizQuestionRealm::class.java).equalTo("language", currentLanguage).findAll()

        for (j in 0..result.size - 1) {

            val datetime = result[j]?.datetime
            val id = result[j]?.id
            val name = result[j]?.name
            val correctAnswer = result[j]?.correctAnswer
            val answers = convertQuizQuestionAnswerRealmRealmListToQuizQuestionAnswerArrayList(result[j]?.answers)

            if (id != null) {
                quizQuestions.add(QuizQuestion(datetime, id, name, correctAnswer, answers))
            }

        }

        return quizQuestions
    }

    /**
     * findFirst returns null when no stored question has the given _ID.
     */
    fun getQuizQuestionById(realm: Realm, questionId: Int?): QuizQuestionRealm? {
        return realm.where(QuizQuestionRealm::class.java).equalTo("_ID", questionId).findFirst()
    }

    fun deleteAllQuizQuestions(realm: Realm) {
        val query = realm.where(QuizQuestionRealm::class.java)
        val result = query.findAll()

        realm.beginTransaction()
        result.deleteAllFromRealm()
        realm.commitTransaction()
    }

    fun deleteSpecificQuizQuestion(realm: Realm, id: Int?) {
        // The lookup runs before the transaction opens; when nothing matches, the safe call
        // deletes nothing and the empty transaction is still committed.
        var result = realm.where(QuizQuestionRealm::class.java).equalTo("_ID", id).findFirst()

        try {
            realm.beginTransaction()
            result?.deleteFromRealm()
            realm.commitTransaction()
        } catch (e: Exception) {
            println(e)
        }
    }

    /**
     * Builds one QuizQuestionAnswer per element, taking the id and name from each answer in list
     * order.
     */
    private fun convertQuizQuestionAnswerRealmRealmListToQuizQuestionAnswerArrayList(realmList: RealmList<QuizQuestionAnswerRealm>?): ArrayList<QuizQuestionAnswer> {
        val quizQuestionAnswers = ArrayList<QuizQuestionAnswer>()

        val size = realmList?.size!!
        for (j in 0 until size) {
            quizQuestionAnswers.add(
                QuizQuestionAnswer(
                    realmList?.get(j)?.id,
                    realmList?.get(j)?.name
                )
            )
        }

        return quizQuestionAnswers
    }
}
