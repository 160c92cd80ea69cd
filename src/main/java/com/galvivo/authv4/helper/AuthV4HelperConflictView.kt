/*
 * Builds an account-conflict dialog view from an inflated binding. Its button labels and title
 * depend on whether the current account is a guest and on which provider conflicts. The init block
 * picks the message and wires the buttons, and each button and the back key route to dismiss,
 * which reports to the listener at most once. OK on a non-guest dialog reports a player-change
 * result, while cancel, back and guest OK report a no-argument ResultAPI. Gamepad focus on the
 * activity window cycles the two buttons, starting with the sub button.
 */
package com.galvivo.authv4.helper

import android.app.Activity
import android.graphics.Color
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.core.Configuration
import com.galvivo.core.gamepad.GamepadFocusSpec
import com.galvivo.core.gamepad.HiveGamepad
import com.galvivo.service.databinding.HiveAuthv4HelperConflictViewBinding
import com.galvivo.ui.Resource
import com.galvivo.ui.effect.setTouchEffect

internal class AuthV4HelperConflictView(
    activity: Activity,
    providerType: AuthV4.ProviderType,
    isGuest: Boolean = false,
    private val listener: AuthV4.Helper.AuthV4HelperListener)
{
    fun getView(): ConstraintLayout = binding.root

    /**
     * Set by the first dismiss call, so the listener gets at most one callback even if a button
     * and the back key both fire.
     */
    private var isDismiss = false

    // ui
    private val binding = HiveAuthv4HelperConflictViewBinding.inflate(activity.layoutInflater)

    /**
     * Runs after the binding property is initialized, because Kotlin runs property initializers
     * and init blocks in declaration order and binding is declared above.
     */
    init
    {
        var providerType = providerType
        // With googleLegacySupport on, a GOOGLE conflict takes the GOOGLE_PLAY_GAMES branch of
        // providerTypeToString, so the title uses the googleplay provider text instead of the
        // google one.
        if (providerType == AuthV4.ProviderType.GOOGLE && Configuration.googleLegacySupport) {
            providerType = AuthV4.ProviderType.GOOGLE_PLAY_GAMES
        }
        var title : String = ""

        if (isGuest) {
            binding.hiveHelperConflictDialogMainButton.text = Resource.getString(activity, "hive_authv4helper_dialog_ok")
            binding.hiveHelperConflictDialogMainButton.setTouchEffect {
                dismiss(false)
            }
            binding.hiveHelperConflictDialogSubButton.visibility = View.GONE
            // If the message resource is missing, the format string is empty, so the title is
            // empty whatever the provider name is.
            title = String.format(Resource.getString(activity, "hive_authv4helper_dialog_conflictmsg_guest") ?: "", providerTypeToString(providerType))
        } else {
            binding.hiveHelperConflictDialogMainButton.text = Resource.getString(activity, "hive_authv4helper_dialog_ok")
            binding.hiveHelperConflictDialogMainButton.setTouchEffect {
                dismiss(true)
            }
            binding.hiveHelperConflictDialogSubButton.text = Resource.getString(activity, "hive_authv4helper_dialog_cancel")
            binding.hiveHelperConflictDialogSubButton.visibility = View.VISIBLE
            // The cancel button's touch feedback is white at alpha 117 of 255, a partly
            // transparent overlay.
            binding.hiveHelperConflictDialogSubButton.setTouchEffect(color = Color.argb(117, 255, 255, 255)) {
                dismiss(false)
            }

            title = String.format(Resource.getString(activity, "hive_authv4helper_dialog_conflictmsg2") ?: "", providerTypeToString(providerType))
        }

        binding.hiveHelperConflictDialogTitle.text = title
        HiveGamepad.setFocusSpec(activity.window, GamepadFocusSpec(focusableViews = { listOf(binding.hiveHelperConflictDialogSubButton, binding.hiveHelperConflictDialogMainButton) }, focusFirstView = { binding.hiveHelperConflictDialogSubButton }))
    }

    fun dismiss(isChangeAccount: Boolean) {
        // A repeat call returns here, so the listener is not notified twice.
        if (isDismiss == true) return
        isDismiss = true

        if (isChangeAccount) {
            // Code -15 with AuthV4PlayerChange tells the listener the user agreed to change
            // accounts, and the second callback argument is always null here.
            listener.onAuthV4Helper(ResultAPI(-15, ResultAPI.Code.AuthV4PlayerChange), null)
        } else {
            listener.onAuthV4Helper(ResultAPI(), null)
        }
    }

    // 시스템 백 버튼을 핸들링합니다.
    fun onBackPressed(): Boolean {
        dismiss(false)
        // Returning true marks the back press as consumed after dismiss(false) has reported a
        // cancel.
        return true
    }

    // internals
    fun providerTypeToString(type: AuthV4.ProviderType): String {
        // Maps the provider to its display name through the one-argument Resource.getString.
        // Unlisted providers and missing resources both give an empty string, which leaves the
        // name slot in the title blank.
        return when (type) {
            AuthV4.ProviderType.APPLE ->              Resource.getString("hive_authv4impl_provider_type_apple") ?: ""
            AuthV4.ProviderType.FACEBOOK ->           Resource.getString("hive_authv4impl_provider_type_facebook") ?: ""
            AuthV4.ProviderType.GOOGLE ->             Resource.getString("hive_authv4impl_provider_type_google") ?: ""
            AuthV4.ProviderType.GOOGLE_PLAY_GAMES ->  Resource.getString("hive_authv4impl_provider_type_googleplay") ?: ""
            AuthV4.ProviderType.HIVE ->               Resource.getString("hive_authv4impl_provider_type_hive") ?: ""
            AuthV4.ProviderType.LINE ->               Resource.getString("hive_authv4impl_provider_type_line") ?: ""
            AuthV4.ProviderType.QQ ->          Resource.getString("hive_authv4impl_provider_type_qq") ?: ""
            AuthV4.ProviderType.VK ->                 Resource.getString("hive_authv4impl_provider_type_vk") ?: ""
            AuthV4.ProviderType.WECHAT ->             Resource.getString("hive_authv4impl_provider_type_wechat") ?: ""
            AuthV4.ProviderType.WEVERSE ->            Resource.getString("hive_authv4impl_provider_type_weverse") ?: ""
            AuthV4.ProviderType.SIGNIN_APPLE ->       Resource.getString("hive_authv4impl_provider_type_signinwithapple") ?: ""
            AuthV4.ProviderType.HUAWEI ->             Resource.getString("hive_authv4impl_provider_type_huawei") ?: ""
            AuthV4.ProviderType.STEAM ->              Resource.getString("hive_authv4impl_provider_type_steam") ?: ""
            AuthV4.ProviderType.X ->                  Resource.getString("hive_authv4impl_provider_type_x") ?: ""
            AuthV4.ProviderType.TELEGRAM ->           Resource.getString("hive_authv4impl_provider_type_telegram") ?: ""
            AuthV4.ProviderType.XIAOMI ->             Resource.getString("hive_authv4impl_provider_type_xiaomi") ?: ""
            AuthV4.ProviderType.ANIMATE_GO ->             Resource.getString("hive_authv4impl_provider_type_animatego") ?: ""
            else ->                                 ""
        }
    }
}
