package com.galvivo.auth

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Keeps a maintenance notice and its countdown across configuration changes. Once started, the
 * countdown goes down by one each second until it is below zero.
 */
class MaintenanceViewModel(val maintenanceModel: MaintenanceDialog.MaintenanceModel) : ViewModel() {

    class Factory(private val model: MaintenanceDialog.MaintenanceModel) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = MaintenanceViewModel(model) as T
    }

    private val seconds = MutableLiveData(maintenanceModel.remainingTime)
    val remainingTime: LiveData<Int> = seconds

    private val handler = Handler(Looper.getMainLooper())
    private var started = false
    private val tick = object : Runnable {
        override fun run() {
            val left = (seconds.value ?: 0) - 1
            seconds.value = left
            if (left >= 0) handler.postDelayed(this, 1000)
        }
    }

    /** Starts the countdown; later calls leave the running one as it is. */
    fun updateRemainingTime() {
        if (started) return
        started = true
        handler.postDelayed(tick, 1000)
    }

    override fun onCleared() {
        handler.removeCallbacks(tick)
    }
}
