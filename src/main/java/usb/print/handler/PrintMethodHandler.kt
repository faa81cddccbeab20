/*
 * Routes the Flutter print call to one of two paths, fixed by mode at construction. Mode 0 sends
 * raw bytes to a USB printer; any other mode queues a PrintDataTask with an address and name on
 * the activity executor. On the USB path, the device is found among attached devices by vendor and
 * product id. If permission is already granted, a UsbPrintTask runs on the activity's USB
 * executor. Otherwise, a UsbPermissionReceiver holding a UsbPrintCallback with the same arguments
 * is registered for the activity's permission action, and the system is asked for permission.
 */
package usb.print.handler

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Build
import ble.gatt.handler.PrintDataTask
import ble.gatt.handler.ResultReplyWrapper
import ble.gatt.util.ReceiverCompat
import com.solmelin.pos.pos_tablet_restaurant.MainActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * Methods:
 *   - print({vendorId, productId, bytes}) in USB mode
 *   - print({address, name, bytes}) otherwise
 *
 * USB flow: locate the device with matching vendor/product id; if permission is
 * missing, register [UsbPermissionReceiver] and request it from the system.
 */
class PrintMethodHandler(
    val activity: MainActivity,
    val mode: Int,
) : MethodChannel.MethodCallHandler {

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (mode) {
            MODE_USB -> handleUsb(call, result)
            else -> handleClassicBluetooth(call, result)
        }
    }

    // ── Address/name path ──

    private fun handleClassicBluetooth(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "print" -> {
                val address = call.argument<String>("address")
                val name = call.argument<String>("name")
                val bytes = call.argument<ByteArray>("bytes")
                // Only the bytes are checked here; address and name may be null and are passed as
                // they are to PrintDataTask.
                if (bytes == null) {
                    result.error("args", "بيانات الطباعة فارغة.", null)
                } else {
                    activity.executor.execute(PrintDataTask(activity, address, name, bytes, result, 1))
                }
            }
            else -> result.notImplemented()
        }
    }

    // ── USB path (requests permission when missing) ──

    private fun handleUsb(call: MethodCall, result: MethodChannel.Result) {
        if (call.method != "print") {
            result.notImplemented()
            return
        }
        val vendorIdArg = call.argument<Any>("vendorId")
        val productIdArg = call.argument<Any>("productId")
        // Ids of any type are parsed from their string form, so 1208 and "1208" both give 1208,
        // while 12.5 or non-numeric text gives null and triggers the argument error below.
        val vendorId = vendorIdArg?.let { it.toString().toIntOrNull() }
        val productId = productIdArg?.let { it.toString().toIntOrNull() }
        val bytes = call.argument<ByteArray>("bytes")

        if (vendorId == null || productId == null || bytes == null) {
            result.error("args", "بيانات الطابعة غير مكتملة (المعرّف أو البيانات).", null)
            return
        }

        val cb = ResultReplyWrapper(1, activity, result)
        val manager = activity.getSystemService(Context.USB_SERVICE) as UsbManager

        // The first attached device whose two ids both match is used; with several identical
        // printers attached, the choice follows the iteration order of deviceList.
        val device: UsbDevice? = manager.deviceList.values
            .firstOrNull { it.vendorId == vendorId && it.productId == productId }
        if (device == null) {
            cb.error("الطابعة غير موصولة بالجهاز. تأكد من كابل USB ثم أعد البحث عن الطابعة.")
            return
        }

        if (manager.hasPermission(device)) {
            activity.usbExecutor.execute(UsbPrintTask(cb, activity, manager, device, bytes, 0))
        } else {
            val callbacks = UsbPrintCallback(cb, activity, manager, device, bytes)
            val permissionReceiver = UsbPermissionReceiver(activity, callbacks, manager, device)
            val action = activity.usbPermissionAction

            // The receiver is registered before requestPermission so that the result broadcast,
            // sent on this same action, has a listener when it arrives.
            val filter = IntentFilter(action)
            // From API 33, registration goes through ReceiverCompat; older versions use the plain
            // registerReceiver call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ReceiverCompat.register(activity, permissionReceiver, filter)
            } else {
                activity.registerReceiver(permissionReceiver, filter)
            }
            // Android 12 and later require an explicit mutability flag. The intent is mutable so
            // that the system can add the device and grant extras to the broadcast.
            val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0
            // Setting the package limits delivery of the permission broadcast to this app.
            val intent = Intent(action).setPackage(activity.packageName)
            val permissionIntent = PendingIntent.getBroadcast(activity, 0, intent, flags)
            manager.requestPermission(device, permissionIntent)
        }
    }

    companion object {
        const val MODE_USB = 0
    }
}
