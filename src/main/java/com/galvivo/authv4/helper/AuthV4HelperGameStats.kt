package com.galvivo.authv4.helper

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.authv4.provider.ProviderGooglePlayGames



/**
 * Entry points for game stats. Each call needs the google-playgames module to be registered.
 */
internal object AuthV4HelperGameStats {

    // region Public Methods
    /**
     * This method records Google game stats **event** from Google Play Game Service.
     *
     * @param event Game stats event to record.
     * @param listener Callback for the result, or null.
     */
    fun recordEvent(event: AuthV4.GameStatsEvent, listener: AuthV4.Helper.AuthV4HelperListener?) {
        LoggerImpl.d("[AuthV4HelperGameStats] recordEvent() - $event")

        // HiveModuleManager 로부터 Google Module 객체를 얻는다.
        withModule(listener) { module ->
            if (listener == null) {
                module.gameStatsRecordEvent(event)
                // withModule is inline, so this return leaves recordEvent itself, not only the
                // lambda.
                return
            }

            module.gameStatsRecordEvent(event) { listener.onAuthV4Helper(it, null) }
        }
    }

    /**
     * This method records Google game stats **events** from Google Play Game Service.
     *
     * @param events Game stats events to record.
     * @param listener Callback for the result, or null.
     */
    fun recordEvents(events: List<AuthV4.GameStatsEvent>, listener: AuthV4.Helper.AuthV4HelperListener?) {
        LoggerImpl.d("[AuthV4HelperGameStats] recordEvents() - ${events.size}")

        // HiveModuleManager 로부터 Google Module 객체를 얻는다.
        withModule(listener) { module ->
            if (listener == null) {
                module.gameStatsRecordEvents(events)
                return
            }

            module.gameStatsRecordEvents(events) { listener.onAuthV4Helper(it, null) }
        }
    }

    /**
     * This method manually requests to upload recorded Google game stats events to Google Play Game Service.
     *
     * @param listener Callback for the result, or null.
     */
    fun requestEventsUpload(listener: AuthV4.Helper.AuthV4HelperListener?) {
        LoggerImpl.d("[AuthV4HelperGameStats] requestEventsUpload()")

        // HiveModuleManager 로부터 Google Module 객체를 얻는다.
        withModule(listener) { module ->
            if (listener == null) {
                module.gameStatsRequestEventsUpload()
                return
            }

            module.gameStatsRequestEventsUpload { listener.onAuthV4Helper(it, null) }
        }
    }
    // endregion



    // region Private Methods
    private inline fun withModule(listener: AuthV4.Helper.AuthV4HelperListener?, block: (ProviderGooglePlayGames) -> Unit) {
        // The `as?` cast treats a missing module and a module of another type the same way, as not
        // set.
        val module = HiveModuleManager.getHiveModule(ProviderGooglePlayGames::class.java.name) as? ProviderGooglePlayGames
        if (module == null) {
            LoggerImpl.w("[AuthV4HelperGameStats] google-playgames module is not set.")
            // The -8 AuthV4GoogleObjectNotReady result reaches only a non-null listener. Without
            // one, the call ends after the warning log.
            listener?.onAuthV4Helper(ResultAPI(-8, ResultAPI.Code.AuthV4GoogleObjectNotReady, "Hive google-playgames module is not set."), null)
            return
        }

        // The block runs only once the module is known to exist.
        block(module)
    }
    // endregion
}
