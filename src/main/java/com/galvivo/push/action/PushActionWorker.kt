/*
 * A WorkManager worker that reads the actionUrl input, opens an HTTP connection to it and reads
 * only the status code, which decides how the work ends.
 */
package com.galvivo.push.action

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.galvivo.logger.LoggerImpl
import java.net.HttpURLConnection
import java.net.URL

/**
 * Requests the URL of a notification's CURL action.
 */
internal class PushActionWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        val actionUrl = inputData.getString("actionUrl") ?: return Result.failure()
        return try {
            val connection = URL(actionUrl).openConnection() as HttpURLConnection
            val code = try {
                // Reading responseCode sends the request; the connection is closed even when it
                // throws.
                connection.responseCode
            } finally {
                connection.disconnect()
            }
            LoggerImpl.i("[PushActionWorker] $actionUrl -> $code")
            if (code in 200..299) Result.success() else Result.failure()
        } catch (e: Exception) {
            LoggerImpl.w("[PushActionWorker] $actionUrl failed: $e")
            // Any exception here asks WorkManager to run the work again later; a non-2xx status
            // instead fails for good.
            Result.retry()
        }
    }
}
