/*
 * One quiz answer, an id and a name, both nullable.
 */
package com.draretra.navizooapp.data

data class QuizQuestionAnswer(
    val id: Int?,
    val name: String?
)
