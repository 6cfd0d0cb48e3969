/*
 * Reads the app's own package info with its signatures, hashes each signature's bytes with SHA and
 * logs the Base64 digest under the tag KeyHash.
 */
package com.draretra.navizooapp.data

import android.content.Context
import android.content.pm.PackageManager
import android.util.Base64
import android.util.Log

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

/**
 * Logs the SHA key hash of each signature the app is signed with, as sign-in consoles ask for it.
 */
class KeyHash(context: Context) {

    private val mContext: Context = context

    fun logKeyHashes() {
        try {
            val info = mContext.packageManager.getPackageInfo(
                mContext.packageName,
                PackageManager.GET_SIGNATURES
            )
            // A null signatures array is replaced by an empty one, so nothing is logged and no
            // exception is thrown.
            for (signature in info.signatures ?: emptyArray()) {
                val messageDigest = MessageDigest.getInstance("SHA")
                messageDigest.update(signature.toByteArray())
                Log.d("KeyHash", Base64.encodeToString(messageDigest.digest(), Base64.DEFAULT))
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
    }
}
