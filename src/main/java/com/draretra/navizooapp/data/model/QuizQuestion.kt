/*
 * Holds a quiz question; answers cannot be reassigned, though its ArrayList contents can change.
 */
package com.draretra.navizooapp.data.model

import com.draretra.navizooapp.data.QuizQuestionAnswer

data class QuizQuestion(
        var datetime: String?,
        var id: Int?,
        var name: String?,
        var correctAnswer: Int?,
        val answers: ArrayList<QuizQuestionAnswer>
)
