// Stand-in for the Xiaomi game-center SDK's result listeners.
package com.xiaomi.gamecenter.sdk

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo

interface OnLoginProcessListener {
    fun finishLoginProcess(code: Int, info: MiAccountInfo?)
}

interface OnExitListner {
    fun onExit(code: Int)
}

interface OnPayProcessListener {
    fun finishPayProcess(code: Int)
}
