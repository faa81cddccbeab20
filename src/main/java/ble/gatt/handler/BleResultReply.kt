/*
 * Replies to a BLE message with a Kotlin Result: a success list, or the three-element error list
 * of code, message and details.
 */
package ble.gatt.handler

import ble.gatt.util.Replies
import io.flutter.plugin.common.BasicMessageChannel

class BleResultReply(val reply: BasicMessageChannel.Reply<Any?>, val variant: Int) {

    fun reply(result: Result<Unit>) {
        val t = result.exceptionOrNull()
        reply.reply(if (t == null) Replies.success(null) else Replies.error(t))
    }
}
