/*
 * Shows a dialog with an invite message, a link and two actions. Send opens the system chooser for
 * a plain-text ACTION_SEND of message and link, then dismisses. Copy puts the link alone on the
 * clipboard and leaves the dialog open. The link view is hidden unless isIdentifier, though send
 * includes the link either way.
 */
package com.galvivo.promotion

import android.app.Activity
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.galvivo.core.gamepad.GamepadFocusSpec
import com.galvivo.core.gamepad.HiveGamepad
import com.galvivo.core.startActivityCatching

/**
 * Invites a friend: shares the message with the invite link through the system share sheet, or
 * copies the link. An identifier link is shown so the user can see the code being shared.
 */
class PromotionUAShareDialog(
    activity: Activity,
    inviteMessage: String,
    inviteLink: String,
    isIdentifier: Boolean
) : Dialog(activity) {
    init {
        setContentView(R.layout.promotion_ua_share)
        findViewById<TextView>(R.id.promotion_ua_share_message).text = inviteMessage
        findViewById<TextView>(R.id.promotion_ua_share_link).apply {
            text = inviteLink
            visibility = if (isIdentifier) View.VISIBLE else View.GONE
        }
        findViewById<View>(R.id.promotion_ua_share_send).setOnClickListener {
            // The shared text is the message, a newline, then the link.
            val send = Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "$inviteMessage\n$inviteLink")
            // A null title leaves the chooser's title to the system.
            activity.startActivityCatching(Intent.createChooser(send, null))
            dismiss()
        }
        findViewById<View>(R.id.promotion_ua_share_copy).setOnClickListener {
            (activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
                .setPrimaryClip(ClipData.newPlainText(null, inviteLink))
        }
        val close = findViewById<View>(R.id.promotion_ua_share_close)
        close.setOnClickListener { dismiss() }
        // Gamepad focus moves among copy, send and close; the second block gives close, or null
        // while close isn't shown.
        HiveGamepad.setFocusSpec(window, GamepadFocusSpec(
            { listOf(findViewById<View>(R.id.promotion_ua_share_copy), findViewById<View>(R.id.promotion_ua_share_send), close) },
            { close.takeIf { it.isShown } }
        ))
    }
}
