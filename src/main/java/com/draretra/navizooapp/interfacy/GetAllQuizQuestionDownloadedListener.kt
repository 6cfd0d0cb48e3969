/*
 * Callback delivering downloaded quiz questions as an ArrayList plus a nullable onlyUpdate flag.
 */
package com.draretra.navizooapp.interfacy

import com.draretra.navizooapp.data.model.QuizQuestion

interface GetAllQuizQuestionDownloadedListener {
    fun onGetAllQuizQuestionDownloadCompleted(quizQuestionsList: ArrayList<QuizQuestion>, onlyUpdate: Boolean?)
}
