package com.galvivo.module.interfaces.authv4.provider

import android.app.Activity
import com.galvivo.socialv4.provider.SocialV4ProviderAdapter

/** Facebook: its invitation dialog answers the ids of the friends the user invited. */
interface ProviderFacebook {
    fun showInvitationDialog(activity: Activity?, listener: SocialV4ProviderAdapter.ShowInvitationDialogListener)
}
