package com.galvivo.push.data

import android.os.Bundle

/**
 * The data of the last push that brought the app to the front, kept for the game to read.
 */
object CachedPushActiveAppData {

    var data: Bundle? = null
        private set

    fun save(extras: Bundle) {
        data = Bundle(extras)
    }
}
