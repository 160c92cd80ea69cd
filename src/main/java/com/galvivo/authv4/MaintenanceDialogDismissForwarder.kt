/*
 * Turns the closing of a maintenance dialog into a single maintenance callback to the caller. A
 * plain dismiss passes on the result given at construction. A dismiss caused by a button maps the
 * button to its own result code. Both paths post to the main looper, log under the stored API name
 * and pass on the same maintenance info list.
 */
package com.galvivo.authv4

import android.content.DialogInterface
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.auth.MaintenanceDialog
import com.galvivo.logger.LoggerImpl

/**
 * 점검 다이얼로그(MaintenanceDialog)의 dismiss/버튼 액션을 상위 콜백으로 전달하는 리스너.
 */
internal class MaintenanceDialogDismissForwarder(
    private val apiName: String,
    private val resultApi: ResultAPI,
    private val listener: AuthV4.AuthV4MaintenanceListener,
    private val maintenanceInfoList: ArrayList<AuthV4.AuthV4MaintenanceInfo>,
) : MaintenanceDialog.OnDismissListener {

    override fun onDismiss(dialog: DialogInterface) {
        // With no button action, the result fixed at construction is reported unchanged.
        AuthV4Impl.mainLooperHandler.post {
            LoggerImpl.apiCallbackLog(AuthV4.TAG, apiName, resultApi.toString())
            listener.onAuthV4Maintenance(resultApi, maintenanceInfoList)
        }
    }

    override fun onDismissWithButtonAction(dialog: DialogInterface, buttonAction: MaintenanceDialog.MaintenanceActionType) {
        AuthV4Impl.mainLooperHandler.post {
            // Only DONE yields a 0 result. TIMEOVER, OPEN_URL, EXIT and any other action all yield
            // -17 with a DoExit code. For example, pressing EXIT gives (-17,
            // AuthV4MaintenanceActionExit_DoExit).
            val result = when (buttonAction) {
                MaintenanceDialog.MaintenanceActionType.TIMEOVER -> {
                    ResultAPI(-17, ResultAPI.Code.AuthV4MaintenanceTimeover_DoExit, "")
                }
                MaintenanceDialog.MaintenanceActionType.OPEN_URL -> {
                    ResultAPI(-17, ResultAPI.Code.AuthV4MaintenanceActionOpenURL_DoExit, "")
                }
                MaintenanceDialog.MaintenanceActionType.EXIT -> {
                    ResultAPI(-17, ResultAPI.Code.AuthV4MaintenanceActionExit_DoExit, "")
                }
                MaintenanceDialog.MaintenanceActionType.DONE -> {
                    ResultAPI(0, ResultAPI.Code.AuthV4MaintenanceActionDone, "")
                }
                else -> {
                    // This covers any action type not matched above.
                    ResultAPI(-17, ResultAPI.Code.AuthV4MaintenanceActionDefault_DoExit, "")
                }
            }

            LoggerImpl.apiCallbackLog(AuthV4.TAG, apiName, result.toString())
            listener.onAuthV4Maintenance(result, maintenanceInfoList)
        }
    }
}
