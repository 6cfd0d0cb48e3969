/*
 * Runs the sign-in screen, which offers Google sign-in, Facebook sign-in, a way to continue
 * without signing in, and a terms-of-service link. On startup it may route straight to another
 * screen, based on the stored user type. Google sign-in starts an activity for result that
 * onActivityResult sends to handleSignInResult. Every other result goes to the Facebook
 * CallbackManager, whose registered callback fetches the profile with a Graph "me" request. Both
 * paths end in createAndStoreUser, which saves a User through StorageUtils and opens the
 * welcome-user screen. A Facebook profile without an email first passes through a dialog that asks
 * for one.
 */
package com.draretra.navizooapp.activity

import android.net.Uri
import android.os.Bundle
import android.content.Intent
import android.util.Log
import android.util.Patterns
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInResult
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.draretra.navizooapp.R
import com.draretra.navizooapp.data.model.User
import com.draretra.navizooapp.utils.NetworkUtils
import com.draretra.navizooapp.utils.OpenActivityUtils
import com.draretra.navizooapp.utils.StorageUtils

import java.util.Arrays
import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

/**
 * The activity is also the Google API client's connection-failure listener, and that listener only
 * logs the failed result.
 */
class LoginActivity : AppCompatActivity(), GoogleApiClient.OnConnectionFailedListener {

    /**
     * Set to true only when the email dialog accepts a valid address, and never reset in this
     * class.
     */
    var dialogDismissed = false

    private var user: User? = null

    /**
     * These lateinit profile fields are filled only by getFbInfo's Graph callback and read again
     * by the email dialog's save button, so reading them before that callback runs throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var email: String

    private lateinit var id: String

    private lateinit var first_name: String

    private lateinit var last_name: String

    private lateinit var image_url: String

    private lateinit var storageUtils: StorageUtils

    /**
     * Copied from storage in onCreate. It decides whether back presses are honoured, whether the
     * skip controls are hidden, and whether a successful sign-in also stores the logged-user type.
     */
    private var cameFromMembershipScreen = false

    /**
     * Taken lazily from LoginManager.getInstance(), both by the Facebook button and by
     * registerFacebookCallback, so whichever runs first sets it.
     */
    private var loginManagerFacebook: LoginManager? = null

    private lateinit var mGoogleApiClient: GoogleApiClient

    /**
     * The request code that onActivityResult uses to tell the Google sign-in result apart from
     * every other result.
     */
    private val RC_SIGN_IN = 7

    /**
     * Created first in onCreate, so it exists before registerCallback uses it and before any
     * activity result can arrive.
     */
    private var callbackManager: CallbackManager? = null

    private lateinit var openActivityUtils: OpenActivityUtils

    val TAG: String = "g+ settings_sectionitem"

    override fun onConnectionFailed(connectionResult: ConnectionResult) {
        Log.d(TAG, "onConnectionFailed:" + connectionResult)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView adds the content.
        callbackManager = CallbackManager.Factory.create()
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_login)
        openActivityUtils = OpenActivityUtils(this.applicationContext)
        storageUtils = StorageUtils(this.applicationContext)
        user = storageUtils.loadCurrentUser()
        // Runs after setContentView because it looks up views in the inflated layout.
        checkChineseLanguage()
        cameFromMembershipScreen = storageUtils.cameFromMembershipScreen
        updateDrawableLogin()
        updateDrawableOr()
        // requestEmail makes the returned account carry an email. enableAutoManage ties connecting
        // and disconnecting to this activity's lifecycle and reports failures to
        // onConnectionFailed.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build()
        mGoogleApiClient = GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build()
        findViewById<View>(R.id.btn_google).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (NetworkUtils.checkInternetConnection(applicationContext)) {
                    googleSignIn()
                } else {
                    Toast.makeText(applicationContext, getString(R.string.error_internet_connection), Toast.LENGTH_SHORT).show()
                }
            }
        })
        // This is the startup routing. A logged-user type with a saved user whose id is non-empty
        // opens the welcome-user screen at once. A logged-user type without such a user stays here
        // and registers the Facebook callback. A without-login type either shows the reduced
        // screen or jumps to the welcome options. Any other value leaves the full screen with no
        // Facebook callback registered. onCreate keeps going after an open call, so the listeners
        // below are still attached.
        val userTypeNew = storageUtils.userTypeNew
        if (userTypeNew == getString(R.string.special_logged_user)) {
            if (user != null && user!!.id.length > 0) {
                openActivityUtils.openWelcomeUserActivity()
            } else {
                registerFacebookCallback()
            }
        } else if (userTypeNew == getString(R.string.special_without_login_user)) {
            if (cameFromMembershipScreen) {
                updateUIWhenCameFromMembershipScreenTrue()
            } else {
                openActivityUtils.openWelcomeOptionsActivity()
            }
        }
        findViewById<View>(R.id.btn_facebook).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (loginManagerFacebook == null) {
                    loginManagerFacebook = LoginManager.getInstance()
                }
                if (NetworkUtils.checkInternetConnection(applicationContext)) {
                    // The login result comes back through onActivityResult, whose non-Google
                    // branch hands it to callbackManager.
                    loginManagerFacebook?.logInWithReadPermissions(
                            this@LoginActivity,
                            Arrays.asList("public_profile", "user_friends", "email")
                    )
                } else {
                    Toast.makeText(applicationContext, getString(R.string.error_internet_connection), Toast.LENGTH_SHORT).show()
                }
            }
        })
        findViewById<Button>(R.id.btn_without_login).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val userTypeNewString = getString(R.string.special_without_login_user)
                // Storing the without-login type makes the next startup route straight to the
                // welcome options, unless the user came from the membership screen.
                storageUtils.storeUserTypeNew(userTypeNewString)
                openActivityUtils.openWelcomeOptionsActivity()
            }
        })
        findViewById<Button>(R.id.btn_terms_of_service).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                openActivityUtils.openTermsOfServiceWebpage()
            }
        })
    }

    /**
     * Shrinks the title image to its drawable's intrinsic size divided by 1.9, truncated by toInt.
     * For example, 380x190 becomes 200x100. The result replaces any layout params set in XML and
     * is centred in the parent.
     */
    private fun updateDrawableLogin() {
        val d = ContextCompat.getDrawable(this, R.drawable.login_title)
        if (d != null) {
            val width = (d.intrinsicWidth / 1.9).toInt()
            val height = (d.intrinsicHeight / 1.9).toInt()
            val params = RelativeLayout.LayoutParams(width, height)
            params.addRule(RelativeLayout.CENTER_IN_PARENT)
            val imageView = findViewById<ImageView>(R.id.imv_login_title)
            imageView.layoutParams = params
        }
    }

    /**
     * Same scaling as updateDrawableLogin but divided by 1.7. For example, 170x34 becomes 100x20.
     */
    private fun updateDrawableOr() {
        val d = ContextCompat.getDrawable(this, R.drawable.or)
        if (d != null) {
            val width = (d.intrinsicWidth / 1.7).toInt()
            val height = (d.intrinsicHeight / 1.7).toInt()
            val params = RelativeLayout.LayoutParams(width, height)
            params.addRule(RelativeLayout.CENTER_IN_PARENT)
            val imageView = findViewById<ImageView>(R.id.imv_or)
            imageView.layoutParams = params
        }
    }

    /**
     * Registers on the shared LoginManager instance. Success fetches the profile through
     * getFbInfo. Cancel only logs. Any error shows the internet-connection toast, whatever its
     * cause.
     */
    private fun registerFacebookCallback() {
        if (loginManagerFacebook == null) {
            loginManagerFacebook = LoginManager.getInstance()
        }
        loginManagerFacebook?.registerCallback(
                callbackManager,
                object : FacebookCallback<LoginResult> {
                    override fun onSuccess(loginResult: LoginResult) {
                        getFbInfo()
                    }

                    override fun onCancel() {
                        Log.e("FacebookFragment", "Canceled")
                    }

                    override fun onError(error: FacebookException) {
                        error.printStackTrace()
                        Log.e("FacebookFragment", "Error")
                        Toast.makeText(applicationContext, getString(R.string.error_internet_connection), Toast.LENGTH_SHORT).show()
                    }
                }
        )
    }

    /**
     * Hides the skip button and the "or" separator layout, then registers the Facebook callback so
     * a Facebook login from this state can complete.
     */
    private fun updateUIWhenCameFromMembershipScreenTrue() {
        val buttonWithoutLogin = findViewById<Button>(R.id.btn_without_login)
        buttonWithoutLogin.visibility = View.GONE
        val relativeLayoutOrs = findViewById<RelativeLayout>(R.id.rl_or)
        relativeLayoutOrs.visibility = View.GONE
        registerFacebookCallback()
    }

    // Going back is only allowed when this screen was opened from the membership screen
    override fun onBackPressed() {
        if (cameFromMembershipScreen) {
            super.onBackPressed()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A null result from the Google intent is skipped. Every non-Google request code is
        // forwarded to callbackManager, which is how Facebook's result reaches the registered
        // callback.
        if (requestCode == RC_SIGN_IN) {
            val result = Auth.GoogleSignInApi.getSignInResultFromIntent(data)
            if (result != null) {
                handleSignInResult(result)
            }
        } else {
            callbackManager?.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun handleSignInResult(result: GoogleSignInResult) {
        // An unsuccessful Google result is dropped without feedback, and the screen stays as it
        // is.
        if (result.isSuccess) {
            val account = result.signInAccount
            val id = account?.id
            val imgUrl: Uri? = account?.photoUrl
            val url: String
            // With no profile photo, the literal "default_user_image_circle" is stored in place of
            // an image URL.
            if (imgUrl == null) {
                url = "default_user_image_circle"
            } else {
                url = imgUrl.toString()
            }
            val lastName = account?.familyName
            val firstName = account?.givenName
            val email = account?.email
            createAndStoreUser(id!!, firstName!!, lastName!!, url, email!!)
        }

    }

    private fun getFbInfo() {
        // Uses the current access token set by the Facebook login. The request runs
        // asynchronously, so the fields below are filled only when onCompleted fires.
        val request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(),
                object : GraphRequest.GraphJSONObjectCallback {
                    override fun onCompleted(json: JSONObject, response: GraphResponse) {
                        try {
                            // A missing id or name throws JSONException. The catch only prints it,
                            // so no user is stored and the screen stays open.
                            id = json.getString("id")
                            first_name = json.getString("first_name")
                            last_name = json.getString("last_name")
                            // The picture URL is built from the Facebook id. For example, id 123
                            // gives .../123/picture?type=large.
                            image_url = "http://graph.facebook.com/$id/picture?type=large"
                            email = ""
                            // With an email, the user is stored right away. Without one, the
                            // dialog collects it and later calls createAndStoreUser with the
                            // fields set above.
                            if (json.has("email")) {
                                email = json.getString("email")
                                createAndStoreUser(id, first_name, last_name, image_url, email)
                            } else {
                                createEmailDialog()
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }

                    }
                })
        val parameters = Bundle()
        // The fields parameter limits the "me" response to the listed profile fields.
        parameters.putString("fields", "id,first_name,last_name,email,gender")
        request.parameters = parameters
        request.executeAsync()
    }

    private fun createAndStoreUser(id: String, first_name: String, last_name: String,
                                   image_url: String, email: String) {
        // The constructor gets the profile values followed by the fixed values "", -1, 0, -1, -1
        // for its remaining parameters.
        val user = User(id, first_name,
                last_name, image_url, email, "", -1, 0, -1, -1)
        storageUtils.storeCurrentUser(user)
        // Both branches open the welcome-user screen. Only the membership path also stores the
        // logged-user type.
        if (cameFromMembershipScreen) {
            val userTypeNew = getString(R.string.special_logged_user)
            storageUtils.storeUserTypeNew(userTypeNew)
            openActivityUtils.openWelcomeUserActivity()
        } else {
            openActivityUtils.openWelcomeUserActivity()
        }
    }

    private fun googleSignIn() {
        val googleSignIn = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient)
        startActivityForResult(googleSignIn, RC_SIGN_IN)
    }

    /**
     * Builds a dialog that cannot be cancelled and asks for the email that the Facebook profile
     * lacked. Save validates the address with isEmailValid. Cancel only dismisses, so no user is
     * stored and the login screen stays.
     */
    fun createEmailDialog() {
        val inflater = this.layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_layout, null)
        val alertDialog = AlertDialog.Builder(this).create()
        alertDialog.setView(dialogView)
        alertDialog.setTitle(getString(R.string.dialog_enter_email_title))
        alertDialog.setCancelable(false)
        alertDialog.setMessage(getString(R.string.dialog_enter_mail_message))
        // Keeps the soft keyboard shown while the dialog is up, so the focused email field can be
        // typed into at once.
        alertDialog.getWindow()?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        val etEmail = dialogView.findViewById<EditText>(R.id.etComments)
        val btnCancel = dialogView.findViewById<Button>(R.id.buttonCancel)
        val btnSave = dialogView.findViewById<Button>(R.id.buttonOk)
        etEmail.requestFocus()
        btnSave.setOnClickListener(View.OnClickListener {

            if (isEmailValid(etEmail.text)) {
                Toast.makeText(applicationContext, getString(R.string.dialog_right_email_entered),
                        Toast.LENGTH_SHORT).show()
                dialogDismissed = true
                if (dialogDismissed) {
                    alertDialog.dismiss()
                    // Combines the Facebook fields kept by getFbInfo with the typed address.
                    createAndStoreUser(id, first_name, last_name, image_url, etEmail.text.toString())
                }
            } else {
                Toast.makeText(applicationContext, getString(R.string.dialog_enter_right_email),
                        Toast.LENGTH_SHORT).show()
            }
        })
        btnCancel.setOnClickListener(View.OnClickListener { alertDialog.dismiss() })
        alertDialog.show()
    }

    private fun isEmailValid(email: CharSequence): Boolean {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

    private fun checkChineseLanguage() {
        val currentLanguage = Locale.getDefault()
        // Compares only the language code, so every region of "zh" matches. In that case the same
        // font is applied to the terms button, the terms text and the skip button.
        if (currentLanguage.language == "zh") {
            val notosanscjkjpBlackFont = ResourcesCompat.getFont(applicationContext, R.font.notosanscjkjp_black)
            val buttonTermsOfService = findViewById<Button>(R.id.btn_terms_of_service)
            buttonTermsOfService.typeface = notosanscjkjpBlackFont
            val textViewTermsOfService = findViewById<TextView>(R.id.tv_terms_of_service)
            textViewTermsOfService.typeface = notosanscjkjpBlackFont
            val buttonWithoutLogin = findViewById<Button>(R.id.btn_without_login)
            buttonWithoutLogin.typeface = notosanscjkjpBlackFont
            Log.e("CURRENT LANGUAGE ", Locale.getDefault().language)
        }

    }
}
