/*
 * Observes lifecycle start and stop events for whichever owner it is registered with, holding the
 * current user and the sixty-minute timer flag read from StorageUtils, along with notification and
 * membership helpers.
 */
package com.draretra.navizooapp

import android.content.Context

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import com.draretra.navizooapp.data.model.User
import com.draretra.navizooapp.utils.MembershipUtils
import com.draretra.navizooapp.utils.NotificationUtils
import com.draretra.navizooapp.utils.StorageUtils

class ForegroundBackgroundListener(context: Context) : LifecycleObserver {

    private var mContext: Context = context

    private var user: User
    private var sixtyMinutesTimerEnabled: Boolean

    private var notificationUtils: NotificationUtils = NotificationUtils()

    private var membershipUtils: MembershipUtils = MembershipUtils()

    /**
     * Both values are read once at construction, so later changes in storage are not seen by this
     * instance.
     */
    init {
        val storageUtils = StorageUtils(context)
        user = storageUtils.loadCurrentUser()
        sixtyMinutesTimerEnabled = storageUtils.sixtyMinutesTimerEnabled
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onAppForegrounded() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onAppBackgrounded() {
    }

}
