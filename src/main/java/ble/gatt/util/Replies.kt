/*
 * Replies of the BLE message channels: a success is a one-element list, an error the list of
 * code, message and details.
 */
package ble.gatt.util

import android.util.Log
import ble.gatt.handler.PeripheralException

object Replies {
    fun success(value: Any?) = listOf(value)

    fun error(t: Throwable) =
        if (t is PeripheralException) listOf(t.code, t.message, t.details)
        else listOf(t.javaClass.simpleName, t.toString(), "Cause: ${t.cause}, Stacktrace: ${Log.getStackTraceString(t)}")
}
