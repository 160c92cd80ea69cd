/*
 * Forwards a maintenance-check result to the caller's maintenance listener on the main looper,
 * after logging it under the stored API name.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl

/**
 * checkBlacklist의 점검 결과를 상위 콜백으로 전달하는 리스너.
 */
internal class BlacklistMaintenanceForwarder(
    private val apiName: String,
    private val listener: AuthV4.AuthV4MaintenanceListener,
    private val infoList: ArrayList<AuthV4.AuthV4MaintenanceInfo>,
) : AuthV4.AuthV4MaintenanceListener {
    override fun onAuthV4Maintenance(result: ResultAPI, maintenanceInfo: ArrayList<AuthV4.AuthV4MaintenanceInfo>?) {
        AuthV4Impl.mainLooperHandler.post {
            LoggerImpl.apiCallbackLog(AuthV4.TAG, apiName, result.toString())
            // The list captured at construction is passed on, not the maintenanceInfo argument
            // this callback receives.
            listener.onAuthV4Maintenance(result, infoList)
        }
    }
}
