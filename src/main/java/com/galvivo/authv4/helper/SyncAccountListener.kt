/*
 * Wraps a helper listener and forwards every result and player info to it unchanged; the conflict
 * branch and the default branch make the same call.
 */
package com.galvivo.authv4.helper

import com.galvivo.AuthV4
import com.galvivo.ResultAPI

class SyncAccountListener(private val listener: AuthV4.Helper.AuthV4HelperListener) : AuthV4.Helper.AuthV4HelperListener {
    override fun onAuthV4Helper(result: ResultAPI, playerInfo: AuthV4.PlayerInfo?) {
        with(result) {
            when (code) {
                ResultAPI.Code.AuthV4ConflictPlayer -> listener.onAuthV4Helper(result, playerInfo)
                else -> listener.onAuthV4Helper(result, playerInfo)
            }
        }
    }
}
