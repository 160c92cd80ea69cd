package com.galvivo

/**
 * The outcome of an SDK call. [errorCode] 0 is success (the no-argument form); a failure carries a
 * negative status, the [Code] naming the cause and an optional message.
 */
class ResultAPI(status: Int = 0, val code: Code = Code.Success, msg: String? = null) {

    val errorCode: Int = status
    val errorMessage: String? = msg

    val isSuccess: Boolean get() = errorCode == 0
    val isFailure: Boolean get() = !isSuccess

    override fun toString() = "ResultAPI(errorCode=$errorCode, code=$code, message=$errorMessage)"

    enum class Code {
        Success,
        CommonLibraryMissing,
        /** The platform server could not be reached or answered with an HTTP error. */
        CommonNetworkError,
        /** The platform server's answer was not the expected JSON. */
        CommonInvalidResponse,
        AnalyticsConsentModeCanceled,
        AuthUserCanceled,
        AuthV4AppleCancel,
        AuthV4ConflictPlayer,
        AuthV4GoogleNotSupported,
        AuthV4GoogleObjectNotReady,
        AuthV4GoogleResponseFailAchievementsIncrement,
        AuthV4GoogleResponseFailAchievementsReveal,
        AuthV4GoogleResponseFailAchievementsUnlock,
        AuthV4GoogleResponseFailLeaderboardsSubmitScore,
        AuthV4GoogleResponseFailLogin,
        AuthV4GoogleResponseFailLogout,
        AuthV4GoogleResponseFailPGSGetPlayerId,
        AuthV4GoogleResponseFailShowAchievements,
        AuthV4GoogleResponseFailShowLeaderboards,
        AuthV4HIVECancel,
        AuthV4InProgress,
        AuthV4InvalidProviderType,
        AuthV4InvalidResponseData,
        AuthV4MaintenanceActionDefault_DoExit,
        AuthV4MaintenanceActionDone,
        AuthV4MaintenanceActionExit_DoExit,
        AuthV4MaintenanceActionOpenURL_DoExit,
        AuthV4MaintenanceTimeover_DoExit,
        AuthV4NotSignedIn,
        AuthV4NotSupportedProviderType,
        AuthV4PlayerChange,
        AuthV4ProviderLoginCancel,
        AuthV4ProviderLoginError,
        AuthV4ProviderMissingKey,
        AuthV4ProviderNotSupportGetFriends,
        /** The platform server answered an auth call with an error. */
        AuthV4ServerResponseError,
        AuthV4WebviewDialogError,
        AuthV4WeverseInProgressLoginLogout,
        AuthV4WeverseLoginCancel,
        AuthV4WeverseNotSupported,
        /** A promotion screen of the kind asked for is on screen already. */
        PromotionAlreadyShowing,
        /** The platform server has no promotion to show, or all are hidden by "don't show again". */
        PromotionNoContents,
        SocialFacebookCancelShowInvitation,
        SocialGoogleCancelConnect,
        SocialGoogleResponseFailConnect,
    }
}
