// Stand-in for the Facebook module: the invitation dialog of the device's one Facebook account; it invites the friends a test picks (none by default), and a test may cancel the next dialog.
package com.galvivo.module.interfaces.authv4.provider

import android.app.Activity
import com.galvivo.ResultAPI
import com.galvivo.socialv4.provider.SocialV4ProviderAdapter

class ProviderFacebookImpl : ProviderFacebook {
    companion object {
        /** The ids of the friends the user picks in the next dialog. */
        @JvmField var pickNext = listOf<String>()
        @JvmField var cancelNext = false
    }

    override fun showInvitationDialog(activity: Activity?, listener: SocialV4ProviderAdapter.ShowInvitationDialogListener) {
        if (cancelNext) listener.onShowInvitationDialog(ResultAPI(-6, ResultAPI.Code.SocialFacebookCancelShowInvitation, "canceled by user"), null)
        else listener.onShowInvitationDialog(ResultAPI(), pickNext.toMutableList())
        cancelNext = false
        pickNext = listOf()
    }
}
