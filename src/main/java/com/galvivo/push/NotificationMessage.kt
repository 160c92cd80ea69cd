/*
 * Activity with no UI that is started from a push notification tap and finishes at the end of
 * onCreate. It reports the open when the opens key has a non-blank value. It stores the push,
 * clears the badge and the stored notice messages, then routes the tap. A link starting with "web"
 * opens a URI view, and anything else launches the target component with the push extras.
 */
package com.galvivo.push

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import strings.ComponentExtraKeys
import strings.LaunchIntentStrings
import strings.LogTags
import strings.PackageExtraKeys
import strings.PushExtraKeys
import strings.UriActions
import com.galvivo.Configuration
import com.galvivo.Push
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.core.startActivityCatching
import com.galvivo.logger.LoggerImpl
import com.galvivo.push.data.CachedPushActiveAppData

class NotificationMessage : Activity() {

    private val TAG: String = LogTags.notificationMessageTag()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Missing extras become an empty Bundle, so every later getString returns null instead of
        // failing.
        val extras: Bundle = intent.extras ?: Bundle()


        // Sets the context from applicationContext when core initialization has not run, before
        // the PushNetwork and PushConfig calls below.
        if (!HiveCoreInitializer.isInitContextInitialized()) {
            Configuration.setContext(applicationContext)
        }

        extras.getString(PushExtraKeys.opensKey())?.run {
            if (isNotBlank()) {
                PushNetwork.opens(extras) {
                    if (it.response.isFailure) {
                        LoggerImpl.wL(Push.TAG, "[NotificationMessage::onCreate] <PushNetwork.opens> failed ${it.response}")
                        LoggerImpl.wR(Push.TAG, "[NotificationMessage::onCreate] <PushNetwork.opens> failed")
                    }
                }
            }
        }



        PushConfig.run {
            saveReceivedPush(this@NotificationMessage, extras)
            clearBadge(this@NotificationMessage)
            MsgsOfNoticeID.clearAllMsgs(this@NotificationMessage)
        }

        val deepLink = extras.getString(PushExtraKeys.linkKey())
        if (deepLink != null && deepLink.isNotBlank() && deepLink.length > 3 && deepLink.subSequence(0, 3) == "web") {
            val url = deepLink.substring(4)
            val uri = Uri.parse(url)
            val intent = Intent(UriActions.uriAction(), uri).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }


            startActivityCatching(intent) {
                it.printStackTrace()
            }
        } else {
            // With no target package in the extras, the app's own package is used.
            var targetPackageName = extras.getString(PackageExtraKeys.targetPackageKey())
            if (targetPackageName == null) {
                targetPackageName = application.packageName
            }

            val className = extras.getString(ComponentExtraKeys.targetClassKey())
            // The target is launched only when a class name is present and isLaunchable accepts
            // the component. Otherwise nothing is started.
            if (targetPackageName != null && className != null && isLaunchable(ComponentName(targetPackageName, className))) {
                val component: ComponentName = ComponentName(targetPackageName, className)
                val launchIntent: Intent = Intent(LaunchIntentStrings.launchAction()).apply {
                    addCategory(LaunchIntentStrings.launchCategory())
                    this.component = component
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    putExtras(extras)
                }
                // The extras are saved before the launch, so the opened app can read this push
                // data.
                CachedPushActiveAppData.save(extras)
                startActivityCatching(launchIntent)
            }
        }

        // Runs on every path, so this activity never stays on screen.
        finish()
    }

    /**
     * Components in other packages pass without a check. Components in this app pass only if the
     * activity is exported, and a missing activity gives false.
     */
    private fun isLaunchable(component: ComponentName): Boolean {
        if (component.packageName != packageName) return true
        return try {
            packageManager.getActivityInfo(component, 0).exported
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }
}
