/*
 * Tests the nf/usb_printer channel from Dart's side under Robolectric. Each test attaches a fake
 * USB device with chosen interfaces and endpoints, sends a print call, and checks the reply and
 * the bytes the device received. A success reply is ["sent"], and an error reply is [code,
 * message, details], which are StandardMethodCodec's envelopes.
 */
package com.solmelin.pos.pos_tablet_restaurant

import android.content.Intent
import android.hardware.usb.UsbConstants.USB_CLASS_PRINTER
import android.hardware.usb.UsbConstants.USB_CLASS_VENDOR_SPEC
import android.hardware.usb.UsbManager
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UsbPrintTest {
    private val dart = Dart()
    /**
     * The 40000 bytes cycle through 0..250. Since 251 does not divide 16384, a lost or reordered
     * chunk changes the compared array.
     */
    private val bytes = ByteArray(40000) { (it % 251).toByte() }

    private fun print(args: Map<String, Any?>) = dart.call("nf/usb_printer", "print", args)

    /**
     * Finds the receivers for the permission action: one while a request waits, and none once the
     * answer has been handled.
     */
    private fun permissionReceivers() =
        shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(Intent(dart.activity.usbPermissionAction))

    @Test
    fun grantedPrintSendsEveryByteToThePrinterInterface() {
        // Interface 1 has IN endpoint 0x82 (high bit set) and OUT endpoint 0x02 at index 1, which
        // every transfer must use.
        val printer = usbInterface(1, USB_CLASS_PRINTER, bulkEndpoint(0x82), bulkEndpoint(0x02))
        dart.attachUsb(true, usbInterface(0, USB_CLASS_VENDOR_SPEC, bulkEndpoint(0x01)), printer)

        // The vendorId given as the string "1208" is still accepted, while 12.5 in
        // badCallsGetErrorReplies gives an args error.
        val reply = print(mapOf("vendorId" to "1208", "productId" to 514, "bytes" to bytes))

        assertEquals(listOf("sent"), reply.await())
        assertArrayEquals(bytes, dart.usbReceived())
        // 40000 = 16384 + 16384 + 7232, so this data goes out as two 16384-byte chunks and a
        // remainder.
        assertEquals(listOf(16384, 16384, 7232), UsbTransfers.sent.map { it.second.size })
        assertTrue(UsbTransfers.sent.all { it.first === printer.getEndpoint(1) })
    }

    @Test
    fun missingPermissionIsAskedAndTheAnswerPrintsOrRefuses() {
        val device = dart.attachUsb(false, usbInterface(0, USB_CLASS_PRINTER, bulkEndpoint(0x01)))
        val answer = Intent(dart.activity.usbPermissionAction).setPackage(dart.activity.packageName)

        val granted = print(mapOf("vendorId" to 1208, "productId" to 514, "bytes" to bytes))
        assertEquals(1, permissionReceivers().size)
        // Permission is granted in the shadow before the broadcast, so the print that follows the
        // answer can open the device.
        shadowOf(dart.usb).addOrUpdateUsbDevice(device, true)
        dart.activity.sendBroadcast(Intent(answer).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true))
        assertEquals(listOf("sent"), granted.await())
        assertArrayEquals(bytes, dart.usbReceived())
        assertTrue(permissionReceivers().isEmpty())

        // Revoking permission forces a second request, which is answered with a refusal below.
        shadowOf(dart.usb).addOrUpdateUsbDevice(device, false)
        val refused = print(mapOf("vendorId" to 1208, "productId" to 514, "bytes" to bytes))
        assertEquals(1, permissionReceivers().size)
        dart.activity.sendBroadcast(Intent(answer).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false))
        assertEquals(listOf("print", "لم يُمنح إذن الوصول إلى طابعة USB.", null), refused.await())
        assertTrue(permissionReceivers().isEmpty())
    }

    @Test
    fun badCallsGetErrorReplies() {
        // The only endpoint, 0x81, is IN, so the matching device later fails with the
        // no-print-channel error.
        dart.attachUsb(true, usbInterface(0, USB_CLASS_PRINTER, bulkEndpoint(0x81)))

        // A missing vendorId, a fractional vendorId and missing bytes each reply with error code
        // args.
        assertEquals("args", (print(mapOf("productId" to 514, "bytes" to bytes)).await() as List<*>)[0])
        assertEquals("args", (print(mapOf("vendorId" to 12.5, "productId" to 514, "bytes" to bytes)).await() as List<*>)[0])
        assertEquals("args", (print(mapOf("vendorId" to 1208, "productId" to 514)).await() as List<*>)[0])
        assertEquals(
            listOf("print", "الطابعة غير موصولة بالجهاز. تأكد من كابل USB ثم أعد البحث عن الطابعة.", null),
            print(mapOf("vendorId" to 1208, "productId" to 515, "bytes" to bytes)).await())
        assertEquals(
            listOf("print", "لم يُعثر على قناة طباعة في هذا الجهاز (ليس طابعة USB مدعومة).", null),
            print(mapOf("vendorId" to 1208, "productId" to 514, "bytes" to bytes)).await())
        // An unknown method goes to notImplemented, whose reply is null.
        assertNull(dart.call("nf/usb_printer", "scan", null).await())
    }
}
