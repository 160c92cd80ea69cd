/*
 * Shows the title and HTML description of one consent form item in a screen hosted by
 * HiveUiActivity. show builds a launch intent with the ConsentMode child style and a flag that
 * keeps the background, then passes this object to HiveUiActivity.launch as the lifecycle
 * callback. When the host is created, onCreate inflates the layout and fills the texts. It also
 * wires the back button and sets the gamepad focus rules. A configuration change recreates the
 * host activity.
 */
package com.galvivo.analytics.consentmode.ui

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.View
import com.galvivo.analytics.consentmode.databinding.HiveConsentModeFormDetailBinding
import com.galvivo.core.gamepad.GamepadFocusSpec
import com.galvivo.core.gamepad.HiveGamepad
import com.galvivo.logger.LoggerImpl
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle
import com.galvivo.ui.Util
import com.galvivo.ui.view.HiveAnimationButton

internal class ConsentModeFormDetailUi(
    private val parentActivity: Activity,
    private val title: String,
    private val description: String
) : OnActivityLifecycle() {

    /**
     * Assigned only in onCreate, so it must not be read before the host activity has created its
     * view.
     */
    private lateinit var binding: HiveConsentModeFormDetailBinding

    fun show() {
        val data = Intent()
        data.putExtra(HiveUiActivity.HIVE_UI_ACTIVITY_CHILD_STYLE, "ConsentMode")
        data.putExtra(HiveUiActivity.IS_HIVE_UI_NOT_CLEAR_BACKGROUND, true)
        HiveUiActivity.launch(parentActivity, data, this)
    }

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        binding = HiveConsentModeFormDetailBinding.inflate(activity.layoutInflater)
        activity.setContentView(binding.root)

        Util.hideSystemUI(activity.window)

        // Back button closes the detail screen
        binding.hiveConsentModeButtonBack.setOnClickedListener(object : HiveAnimationButton.OnClickedListener {
            override fun onClicked(view: View) {
                activity.finish()
            }
        })
        binding.hiveConsentModeFormDetailTitle.text = title
        // LinkMovementMethod makes the anchor spans produced by Html.fromHtml respond to taps;
        // without it, links in the description would show but do nothing.
        binding.hiveConsentModeFormDetailContents.movementMethod = LinkMovementMethod.getInstance()
        binding.hiveConsentModeFormDetailContents.text = Html.fromHtml(description)

        // The back button is the only gamepad focus target and the default focus. The scroll view
        // is passed as the scroll target for the description.
        HiveGamepad.setFocusSpec(
            activity.window,
            GamepadFocusSpec(
                getFocusables = {
                    listOf(binding.hiveConsentModeButtonBack)
                },
                getDefaultFocus = {
                    binding.hiveConsentModeButtonBack
                },
                getScroll = {
                    binding.hiveConsentModeFormDetailScroll
                }
            )
        )
    }

    override fun onConfigurationChanged(activity: Activity, newConfig: Configuration) {
        LoggerImpl.d("[ConsentModeFormDetailUi] onConfigurationChanged")
        // The activity is rebuilt from scratch rather than having its views adjusted in place.
        activity.recreate()
    }
}
