/*
 * Serves two Flutter message-channel operations, chosen by the constructor's kind: requesting a
 * connection priority on a peripheral's GATT connection, and setting the BLE log level. Each
 * message arrives as a list of positional arguments. The priority path replies through an
 * BleResultReply wrapper with a Kotlin Result. The log-level path replies directly with either a
 * success value or a three-element error list.
 */
package ble.gatt.handler

import android.bluetooth.BluetoothGatt
import ble.gatt.util.Replies
import io.flutter.plugin.common.BasicMessageChannel

/** Handler ops: request connection priority + set BLE log level. */
class BleMethodHandler(val kind: Int, @Suppress("UNUSED_PARAMETER") owner: Any?) : BasicMessageChannel.MessageHandler<Any?> {

    /**
     * Builds a handler for the log-level operation with no owner.
     */
    constructor() : this(SET_LOG_LEVEL, null)

    override fun onMessage(call: Any?, result: BasicMessageChannel.Reply<Any?>) {
        when (kind) {
            // Maps the requested priority onto the BluetoothGatt constant and reports the outcome.
            REQUEST_CONNECTION_PRIORITY -> {
                val args = call as List<*>
                val id = args[0] as String
                val priority = args[1] as ConnectionPriority
                val out = BleResultReply(result, 7)
                try {
                    val gatt = GattLookup.gattFor(id)
                    // The when is used as an expression without an else, so it must cover every
                    // ConnectionPriority value, and a new value needs a mapping here.
                    val androidPriority = when (priority) {
                        ConnectionPriority.HIGH -> BluetoothGatt.CONNECTION_PRIORITY_HIGH
                        ConnectionPriority.LOW_POWER -> BluetoothGatt.CONNECTION_PRIORITY_LOW_POWER
                        ConnectionPriority.BALANCED -> BluetoothGatt.CONNECTION_PRIORITY_BALANCED
                    }
                    val ok = gatt.requestConnectionPriority(androidPriority)
                    // A false return from requestConnectionPriority is reported as a FAILED error
                    // rather than thrown.
                    if (ok) out.reply(Result.success(Unit))
                    else out.reply(Result.failure(GattLookup.exception(ErrorCode.FAILED, "requestConnectionPriority returned false", null)))
                } catch (e: PeripheralException) {
                    // PeripheralException is caught first so that its own code reaches the caller
                    // unchanged. Any other exception is wrapped as FAILED, with its text as
                    // details.
                    out.reply(Result.failure(e))
                } catch (e: Exception) {
                    out.reply(Result.failure(GattLookup.exception(ErrorCode.FAILED, "requestConnectionPriority failed", e.toString())))
                }
            }

            // SET_LOG_LEVEL → BleLogger.level.
            else -> {
                val args = call as List<*>
                val arg = args[0] as LogLevel
                result.reply(try {
                    BleLogger.level = arg
                    Replies.success(null)
                } catch (t: Throwable) {
                    // Error replies are lists of code, message and details. For other throwables,
                    // the class name becomes the code and the stack trace goes into details.
                    Replies.error(t)
                })
            }
        }
    }

    companion object {
        const val REQUEST_CONNECTION_PRIORITY = 0
        private const val SET_LOG_LEVEL = 2
    }
}
