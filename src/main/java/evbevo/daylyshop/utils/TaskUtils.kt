/*
 * Throttles tasks: run executes a task only if at least delayToNext milliseconds of
 * elapsedRealtime have passed since the last accepted task. All callers share that timestamp.
 */
package evbevo.daylyshop.utils

import android.os.SystemClock

object TaskUtils {

    var lastTimestamp = 0L

    fun run(delayToNext: Long, task: () -> Unit) {
        if (currentTimestamp - lastTimestamp >= delayToNext) {
            lastTimestamp = currentTimestamp
            task()
        }
    }

    val currentTimestamp: Long
        get() = SystemClock.elapsedRealtime()
}
