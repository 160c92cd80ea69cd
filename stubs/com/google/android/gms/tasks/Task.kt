// Stand-in for the Play services task: a result made after the caller returns, handed to listeners on the main thread.
package com.google.android.gms.tasks

import android.os.Handler
import android.os.Looper

class Task<T> private constructor() {

    private val handler = Handler(Looper.getMainLooper())
    private val listeners = mutableListOf<OnCompleteListener<T>>()
    private var isComplete = false
    private var value: T? = null

    var exception: Exception? = null
        private set

    val isSuccessful: Boolean
        get() = isComplete && exception == null

    /**
     * A failed task throws IllegalStateException here, where Play services throws
     * RuntimeExecutionException, and an unfinished task does not throw at all.
     */
    @Suppress("UNCHECKED_CAST")
    val result: T
        get() = exception?.let { throw IllegalStateException(it) } ?: value as T

    fun addOnCompleteListener(listener: OnCompleteListener<T>): Task<T> {
        if (isComplete) handler.post { listener.onComplete(this) } else listeners += listener
        return this
    }

    companion object {
        internal fun <T> complete(work: () -> T) = Task<T>().apply {
            handler.post {
                try {
                    value = work()
                } catch (e: Exception) {
                    exception = e
                }
                isComplete = true
                listeners.forEach { it.onComplete(this) }
            }
        }
    }
}

fun interface OnCompleteListener<T> {
    fun onComplete(task: Task<T>)
}
