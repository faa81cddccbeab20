/*
 * Receives the answer to a USB permission request once, then unregisters itself.
 */
package usb.print.handler

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import com.solmelin.pos.pos_tablet_restaurant.MainActivity

class UsbPermissionReceiver(
    val activity: MainActivity,
    val callbacks: UsbPrintCallback,
    val manager: UsbManager,
    val device: UsbDevice,
) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Broadcasts of other actions are ignored and leave the receiver registered for its own.
        if (intent.action != activity.usbPermissionAction) return
        // Unregistering first means a repeated broadcast cannot call onResult twice.
        activity.unregisterReceiver(this)
        // A missing extra counts as denied, so the callback replies with its error.
        callbacks.onResult(intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false))
    }
}
