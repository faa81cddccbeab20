/*
 * Answers a print call on the main thread, whichever thread the print ran on.
 */
package ble.gatt.handler

import com.solmelin.pos.pos_tablet_restaurant.MainActivity
import io.flutter.plugin.common.MethodChannel

class ResultReplyWrapper(val variant: Int, val activity: MainActivity, val result: MethodChannel.Result) {

    fun success(value: Any?) {
        activity.mainHandler.post { result.success(value) }
    }

    fun error(message: String) {
        activity.mainHandler.post { result.error("print", message, null) }
    }
}
