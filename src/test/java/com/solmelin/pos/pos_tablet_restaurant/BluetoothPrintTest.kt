/*
 * Robolectric tests of the print method on nf/bt_printer, whose reply list carries an outcome
 * string. A bonded classic printer is found by address in another letter case, or by name trimmed
 * and in another case. It gets all the bytes on the socket the test holds and stays connected
 * between prints. Unknown devices, a blank name, an LE-only device and a switched-off adapter each
 * reply not_paired. A stream closed mid-print replies an error string and disconnects the socket,
 * and missing bytes reply an args error.
 */
package com.solmelin.pos.pos_tablet_restaurant

import android.bluetooth.BluetoothDevice
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class BluetoothPrintTest {
    private val dart = Dart()
    private val printer = dart.bondedPrinter("00:11:22:33:AA:BB", "Kitchen Printer")
    private val socket = printer.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))
    /**
     * 10000 bytes of i % 251, so the data is longer than the 4096 bytes the interrupted print lets
     * through; byte 300, for example, is 49.
     */
    private val bytes = ByteArray(10000) { (it % 251).toByte() }

    private fun print(address: String?, name: String?, bytes: ByteArray? = this.bytes) =
        dart.call("nf/bt_printer", "print", mapOf("address" to address, "name" to name, "bytes" to bytes))

    @Test
    fun printReachesThePairedPrinterAndReusesItsSocket() {
        val byAddress = print("00:11:22:33:aa:bb", null)
        assertArrayEquals(bytes, shadowOf(socket).outputStreamSink.readNBytes(bytes.size))
        assertEquals(listOf("sent"), byAddress.await())

        val byName = print(null, "  KITCHEN printer ")
        assertArrayEquals(bytes, shadowOf(socket).outputStreamSink.readNBytes(bytes.size))
        assertEquals(listOf("sent"), byName.await())
        assertTrue(socket.isConnected)
    }

    @Test
    fun unpairedInterruptedAndBadCallsGetTheirReplies() {
        assertEquals(listOf("not_paired"), print("00:00:00:00:00:01", "Bar").await())
        assertEquals(listOf("not_paired"), print(null, " ").await())
        dart.bondedPrinter("00:11:22:33:44:55", "Tag", BluetoothDevice.DEVICE_TYPE_LE)
        assertEquals(listOf("not_paired"), print("00:11:22:33:44:55", null).await())
        shadowOf(dart.bluetooth).setEnabled(false)
        assertEquals(listOf("not_paired"), print(printer.address, null).await())
        shadowOf(dart.bluetooth).setEnabled(true)

        val interrupted = print(printer.address, null)
        // Reading part of the data and then closing the sink makes the app's write fail before it
        // finishes.
        shadowOf(socket).outputStreamSink.readNBytes(4096)
        shadowOf(socket).outputStreamSink.close()
        assertEquals(listOf("error:انقطع الاتصال بطابعة البلوتوث أثناء الطباعة. أعد الطباعة."), interrupted.await())
        assertFalse(socket.isConnected)

        assertEquals("args", (print(printer.address, null, null).await() as List<*>)[0])
        assertNull(dart.call("nf/bt_printer", "status", null).await())
    }
}
