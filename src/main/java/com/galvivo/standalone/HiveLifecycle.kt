package com.galvivo.standalone

/** The signed-in state of the game: the player's account and the device id. */
object HiveLifecycle {

    /** The account the SDK is signed in with; its fields are null while no one is signed in. */
    var account: HiveAccount = HiveAccount()

    /** The device id the platform server gave this install. */
    @get:JvmName("did")
    @set:JvmName("did")
    var did: String? = null

    @JvmStatic
    fun getDid(): String? = did

    class HiveAccount(
        var vidType: String? = null,
        var vid: String? = null,
        var uid: String? = null,
        var did: String? = null,
        var oauthToken: String? = null
    ) {
        override fun toString() = "HiveAccount(vidType=$vidType, vid=$vid, uid=$uid, did=$did)"
    }
}
