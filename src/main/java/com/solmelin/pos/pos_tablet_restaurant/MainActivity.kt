/*
 * Sends raw print bytes to a printer over Bluetooth or USB and reports the outcome as a string.
 * The Bluetooth path picks a paired device. It keeps one socket in btSocket, with connectedAddress
 * naming its device, and reconnects once if a send fails before any byte goes out. The USB path
 * finds a bulk OUT endpoint, claims it, sends in chunks and always releases the connection.
 */
package com.solmelin.pos.pos_tablet_restaurant

import base.BaseActivity
import ble.gatt.handler.BleMethodHandler
import ble.gatt.handler.DeferredComponentHandler
import ble.gatt.handler.PeripheralManager
import ble.gatt.handler.SharedStateHolder
import common.UsbChannel
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothSocket
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Handler
import android.os.Looper
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel
import usb.print.handler.PrintMethodHandler
import java.io.IOException
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class MainActivity : BaseActivity() {
    private val usbPrinterPath = "nf/usb_printer"
    val usbPermissionAction = "com.solmelin.pos.USB_PRINTER_PERMISSION"
    val usbExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    val mainHandler = Handler(Looper.getMainLooper())

    private val btPrinterPath = "nf/bt_printer"
    private val sppUuid: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
    /**
     * Reused only while still connected and connectedAddress matches the chosen device; cleared
     * together with connectedAddress after any failure.
     */
    private var btSocket: BluetoothSocket? = null
    private var connectedAddress: String? = null
    val executor: ExecutorService = Executors.newSingleThreadExecutor()

    override fun configureFlutterEngine(messenger: BinaryMessenger) {
        MethodChannel(messenger, usbPrinterPath).setMethodCallHandler(PrintMethodHandler(this, PrintMethodHandler.MODE_USB))
        MethodChannel(messenger, btPrinterPath).setMethodCallHandler(PrintMethodHandler(this, 1))
        MethodChannel(messenger, "sqlite3_flutter_libs").setMethodCallHandler(DeferredComponentHandler(4))
        val manager = PeripheralManager(this, messenger)
        BasicMessageChannel(messenger, "ble.gatt.requestConnectionPriority", SharedStateHolder.getCodec())
            .setMessageHandler(BleMethodHandler(BleMethodHandler.REQUEST_CONNECTION_PRIORITY, manager))
        BasicMessageChannel(messenger, "ble.gatt.setLogLevel", SharedStateHolder.getCodec())
            .setMessageHandler(BleMethodHandler())
    }

    fun printViaBluetooth(printerAddress: String?, printerName: String?, bytes: ByteArray): String {
        val adapter = (getSystemService(BLUETOOTH_SERVICE) as BluetoothManager).adapter
        // A missing or disabled adapter is reported the same way as a missing pairing.
        val paired = if (adapter != null && adapter.isEnabled) adapter.bondedDevices else null
        if (paired == null) return "not_paired"
        val candidates = paired.filter { d ->
            val t = d.type
            t == BluetoothDevice.DEVICE_TYPE_CLASSIC ||
                    t == BluetoothDevice.DEVICE_TYPE_DUAL ||
                    t == BluetoothDevice.DEVICE_TYPE_UNKNOWN
        }
        // An address match wins over a name match; names are trimmed and compared ignoring case,
        // and a blank name never matches.
        val device = candidates.find { printerAddress != null && it.address.equals(printerAddress, ignoreCase = true) }
            ?: candidates.find { printerName != null && !printerName.isBlank() && it.name?.trim().equals(printerName.trim(), ignoreCase = true) }
            ?: return "not_paired"

        // Bytes already written; kept across attempts so a partial send is not retried.
        var off = 0
        for (attempt in 0..1) {
            try {
                val sock = btSocket
                if (sock == null || !sock.isConnected || connectedAddress != device.address) {
                    try { btSocket?.close() } catch (_: Exception) {}
                    btSocket = null
                    connectedAddress = null
                    val btAdapter = (getSystemService(BLUETOOTH_SERVICE) as BluetoothManager).adapter
                    if (btAdapter != null) {
                        try {
                            // An ongoing scan slows RFCOMM connections, so discovery is cancelled
                            // first; errors here are ignored.
                            btAdapter.cancelDiscovery()
                        } catch (_: Exception) {}
                    }
                    // Falls back to an insecure socket only on IOException, closing the failed one;
                    // an IOException from the fallback reaches the outer catch, which closes it.
                    val socket = try {
                        device.createRfcommSocketToServiceRecord(sppUuid).also { btSocket = it; it.connect() }
                    } catch (_: IOException) {
                        try { btSocket?.close() } catch (_: Exception) {}
                        device.createInsecureRfcommSocketToServiceRecord(sppUuid).also { btSocket = it; it.connect() }
                    }
                    btSocket = socket
                    connectedAddress = device.address
                }
                val out = btSocket!!.outputStream
                // Write in chunks of 4096 bytes.
                while (off < bytes.size) {
                    // For 10000 bytes this writes 4096, 4096 and 1808.
                    val len = minOf(4096, bytes.size - off)
                    out.write(bytes, off, len)
                    off += len
                }
                out.flush()
                return "sent"
            } catch (e: IOException) {
                // Any IOException, from connecting or writing, discards the socket so the next
                // attempt or call reconnects.
                try { btSocket?.close() } catch (_: Exception) {}
                btSocket = null
                connectedAddress = null
                if (off > 0) return "error:انقطع الاتصال بطابعة البلوتوث أثناء الطباعة. أعد الطباعة."
                // The second failure with nothing written ends the loop here.
                if (attempt == 1) return "spp_unavailable"
            }
        }
        return "error:تعذر الطباعة على طابعة البلوتوث."
    }

    companion object {
        /**
         * Returns null when every byte was accepted, otherwise a message string.
         */
        fun printViaUsb(manager: UsbManager, device: UsbDevice, bytes: ByteArray): String? {
            // Pick a bulk OUT endpoint, preferring one on a printer-class interface.
            var printerChannel: UsbChannel? = null
            for (i in 0 until device.interfaceCount) {
                val ui = device.getInterface(i)
                for (j in 0 until ui.endpointCount) {
                    val endpoint = ui.getEndpoint(j)
                    // The first bulk OUT endpoint found is kept unless a later one sits on a
                    // printer-class interface, so the last printer-class match wins.
                    if (endpoint.type == UsbConstants.USB_ENDPOINT_XFER_BULK &&
                        endpoint.direction == UsbConstants.USB_DIR_OUT &&
                        (printerChannel == null || ui.interfaceClass == UsbConstants.USB_CLASS_PRINTER)
                    ) {
                        printerChannel = UsbChannel(ui, endpoint)
                    }
                }
            }
            if (printerChannel == null) return "لم يُعثر على قناة طباعة في هذا الجهاز (ليس طابعة USB مدعومة)."
            val usbInterface = printerChannel.first
            val endpointOut = printerChannel.second
            val conn = manager.openDevice(device) ?: return "تعذر فتح اتصال USB بالطابعة."
            return try {
                // Passing true forces the claim, detaching any kernel driver bound to the
                // interface.
                if (!conn.claimInterface(usbInterface, true)) {
                    "الطابعة مشغولة بتطبيق آخر (مثل RawBT). أغلقه ثم أعد الطباعة."
                } else {
                    val chunkSize = 16384
                    var off = 0
                    var error: String? = null
                    while (off < bytes.size) {
                        val len = minOf(chunkSize, bytes.size - off)
                        // bulkTransfer may accept fewer bytes than asked, so off advances by its
                        // result; with full transfers 40000 bytes go as 16384, 16384 and 7232. A
                        // zero or negative result stops the loop with an error.
                        val sent = conn.bulkTransfer(endpointOut, bytes, off, len, 10000)
                        if (sent <= 0) {
                            error = "انقطع الإرسال إلى الطابعة (تحقق من الورق والكابل)."
                            break
                        }
                        off += sent
                    }
                    error
                }
            } catch (e: Exception) {
                "خطأ في طابعة USB: ${e.message ?: e::class.java.simpleName}"
            } finally {
                // Runs on every path after the device opens, including exceptions.
                try { conn.releaseInterface(usbInterface) } catch (_: Exception) {}
                conn.close()
            }
        }
    }
}
