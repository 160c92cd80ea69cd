package com.galvivo.core

/** The signed-in player's access token for the platform server. */
class OauthToken(val token: String) {
    override fun toString() = "OauthToken(***)"
}
