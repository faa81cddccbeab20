/*
 * Prints on a paired Bluetooth printer and replies with the outcome string of printViaBluetooth.
 */
package ble.gatt.handler

import com.solmelin.pos.pos_tablet_restaurant.MainActivity
import io.flutter.plugin.common.MethodChannel

class PrintDataTask(
    val activity: MainActivity,
    val address: String?,
    val name: String?,
    val bytes: ByteArray,
    val result: MethodChannel.Result,
    val variant: Int,
) : Runnable {

    override fun run() {
        ResultReplyWrapper(variant, activity, result).success(activity.printViaBluetooth(address, name, bytes))
    }
}
