/*
 * Starts the app's screens and external apps from any Context. Each method builds one Intent, adds
 * FLAG_ACTIVITY_NEW_TASK and starts it at once, so callers get no result back. The Special
 * variants also pass a boolean under the key_from_membership_screen string resource, and
 * openYarrowActivity passes the chosen part under key_selected_yarrow_part. Only openGmailApp
 * checks that something can handle its Intent before starting it.
 */
package com.draretra.navizooapp.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import com.draretra.navizooapp.R
import com.draretra.navizooapp.activity.ChooseZooActivity
import com.draretra.navizooapp.activity.LoginActivity
import com.draretra.navizooapp.activity.MembershipActivity
import com.draretra.navizooapp.activity.PhotoBoothActivity
import com.draretra.navizooapp.activity.PuzzleActivity
import com.draretra.navizooapp.activity.QuizActivity
import com.draretra.navizooapp.activity.ShareZooActivity
import com.draretra.navizooapp.activity.WelcomeOptionsActivity
import com.draretra.navizooapp.activity.WelcomeUserActivity
import com.draretra.navizooapp.activity.novinky.MembershipInfoActivity
import com.draretra.navizooapp.activity.novinky.MembershipNotPurchasedActivity
import com.draretra.navizooapp.activity.novinky.YarrowActivity
import com.draretra.navizooapp.data.Constants

/**
 * mContext may be an Application or Service context, which is why every Intent carries
 * FLAG_ACTIVITY_NEW_TASK; Android refuses to start an activity from a non-Activity context without
 * it.
 */
class OpenActivityUtils(private val mContext: Context) {

    // MARK: - OPEN LOGIN ACTIVITY
    fun openLoginActivity() {
        val intent = Intent(mContext, LoginActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        mContext.startActivity(intent)
    }

    /**
     * Same as openLoginActivity plus the boolean extra. The key is resolved from a string resource
     * at call time, so whatever reads it must use the same resource value.
     */
    fun openLoginActivitySpecial(fromMembershipScreen: Boolean) {
        val intent = Intent(mContext, LoginActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra(mContext.getString(R.string.key_from_membership_screen), fromMembershipScreen)
        mContext.startActivity(intent)
    }

    // MARK: - OPEN CHOOSE ZOO
    fun openChooseZooActivity() {
        val intent = Intent(mContext, ChooseZooActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        mContext.startActivity(intent)
    }

    // MARK: - OPEN WELCOME OPTIONS ACTIVITY
    fun openWelcomeOptionsActivity() {
        val intent = Intent(mContext, WelcomeOptionsActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        mContext.startActivity(intent)
    }

    // MARK: - OPEN WELCOME USER ACTIVITY
    fun openWelcomeUserActivity() {
        val intent = Intent(mContext, WelcomeUserActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        mContext.startActivity(intent)
    }

    /**
     * Mirrors openLoginActivitySpecial for WelcomeUserActivity, using the same extra key.
     */
    fun openWelcomeUserActivitySpecial(fromMembershipScreen: Boolean) {
        val intent = Intent(mContext, WelcomeUserActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra(mContext.getString(R.string.key_from_membership_screen), fromMembershipScreen)
        mContext.startActivity(intent)
    }

    // MARK: - OPEN PHOTOBOOTH ACTIVITY
    fun openPhotoBoothActivity() {
        val intent = Intent(mContext, PhotoBoothActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        mContext.startActivity(intent)
    }

    // MARK: - OPEN MEMBERSHIP ACTIVITY
    fun openMembershipActivity() {
        val intent = Intent(mContext, MembershipActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        mContext.startActivity(intent)
    }

    /**
     * Carries the same key_from_membership_screen extra as the other Special methods, here to
     * MembershipActivity.
     */
    fun openMembershipActivitySpecial(fromMembershipScreen: Boolean) {
        val intent = Intent(mContext, MembershipActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra(mContext.getString(R.string.key_from_membership_screen), fromMembershipScreen)
        mContext.startActivity(intent)
    }

    // MARK: - OPEN WEBPAGE
    fun openWebpage(urlToOpen: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(urlToOpen))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        mContext.startActivity(intent)
    }

    // MARK: - OPEN TERMS OF SERVICE
    fun openTermsOfServiceWebpage() {
        // Setting data after construction gives the same Intent as passing the URI to the
        // constructor; the address comes from Constants.termsOfServiceUrl.
        val intent = Intent(Intent.ACTION_VIEW)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.data = Uri.parse(Constants.termsOfServiceUrl)
        mContext.startActivity(intent)
    }

    // MARK: - OPEN GMAIL
    fun openGmailApp(emailSubject: String) {
        // The message/rfc822 type asks for an email client, and setPackage narrows the match to
        // Gmail only. resolveActivity returns null when no activity in that package accepts the
        // Intent, so the user sees a toast instead of the activity start failing.
        val emailIntent = Intent(Intent.ACTION_SEND)
        emailIntent.type = "message/rfc822"
        // EXTRA_EMAIL must be a String array, even for one recipient; the subject is passed
        // through unchanged.
        emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("support@app.example"))
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject)
        emailIntent.setPackage("com.google.android.gm")
        emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        if (emailIntent.resolveActivity(mContext.packageManager) != null) {
            mContext.startActivity(emailIntent)
        } else {
            Toast.makeText(mContext, "Gmail App is not installed", Toast.LENGTH_SHORT).show()
        }
    }

    // MARK: - OPEN QUIZ ACTIVITY
    fun openQuizActivity() {
        val intent = Intent(mContext, QuizActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        mContext.startActivity(intent)
    }

    // MARK: - OPEN PUZZLE ACTIVITY
    fun openPuzzleActivity() {
        val intent = Intent(mContext, PuzzleActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        mContext.startActivity(intent)
    }

    // MARK: - OPEN YARROW ACTIVITY
    fun openYarrowActivity(selectedYarrowPart: String) {
        // The selected part string is stored for YarrowActivity under the key_selected_yarrow_part
        // resource key.
        val intent = Intent(mContext, YarrowActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra(mContext.getString(R.string.key_selected_yarrow_part), selectedYarrowPart)
        mContext.startActivity(intent)
    }

    // MARK: - OPEN MEMBERSHIP NOT PURCHASED ACTIVITY
    fun openMembershipNotPurchasedActivity() {
        val intent = Intent(mContext, MembershipNotPurchasedActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        mContext.startActivity(intent)
    }

    // MARK: - OPEN MEMBERSHIP INFO ACTIVITY
    fun openMembershipInfoActivity() {
        val intent = Intent(mContext, MembershipInfoActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        mContext.startActivity(intent)
    }

    // MARK: - OPEN YOUR SUBSCRIPTIONS
    fun openYourSubscriptions() {
        // Opens the Play Store subscriptions page for the package named in the query string,
        // through whatever app handles that https link.
        val intent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse("https://play.google.com/store/account/subscriptions?package=com.draretra.navizooapp")
        )
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        mContext.startActivity(intent)
    }

    // MARK: - OPEN SHARE ZOO ACTIVITY
    fun openShareZooActivity() {
        val intent = Intent(mContext, ShareZooActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        mContext.startActivity(intent)
    }
}
