/*
 * Converts network-side data objects into their Realm counterparts for local storage, and encodes
 * bitmaps as PNG bytes. Each converter walks an ArrayList in order and builds one new Realm object
 * per item by copying fields, so output order and size match the input and an empty list gives an
 * empty list. Quiz questions and puzzles carry nested lists, which private helpers turn into fresh
 * RealmLists. Quiz questions also get the device's current language stamped on them.
 */
package com.draretra.navizooapp.utils

import android.graphics.Bitmap
import com.draretra.navizooapp.data.PhotoFrame
import com.draretra.navizooapp.data.PuzzleImage
import com.draretra.navizooapp.data.QuizQuestionAnswer
import com.draretra.navizooapp.data.YarrowTopPlayer
import com.draretra.navizooapp.data.model.Membership
import com.draretra.navizooapp.data.model.Puzzle
import com.draretra.navizooapp.data.model.QuizQuestion
import com.draretra.navizooapp.realm.data.MembershipRealm
import com.draretra.navizooapp.realm.data.PhotoFrameRealm
import com.draretra.navizooapp.realm.data.PuzzleImageRealm
import com.draretra.navizooapp.realm.data.PuzzleRealm
import com.draretra.navizooapp.realm.data.QuizQuestionAnswerRealm
import com.draretra.navizooapp.realm.data.QuizQuestionRealm
import com.draretra.navizooapp.realm.data.YarrowTopPlayerRealm
import io.realm.RealmList
import java.io.ByteArrayOutputStream
import java.util.Locale

/**
 * Only bitmapToByteArray and convertPhotoFrames need an instance; every other converter lives in
 * the companion object and is called on the class.
 */
class ConvertUtils {

    /**
     * PNG is lossless, so the quality argument of 100 has no effect on the output; the whole
     * stream buffer becomes the returned array.
     */
    fun bitmapToByteArray(bitmap: Bitmap): ByteArray {
        val stream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
        return stream.toByteArray()
    }

    /**
     * Copies id, url, title and dateTime into a new PhotoFrameRealm per entry, keeping input
     * order.
     */
    fun convertPhotoFrames(data: ArrayList<PhotoFrame>): ArrayList<PhotoFrameRealm> {
        val convertedPhotoFrames = ArrayList<PhotoFrameRealm>()
        for (photoFrame in data) {
            val id = photoFrame.id
            val url = photoFrame.url
            val title = photoFrame.title
            val datetime = photoFrame.dateTime

            convertedPhotoFrames.add(
                PhotoFrameRealm(id = id, url = url, title = title, dateTime = datetime)
            )
        }
        return convertedPhotoFrames
    }

    companion object {

        /**
         * Copies every field one to one; the id keeps its name on the Realm side.
         */
        fun convertMembershipToMembershipRealm(data: ArrayList<Membership>): ArrayList<MembershipRealm> {
            val convertedData = ArrayList<MembershipRealm>()
            for(membership in data) {
                val id = membership.id
                val title = membership.title
                val price = membership.price
                val datetime = membership.dateTime
                val expiration = membership.expiration
                convertedData.add(MembershipRealm(id = id, title = title, price = price, datetime = datetime, expiration = expiration))
            }

            return convertedData
        }

        /**
         * Copies all nine fields unchanged, including the all-time and monthly puzzle and quiz
         * point counts; the field names match on both sides.
         */
        fun convertYarrowTopPlayerToYarrowTopPlayerRealm(data: ArrayList<YarrowTopPlayer>): ArrayList<YarrowTopPlayerRealm> {
            val convertedData = ArrayList<YarrowTopPlayerRealm>()
            for(yarrowTopPlayer in data) {
                val id = yarrowTopPlayer.id
                val datetime = yarrowTopPlayer.datetime
                val first_name = yarrowTopPlayer.first_name
                val last_name = yarrowTopPlayer.last_name
                val user_email = yarrowTopPlayer.user_email
                val puzzle_points = yarrowTopPlayer.puzzle_points
                val quiz_points = yarrowTopPlayer.quiz_points
                val puzzle_points_for_month = yarrowTopPlayer.puzzle_points_for_month
                val quizz_points_for_month = yarrowTopPlayer.quizz_points_for_month
                convertedData.add(
                    YarrowTopPlayerRealm(id = id, datetime = datetime, first_name = first_name,
                    last_name = last_name, user_email = user_email, puzzle_points = puzzle_points,
                    quiz_points = quiz_points, puzzle_points_for_month = puzzle_points_for_month,
                    quizz_points_for_month = quizz_points_for_month)
                )
            }

            return convertedData
        }

        /**
         * Applies the same mapping as convertQuizQuestion to each element. The two bodies are
         * separate copies, so a field added to QuizQuestionRealm must be set in both.
         */
        fun convertQuizQuestions(data: ArrayList<QuizQuestion>): ArrayList<QuizQuestionRealm> {
            val convertedData = ArrayList<QuizQuestionRealm>()
            for (quizQuestion in data) {
                val datetime = quizQuestion.datetime
                val id = quizQuestion.id
                val name = quizQuestion.name
                val correctAnswer = quizQuestion.correctAnswer
                // The language comes from the device locale at conversion time, not from the
                // question; for example, a device set to German stores "de". It is read again for
                // every question.
                val language = Locale.getDefault().language
                val answers = convertArrayListToRealmListQuizQuestionAnswers(quizQuestion.answers)
                convertedData.add(QuizQuestionRealm(datetime = datetime, id = id, name = name,
                    correctAnswer = correctAnswer, language = language, answers = answers))
            }

            return convertedData
        }

        /**
         * Single-question form of convertQuizQuestions; its answers are converted into a new
         * RealmList owned by the returned object.
         */
        fun convertQuizQuestion(quizQuestion: QuizQuestion) : QuizQuestionRealm {
            val datetime = quizQuestion.datetime
            val id = quizQuestion.id
            val name = quizQuestion.name
            val correctAnswer = quizQuestion.correctAnswer
            val language = Locale.getDefault().language
            val answers = convertArrayListToRealmListQuizQuestionAnswers(quizQuestion.answers)
            return QuizQuestionRealm(datetime = datetime, id = id, name = name,
                correctAnswer = correctAnswer, language = language, answers = answers)
        }

        /**
         * Builds a new RealmList on every call, keeping only the id and name of each answer in the
         * original order; an empty answer list gives an empty RealmList.
         */
        private fun convertArrayListToRealmListQuizQuestionAnswers(data: ArrayList<QuizQuestionAnswer>):
                RealmList<QuizQuestionAnswerRealm> {
            val convertedRealmList = RealmList<QuizQuestionAnswerRealm>()
            for (quizQuestionAnswer in data) {
                val id = quizQuestionAnswer.id
                val name = quizQuestionAnswer.name
                convertedRealmList.add(QuizQuestionAnswerRealm(id = id, name = name))
            }
            return convertedRealmList
        }

        /**
         * Nested images go through convertArrayListToRealmListPuzzleImages, so each PuzzleRealm owns
         * its own RealmList.
         */
        fun convertPuzzles(data: ArrayList<Puzzle>): ArrayList<PuzzleRealm> {
            val convertedData = ArrayList<PuzzleRealm>()
            for(puzzle in data) {
                val datetime = puzzle.datetime
                val id = puzzle.id
                val name = puzzle.name
                // layout is copied as is; images is the only field that gets converted.
                val layout = puzzle.layout
                val images = convertArrayListToRealmListPuzzleImages(puzzle.images)
                convertedData.add(PuzzleRealm(datetime = datetime, id = id, name = name, layout = layout, images = images))
            }

            return convertedData
        }

        /**
         * Like the answer helper, creates a fresh RealmList per puzzle holding only the id and url
         * of each image, in input order.
         */
        private fun convertArrayListToRealmListPuzzleImages(data: ArrayList<PuzzleImage>): RealmList<PuzzleImageRealm> {
            val convertedRealmList = RealmList<PuzzleImageRealm>()
            for(puzzleImage in data) {
                val id = puzzleImage.id
                val url = puzzleImage.url
                convertedRealmList.add(PuzzleImageRealm(id = id, url = url))
            }
            return convertedRealmList
        }


    }
}
