/*
 * Callback for a clicked quiz answer; the QuizQuestionAnswer may be null.
 */
package com.draretra.navizooapp.interfacy

import com.draretra.navizooapp.data.QuizQuestionAnswer

interface QuizAnswerClickListener {
    fun onQuizAnswerClick(quizQuestionAnswer: QuizQuestionAnswer?)
}
