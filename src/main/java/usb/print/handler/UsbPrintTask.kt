/*
 * Prints on a USB printer that has permission, and replies "sent" or the error message.
 */
package usb.print.handler

import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import ble.gatt.handler.ResultReplyWrapper
import com.solmelin.pos.pos_tablet_restaurant.MainActivity

class UsbPrintTask(
    val cb: ResultReplyWrapper,
    val activity: MainActivity,
    val manager: UsbManager,
    val device: UsbDevice,
    val bytes: ByteArray,
    val variant: Int,
) : Runnable {

    override fun run() {
        val error = MainActivity.printViaUsb(manager, device, bytes)
        if (error == null) cb.success("sent") else cb.error(error)
    }
}
