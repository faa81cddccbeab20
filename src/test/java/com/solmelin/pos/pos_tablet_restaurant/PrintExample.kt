/*
 * The README's start: launches MainActivity under Robolectric as Android would, then plays Dart's
 * part on its messenger: one Bluetooth print, one USB print and one setLogLevel.
 */
package com.solmelin.pos.pos_tablet_restaurant

import android.hardware.usb.UsbConstants
import ble.gatt.handler.LogLevel
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class PrintExample {
    /**
     * Every character is below 0x80, so toByteArray's UTF-8 gives one byte each and receipt.size
     * equals the string's length.
     */
    private val receipt = "\u001B@Table 4\n1 x Falafel\n2 x Tea\n\u001DV\u0000".toByteArray()

    /**
     * Formats each byte as two upper-case hex digits joined by spaces, so "Ta" becomes "54 61".
     */
    private fun show(bytes: ByteArray) = bytes.joinToString(" ") { "%02X".format(it) }

    @Test
    fun run() {
        val dart = Dart()

        val printer = dart.bondedPrinter("00:11:22:33:AA:BB", "Kitchen Printer")
        // This is the standard Serial Port Profile UUID. The socket is made here so that its
        // shadow's sink can be read below.
        val socket = printer.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))
        val bt = dart.call("nf/bt_printer", "print", mapOf("address" to printer.address, "name" to "Kitchen Printer", "bytes" to receipt))
        // readNBytes returns once receipt.size bytes have arrived or the stream ends, so the reply
        // below is read only after that.
        val btBytes = shadowOf(socket).outputStreamSink.readNBytes(receipt.size)
        println("nf/bt_printer print reply: ${bt.await()}")
        println("bytes at the Bluetooth printer: ${show(btBytes)}")

        // true attaches the device already permitted, so print runs without a permission request,
        // as UsbPrintTest's permission test shows.
        dart.attachUsb(true, usbInterface(0, UsbConstants.USB_CLASS_PRINTER, bulkEndpoint(0x01)))
        val usb = dart.call("nf/usb_printer", "print", mapOf("vendorId" to 1208, "productId" to 514, "bytes" to receipt))
        println("nf/usb_printer print reply: ${usb.await()}")
        println("bytes at the USB printer: ${show(dart.usbReceived())}")

        println("ble.gatt.setLogLevel reply: ${dart.message("ble.gatt.setLogLevel", LogLevel.DEBUG)}")
    }
}
