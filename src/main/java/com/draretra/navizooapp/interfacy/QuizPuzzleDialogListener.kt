/*
 * No-argument callbacks reporting a solved puzzle, a wrong answer or a correct quiz question.
 */
package com.draretra.navizooapp.interfacy

interface QuizPuzzleDialogListener {
    fun onGoodPuzzle()
    fun onWrongAnswer()
    fun onGoodQuizQuestion()
}
