/*
 * Goes on with a USB print once the user answered the permission request.
 */
package usb.print.handler

import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import ble.gatt.handler.ResultReplyWrapper
import com.solmelin.pos.pos_tablet_restaurant.MainActivity

class UsbPrintCallback(
    val cb: ResultReplyWrapper,
    val activity: MainActivity,
    val manager: UsbManager,
    val device: UsbDevice,
    val bytes: ByteArray,
) {

    fun onResult(granted: Boolean) {
        if (granted) activity.usbExecutor.execute(UsbPrintTask(cb, activity, manager, device, bytes, 0))
        else cb.error("لم يُمنح إذن الوصول إلى طابعة USB.")
    }
}
