/*
 * Resumes a suspended coroutine with the outcome of a device check, after logging it.
 */
package com.galvivo.authv4

import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/**
 * checkDevice 결과 처리 리스너
 */
internal class DeviceCheckResultListener(private val cont: CancellableContinuation<ResultAPI>) :
    (ResultAPI) -> Unit {
    override fun invoke(checkDeviceResult: ResultAPI) {
        LoggerImpl.d("checkDeviceResult: $checkDeviceResult")
        if (checkDeviceResult.isFailure) {
            // The isActive guard skips resuming a cancelled or already completed continuation,
            // since resuming it again would throw.
            if (cont.isActive) {
                cont.resume(checkDeviceResult)
            }
        } else {
            if (cont.isActive) {
                // Any non-failure result is replaced by a default ResultAPI.
                cont.resume(ResultAPI())
            }
        }
    }
}
