/*
 * Builds and shows the app's dialogs: a two-button alert that reports clicks to a listener,
 * full-screen custom dialogs for quiz and puzzle info and results, an intro video in a WebView, a
 * time-out alert, a membership terms dialog and a map marker details dialog. Most custom dialogs
 * follow one path: inflate a layout, take its ConstraintLayout by id and give it explicit params,
 * find and fill views, switch text to a CJK font when the default locale language is "zh", then
 * place that layout in a new Dialog with no title, full-screen and translucent-status flags, a
 * transparent background and a full-window size. Button clicks either open another screen through
 * OpenActivityUtils and dismiss, or dismiss and hand control back through a listener interface.
 * Only createDialogWithTwoButtons needs an instance; the rest live in the companion object. The
 * answer dialog is returned unshown so the caller decides when to show it, while the other
 * builders call show() themselves.
 */
package com.draretra.navizooapp.utils

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.draretra.navizooapp.R
import com.draretra.navizooapp.data.MarkerInfoResponse
import com.draretra.navizooapp.interfacy.MembershipItemClickListener
import com.draretra.navizooapp.interfacy.OneButtonDialogInterfaceClickListener
import com.draretra.navizooapp.interfacy.QuizPuzzleDialogListener
import com.draretra.navizooapp.interfacy.IntroVideoDialogListener
import com.draretra.navizooapp.interfacy.TwoButtonDialogInterfaceClickListener

import java.util.Locale

/**
 * Holds one instance method for a generic yes/no alert; every other builder is reached through the
 * companion without creating a DialogUtils.
 */
class DialogUtils {
    /**
     * Shows a non-cancelable AlertDialog, so back and outside touches do nothing and the user must
     * pick one of the two buttons; the listener receives the DialogInterface for whichever button
     * was pressed.
     */
    fun createDialogWithTwoButtons(
        activity: Activity,
        yesText: String,
        noText: String,
        title: String,
        message: String,
        listener: TwoButtonDialogInterfaceClickListener ) {

        val builder: AlertDialog.Builder
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = AlertDialog.Builder(activity)
        } else {
            builder = AlertDialog.Builder(activity)
        }
        // AlertDialog buttons dismiss the dialog on their own after the click handler runs, so the
        // listener only has to react to the choice, not close the dialog.
        builder.setPositiveButton(
            yesText ) { dialog, _ ->
            listener.onYesButtonClick(dialog)
        }
        // The chained show() both creates and displays the dialog, so nothing is returned to the
        // caller and the dialog can only be reached through the DialogInterface passed to the
        // listener.
        builder.setNegativeButton(
            noText ) { dialog, _ ->
            listener.onNoButtonClick(dialog)
        }.setTitle( title ).setMessage( message ).setCancelable( false ).show()
    }

    companion object {
        //Dialog for Quiz info
        fun createQuizInfoDialog(activity: Activity) {

            // Shows the quiz explanation full screen; its button starts the quiz screen and closes
            // the dialog, and because setCancelable is never called, back also closes it without
            // opening anything.
            val inflater = activity.layoutInflater
            val dialogView = inflater.inflate( R.layout.quiz_dialog_info, null )
            val quizInfoLayout = dialogView.findViewById<ConstraintLayout>( R.id.cl_quiz_info )
            // The layout is inflated with no parent, so it gets explicit match-parent params here
            // before it becomes the dialog content.
            quizInfoLayout.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT )
            val quizInfoTitle = dialogView.findViewById<TextView>( R.id.tv_quiz_info_title )
            val quizInfoMessage = dialogView.findViewById<TextView>( R.id.tv_quiz_info_message )
            val quizLightBulb = dialogView.findViewById<ImageView>( R.id.imv_quiz_light_bulb )
            val openQuizButton = dialogView.findViewById<Button>( R.id.btn_open_quiz )

            //Scale the light bulb image
            val drawable = ContextCompat.getDrawable(
                activity.applicationContext,
                R.drawable.quiz_light_bulb )
            // Both sizes stay null when the drawable cannot be loaded, and then the image keeps
            // the size from its XML layout.
            val width = drawable?.intrinsicWidth
            val height = drawable?.intrinsicHeight
            if (null != width && null != height) {
                // Shrinks the icon to about half its natural size, truncating toward zero: an
                // intrinsic 190 by 95 px image becomes 190 / 1.9 = 100 by 95 / 1.9 = 50 px, and
                // 100 px becomes 52 px since 52.63 is cut down. These are RelativeLayout params,
                // so they take effect only while the image's parent is a RelativeLayout.
                val lp = RelativeLayout.LayoutParams((width / 1.9).toInt(), (height / 1.9).toInt())
                lp.addRule( RelativeLayout.CENTER_HORIZONTAL )
                lp.addRule( RelativeLayout.ALIGN_PARENT_TOP )
                quizLightBulb.layoutParams = lp
            }

            val locale = Locale.getDefault()
            // Locale.language holds only the language code, so every Chinese variant, such as
            // zh-CN or zh-TW, takes this branch, while any other language keeps the fonts set in
            // XML.
            if (locale.language == "zh") {
                val typeface = ResourcesCompat.getFont(
                    activity.applicationContext,
                    R.font.notosanscjkjp_black )
                quizInfoTitle.setTypeface( typeface )
                quizInfoMessage.setTypeface( typeface )
                openQuizButton.setTypeface( typeface )
            }
            // requestWindowFeature has to come before setContentView; the platform refuses to
            // change window features once content has been added.
            val dialog = Dialog( activity )
            dialog.requestWindowFeature( Window.FEATURE_NO_TITLE )
            dialog.window?.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN )
            dialog.window?.addFlags( WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            dialog.setContentView( quizInfoLayout )
            // A transparent window background means only the layout's own drawing shows, not the
            // default dialog frame, and setLayout after setContentView stretches the window to the
            // whole screen.
            dialog.window?.setBackgroundDrawable(
                ColorDrawable( Color.TRANSPARENT ) )
            dialog.window?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT )

            // The quiz screen is opened through the application context, which does not depend on
            // this activity staying alive, and the dialog is dismissed right after the start call.
            openQuizButton.setOnClickListener {
                OpenActivityUtils( activity.applicationContext ).openQuizActivity()
                dialog.dismiss()
            }

            dialog.show()
        }

        //Dialog for Quiz Congratulations
        fun createQuizCongratulationsDialog(activity: Activity) {

            // Shows the end-of-quiz screen; the button, found under the same btn_open_quiz id the
            // info layout uses, leads to the welcome options screen instead of the quiz.
            val inflater = activity.layoutInflater
            val dialogView = inflater.inflate( R.layout.quiz_dialog_congratulations, null )
            val quizCongratulationsLayout =
                dialogView.findViewById<ConstraintLayout>( R.id.cl_quiz_congratulations )
            quizCongratulationsLayout.layoutParams =
                ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT )
            val congratulationsTitle =
                dialogView.findViewById<TextView>( R.id.tv_quiz_info_congratulations_title )
            val congratulationsMessage =
                dialogView.findViewById<TextView>( R.id.tv_quiz_info_congratulations_message )
            val quizLightBulb = dialogView.findViewById<ImageView>( R.id.imv_quiz_light_bulb )
            val openWelcomeOptionsButton = dialogView.findViewById<Button>( R.id.btn_open_quiz )

            //Scale the light bulb image
            val drawable = ContextCompat.getDrawable(
                activity.applicationContext,
                R.drawable.quiz_light_bulb )
            val width = drawable?.intrinsicWidth
            val height = drawable?.intrinsicHeight
            // Uses the same 1 / 1.9 scaling and top-centred placement as the quiz info dialog,
            // falling back to the XML size when the drawable cannot be loaded.
            if (null != width && null != height) {
                val lp = RelativeLayout.LayoutParams((width / 1.9).toInt(), (height / 1.9).toInt())
                lp.addRule( RelativeLayout.CENTER_HORIZONTAL )
                lp.addRule( RelativeLayout.ALIGN_PARENT_TOP )
                quizLightBulb.layoutParams = lp
            }

            val locale = Locale.getDefault()
            if (locale.language == "zh") {
                val typeface = ResourcesCompat.getFont(
                    activity.applicationContext,
                    R.font.notosanscjkjp_black )
                congratulationsTitle.setTypeface( typeface )
                congratulationsMessage.setTypeface( typeface )
                openWelcomeOptionsButton.setTypeface( typeface )
            }
            val dialog = Dialog( activity )
            dialog.requestWindowFeature( Window.FEATURE_NO_TITLE )
            dialog.window?.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN )
            dialog.window?.addFlags( WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            dialog.setContentView( quizCongratulationsLayout )
            dialog.window?.setBackgroundDrawable(
                ColorDrawable( Color.TRANSPARENT ) )
            dialog.window?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT )
            // Unlike the info dialog, this one ignores back and outside touches, so pressing the
            // button is the only way to leave it.
            dialog.setCancelable( false )

            openWelcomeOptionsButton.setOnClickListener {
                OpenActivityUtils( activity.applicationContext ).openWelcomeOptionsActivity()
                dialog.dismiss()
            }

            dialog.show()
        }

        //Dialog for right answer or bad answer
        fun createRightAndBadAnswerQuizPuzzleDialog(activity: Activity, title: String, goodAnswer: Boolean, isQuiz: Boolean, membershipId: Int, placement: Int, pointsAmount: Int, dialogListener: QuizPuzzleDialogListener): Dialog {

            // Builds but does not show the answer dialog, so the caller owns show(). The label and
            // the callback both come from goodAnswer and isQuiz: true and true gives next_question
            // and onGoodQuizQuestion, true and false gives next_puzzle and onGoodPuzzle, and a
            // false goodAnswer gives play_again and onWrongAnswer whatever isQuiz is.
            val inflater = activity.layoutInflater
            val dialogView = inflater.inflate( R.layout.dialog_right_and_bad_answer_quiz_puzzle, null )
            val quizRightAndBadAnswerLayout =
                dialogView.findViewById<ConstraintLayout>( R.id.cl_right_bad_answer_quiz_puzzle )
            quizRightAndBadAnswerLayout.layoutParams =
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT )
            val rightAndBadAnswerPuzzleTitle =
                dialogView.findViewById<TextView>( R.id.tv_dialog_title )
            val rightAndBadAnswerPuzzleMessage =
                dialogView.findViewById<TextView>( R.id.tv_dialog_message )
            val placementTitle = dialogView.findViewById<TextView>( R.id.tv_placement_text )
            val pointsTitle = dialogView.findViewById<TextView>( R.id.tv_points_text )
            val rightAnswerNextQuestionButtonLayout =
                dialogView.findViewById<ConstraintLayout>( R.id.btn_green )
            val nextQuestionButton = dialogView.findViewById<Button>( R.id.btn_next_question )

            //Set title
            rightAndBadAnswerPuzzleTitle.text = title

            //If the answer is correct
            if (goodAnswer) {
                if (isQuiz) {
                    nextQuestionButton.text = activity.applicationContext.getString( R.string.next_question )
                } else {
                    nextQuestionButton.text = activity.applicationContext.getString( R.string.next_puzzle )
                }
            } else {
                nextQuestionButton.text = activity.applicationContext.getString( R.string.play_again )
            }

            //If we have membership the placement and points earned will be shown
            val yarrowLayout = dialogView.findViewById<RelativeLayout>( R.id.rl_yarrow )
            // Only when the membership check for membershipId passes is the rl_yarrow block made
            // visible and filled; otherwise it keeps its XML visibility and the placement and
            // points arguments are not shown at all.
            if (MembershipUtils().getIfIHaveMembership( membershipId )) {
                yarrowLayout.visibility = View.VISIBLE
                val placementView = dialogView.findViewById<TextView>( R.id.tv_placement )
                // Numbers are printed as plain decimals, so placement 3 and pointsAmount 120 show
                // as "3" and "120".
                placementView.text = placement.toString()
                val pointsEarned = dialogView.findViewById<TextView>( R.id.tv_points_amount )
                pointsEarned.text = pointsAmount.toString()
            }

            val locale = Locale.getDefault()
            if (locale.language == "zh") {
                val typeface = ResourcesCompat.getFont(
                    activity.applicationContext,
                    R.font.notosanscjkjp_black )
                rightAndBadAnswerPuzzleTitle.setTypeface( typeface )
                rightAndBadAnswerPuzzleMessage.setTypeface( typeface )
                placementTitle.setTypeface( typeface )
                pointsTitle.setTypeface( typeface )
                nextQuestionButton.setTypeface( typeface )
            }

            val dialog = Dialog( activity )
            dialog.requestWindowFeature( Window.FEATURE_NO_TITLE )
            dialog.window?.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN )
            dialog.window?.addFlags( WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)

            dialog.setContentView( quizRightAndBadAnswerLayout )

            dialog.window?.setBackgroundDrawable(
                ColorDrawable( Color.TRANSPARENT ) )
            dialog.window?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT )
            // Back and outside touches are ignored, so the single button is the only exit and the
            // listener always receives exactly one callback per dialog.
            dialog.setCancelable( false )

            // Every branch dismisses first and then calls exactly one listener method, so the
            // dialog is already closed when the listener runs.
            nextQuestionButton.setOnClickListener {
                if (goodAnswer) {
                    if (isQuiz) {
                        dialog.dismiss()
                        dialogListener.onGoodQuizQuestion()
                    } else {
                        dialog.dismiss()
                        dialogListener.onGoodPuzzle()
                    }
                } else {
                    dialog.dismiss()
                    dialogListener.onWrongAnswer()
                }
            }
            return dialog
        }


        //Dialog for Puzzle info
        fun createPuzzleInfoDialog(activity: Activity) {
            // Mirrors the quiz info dialog with the puzzle icon and opens the puzzle screen; it
            // stays cancelable, so back closes it without opening anything.
            val inflater = activity.layoutInflater
            val dialogView = inflater.inflate( R.layout.puzzle_dialog_info, null )
            val puzzleInfoLayout = dialogView.findViewById<ConstraintLayout>( R.id.cl_puzzle_info )
            puzzleInfoLayout.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT )
            val puzzleInfoTitle = dialogView.findViewById<TextView>( R.id.tv_puzzle_info_title )
            val puzzleInfoMessage = dialogView.findViewById<TextView>( R.id.tv_puzzle_info_message )
            val puzzle = dialogView.findViewById<ImageView>( R.id.imv_puzzle )
            val openPuzzleButton = dialogView.findViewById<Button>( R.id.btn_open_quiz )

            //Scale the puzzle icon
            val drawable =
                ContextCompat.getDrawable(
                    activity.applicationContext,
                    R.drawable.puzzle_icon )
            val width = drawable?.intrinsicWidth
            val height = drawable?.intrinsicHeight
            // The puzzle icon is scaled the same way as the light bulb: about half of its
            // intrinsic size, truncated, and centred at the top of its RelativeLayout parent.
            if (null != width && null != height) {
                val lp = RelativeLayout.LayoutParams((width / 1.9).toInt(), (height / 1.9).toInt())
                lp.addRule( RelativeLayout.CENTER_HORIZONTAL )
                lp.addRule( RelativeLayout.ALIGN_PARENT_TOP )
                puzzle.layoutParams = lp
            }

            val locale = Locale.getDefault()
            if (locale.language == "zh") {
                val typeface = ResourcesCompat.getFont(
                    activity.applicationContext,
                    R.font.notosanscjkjp_black )
                puzzleInfoTitle.setTypeface( typeface )
                puzzleInfoMessage.setTypeface( typeface )
                openPuzzleButton.setTypeface( typeface )
            }
            val dialog = Dialog( activity )
            dialog.requestWindowFeature( Window.FEATURE_NO_TITLE )
            dialog.window?.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN )
            dialog.window?.addFlags( WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            dialog.setContentView( puzzleInfoLayout )
            dialog.window?.setBackgroundDrawable(
                ColorDrawable( Color.TRANSPARENT ) )
            dialog.window?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT )
            // The puzzle screen is opened through the application context, and the dialog is
            // dismissed after the start call.
            openPuzzleButton.setOnClickListener {
                OpenActivityUtils( activity.applicationContext ).openPuzzleActivity()
                dialog.dismiss()
            }
            dialog.show()
        }

        //Dialog for Puzzle Congratulations
        fun createPuzzleCongratulationsDialog(activity: Activity) {

            // Shows the puzzle completion screen; unlike the quiz version it has no Chinese font
            // branch and no setCancelable(false), so back can close it without moving to another
            // screen.
            val inflater = activity.layoutInflater
            val dialogView = inflater.inflate( R.layout.puzzle_dialog_congratulations, null )
            val puzzleCongratulationsLayout =
                dialogView.findViewById<ConstraintLayout>( R.id.cl_puzzle_congratulations )
            puzzleCongratulationsLayout.layoutParams =
                ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT )

            val puzzle = dialogView.findViewById<ImageView>( R.id.imv_puzzle )
            val openPuzzleButton = dialogView.findViewById<Button>( R.id.btn_open_quiz )

            //Scale the puzzle icon
            val drawable = ContextCompat.getDrawable(
                activity.applicationContext,
                R.drawable.puzzle_icon )
            val width = drawable?.intrinsicWidth
            val height = drawable?.intrinsicHeight
            if (null != width && null != height) {
                val lp = RelativeLayout.LayoutParams((width / 1.9).toInt(), (height / 1.9).toInt())
                lp.addRule( RelativeLayout.CENTER_HORIZONTAL )
                lp.addRule( RelativeLayout.ALIGN_PARENT_TOP )
                puzzle.layoutParams = lp
            }

            val dialog = Dialog(activity)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.window?.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
            dialog.window?.addFlags( WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)

            dialog.setContentView( puzzleCongratulationsLayout )

            dialog.window?.setBackgroundDrawable(
                ColorDrawable( Color.TRANSPARENT ) )
            dialog.window?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT )

            // The button opens the welcome options screen, not the puzzle, and then dismisses the
            // dialog.
            openPuzzleButton.setOnClickListener {
                OpenActivityUtils( activity.applicationContext ).openWelcomeOptionsActivity()
                dialog.dismiss()
            }

            dialog.show()
        }



        //Dialog showing the intro video in a WebView
        fun displayIntroVideoDialog(activity: Activity, videoUrl: String?, introVideoDialogListener: IntroVideoDialogListener){
            // Shows a full-screen WebView that loads videoUrl, with zoom controls, JavaScript and
            // file access turned on and every link kept inside the view by SetWebClient.
            val inflater = activity.layoutInflater
            val dialogView = inflater.inflate( R.layout.dialog_intro_video, null )
            val dialogIntroVideoLayout =
                dialogView.findViewById<ConstraintLayout>( R.id.cl_dialog_intro_video )
            dialogIntroVideoLayout.layoutParams =
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT )
            val webView = dialogView.findViewById<WebView>( R.id.webView_test )
            webView.settings.setSupportZoom(true)
            webView.settings.builtInZoomControls = true
            webView.settings.javaScriptEnabled = true
            webView.settings.allowFileAccess = true
            webView.scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
            webView.webViewClient = SetWebClient()
            webView.webChromeClient = WebChromeClient()
            webView.settings.pluginState = WebSettings.PluginState.ON
            webView.loadUrl(videoUrl)

            // The flag is written before show(), so storeShowIntroVideo(false) is saved as soon as
            // the dialog is built, whether or not the video plays or the user watches any of it.
            val storageUtils = StorageUtils(activity.applicationContext)

            val dialog = Dialog(activity)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.window?.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN )
            dialog.window?.addFlags( WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            dialog.setContentView( dialogIntroVideoLayout )
            dialog.window?.setBackgroundDrawable(
                ColorDrawable( Color.TRANSPARENT ) )
            dialog.window?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT )
            // onIntroVideoDialogCancelled fires only when the dialog is cancelled, by back or an outside touch.
            // A plain dismiss() does not reach this listener.
            dialog.setOnCancelListener{
                introVideoDialogListener.onIntroVideoDialogCancelled()
            }

            storageUtils.storeShowIntroVideo(false)
            dialog.show()
        }

        //Keeps every navigation inside the WebView
        private class SetWebClient : WebViewClient() {
            /**
             * Returning true tells the WebView the app handled the request; reloading the target
             * in the same view keeps the page from being handed to an outside browser.
             */
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                view?.loadUrl(request?.url.toString())
                return true
            }
        }

        //Dialog for time out
        fun createTimeOutDialog(activity: Activity, listener: OneButtonDialogInterfaceClickListener, placement: Int, amountOfPoints: Int ) {
            // Combines placement and points with localized labels; placement 3 and 120 points give
            // "3 " + yarrow text + " / 120 " + points text.
            val timeOutMessage = placement.toString() + " " +
                    activity.applicationContext.getString( R.string.yarrow ) + " / " +
                    amountOfPoints.toString() + " " +
                    activity.applicationContext.getString( R.string.points )
            // Offers only a negative button and is not cancelable, so the close button is the only
            // exit and its handler always hands the DialogInterface to the listener.
            val builder = AlertDialog.Builder(activity)
            builder.setTitle( activity.applicationContext.getString( R.string.time_out ) )
                .setMessage(timeOutMessage)
                .setCancelable(false)
                .setNegativeButton(activity.applicationContext.getString(R.string.time_out_close)) { dialog, _ ->
                    listener.onDialogButtonClick(dialog) }
            val alert = builder.create()
            alert.show()
        }

        //Dialog for Membership terms of service
        fun createMembershipTermsOfServiceDialog(activity: Activity, clickedItemPosition: Int, membershipItemClickListener: MembershipItemClickListener) {

            // Unlike the other custom dialogs, this one keeps the default window background, is
            // not full screen and sizes its height to its content.
            val inflater = activity.layoutInflater
            val dialogView = inflater.inflate( R.layout.dialog_membership_terms_of_service, null )
            val membershipTermsOfServiceLayout =
                dialogView.findViewById<ConstraintLayout>( R.id.cl_dialog_membership_terms_of_service )
            membershipTermsOfServiceLayout.layoutParams =
                ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT )
            val dialogTitle = dialogView.findViewById<TextView>( R.id.tv_membership_terms_of_service_title )
            val clickToAccept = dialogView.findViewById<TextView>( R.id.tv_click_to_accept )
            val termsOfService = dialogView.findViewById<TextView>( R.id.tv_terms_of_service )

            val openActivities = OpenActivityUtils( activity.applicationContext )

            val locale = Locale.getDefault()
            if (locale.language == "zh") {
                val typeface = ResourcesCompat.getFont(
                    activity.applicationContext,
                    R.font.notosanscjkjp_black )
                dialogTitle.setTypeface( typeface )
                clickToAccept.setTypeface( typeface )
                termsOfService.setTypeface( typeface )
            }

            val dialog = Dialog( activity )
            dialog.requestWindowFeature( Window.FEATURE_NO_TITLE )
            // No window flags are set here, so requestWindowFeature before setContentView is the
            // only order this dialog needs.
            dialog.setContentView( membershipTermsOfServiceLayout )
            dialog.window?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT )

            // Accepting reports the membership item position the caller passed in, then closes the
            // dialog; back can also close it, and then no callback is made.
            clickToAccept.setOnClickListener {
                membershipItemClickListener.onAcceptTermsOfServiceClicked( clickedItemPosition )
                dialog.dismiss()
            }

            // Opening the terms page leaves the dialog open, so the user can come back and still
            // accept.
            termsOfService.setOnClickListener {
                openActivities.openTermsOfServiceWebpage()
            }

            dialog.show()
        }


        //Dialog with the details of a map marker
        fun createMarkerInfoDialog(
            activity: Activity,
            markerInfoResponse: MarkerInfoResponse?,
            currentlySelectedAnimalOrPlace: String?,
            currentlySelectedAnimalOrPlaceImageResource: Int
        ) {
            // Shows a marker's picture, name, description and an optional video button full
            // screen; markerInfoResponse may be null, and then the local image resource and the
            // given name are all that is shown.
            val inflater = activity.layoutInflater
            val dialogView = inflater.inflate( R.layout.dialog_marker_info, null )
            val markerInfoLayout = dialogView.findViewById<ConstraintLayout>( R.id.cl_marker_info )
            markerInfoLayout.layoutParams =
                ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT )
            val animalImage = dialogView.findViewById<ImageView>( R.id.imv_animal_image )

            // A remote image is used only when the response exists and image_url is non-null and
            // non-empty; an empty string falls through to the local resource.
            if (markerInfoResponse != null && markerInfoResponse.image_url?.isNotEmpty() == true) {
                // Converts 150 dp to pixels for the current screen: at density 2.0 this gives 300
                // px, and at 2.625 it gives 393.75, which toInt() truncates to 393.
                val widthPx = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    150F,
                    activity.applicationContext.resources.displayMetrics )
                val heightPx = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    150F,
                    activity.applicationContext.resources.displayMetrics )
                val lp = RelativeLayout.LayoutParams(widthPx.toInt(), heightPx.toInt())
                lp.addRule( RelativeLayout.CENTER_IN_PARENT )
                animalImage.layoutParams = lp
                // If the URL load fails, Glide shows the local resource instead, so the marker
                // still gets a picture offline.
                val options = RequestOptions()
                options.error( currentlySelectedAnimalOrPlaceImageResource )
                Glide.with( activity.applicationContext ).setDefaultRequestOptions( options )
                    .load( markerInfoResponse.image_url )
                    .apply( RequestOptions.circleCropTransform() ).into( animalImage )
            } else {
                // With no usable URL the local resource is loaded directly, and the image keeps
                // its XML size instead of the 150 dp square.
                Glide.with( activity.applicationContext ).load( currentlySelectedAnimalOrPlaceImageResource )
                    .apply( RequestOptions.circleCropTransform() ).into( animalImage )
            }

            val animalName = dialogView.findViewById<TextView>( R.id.tv_animal_name )
            if (markerInfoResponse != null && markerInfoResponse.name?.isNotEmpty() == true) {
                // The name shown always comes from currentlySelectedAnimalOrPlace, not from the
                // response's name field.
                animalName.underline()
                animalName.text = currentlySelectedAnimalOrPlace
            } else {
                animalName.underline()
                animalName.text = currentlySelectedAnimalOrPlace
            }
            val animalDescription = dialogView.findViewById<TextView>( R.id.tv_animal_description )
            // The description appears only when the response has non-empty text; otherwise the
            // view keeps whatever visibility the XML gives it.
            if (markerInfoResponse != null && markerInfoResponse.description?.isNotEmpty() == true) {
                animalDescription.visibility = View.VISIBLE
                animalDescription.text = markerInfoResponse.description
            }
            val watchAnimalVideo = dialogView.findViewById<RelativeLayout>( R.id.rl_watch_video )
            // The video row is shown only for a non-empty video value and is removed from layout
            // otherwise, so its button cannot be tapped without a video.
            if (markerInfoResponse != null && markerInfoResponse.video?.isNotEmpty() == true) {
                watchAnimalVideo.visibility = View.VISIBLE
            } else {
                watchAnimalVideo.visibility = View.GONE
            }
            val watchVideoButton = dialogView.findViewById<Button>( R.id.btn_watch_video )
            val locale = Locale.getDefault()
            if (locale.language == "zh") {
                val typeface = ResourcesCompat.getFont(
                    activity.applicationContext,
                    R.font.notosanscjkjp_black )
                animalName.setTypeface( typeface )
                animalDescription.setTypeface( typeface )
                watchVideoButton.setTypeface( typeface )
            }
            val dialog = Dialog(activity)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.window?.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
            dialog.window?.addFlags( WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            dialog.setContentView( markerInfoLayout )
            dialog.window?.setBackgroundDrawable(
                ColorDrawable( Color.TRANSPARENT ) )
            dialog.window?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT )

            val closeButtonDialog = dialogView.findViewById<ImageView>( R.id.imv_close )
            // The close image dismisses the dialog; back does the same, since the dialog stays
            // cancelable.
            closeButtonDialog.setOnClickListener {
                dialog.dismiss()
            }

            // The video is opened through MultimediaUtils with the response's video value, and the
            // dialog stays open underneath.
            watchVideoButton.setOnClickListener {
                MultimediaUtils.watchYoutubeVideo(
                    activity.applicationContext,
                    markerInfoResponse?.video )
            }

            dialog.show()
        }
        /**
         * ORing in the underline flag keeps every other paint flag, so calling this twice on the
         * same view changes nothing more. As a member extension inside the companion, it can only
         * be called where the companion is in scope.
         */
        fun TextView.underline() {
            paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
        }
    }
}
