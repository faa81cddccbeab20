/*
 * Robolectric tests that call PeripheralGattCallback directly and check what the shadow GATT
 * server answered and what Dart received on ble.gatt.<event> channels. Responses and most events
 * appear only after the main looper is idled, while connectedDevices and SubscriptionRegistry
 * change inside the callback call itself. Reads answer stored bytes from an offset, and writes are
 * stored, forwarded and answered on request. cccd writes toggle subscriptions, connects open a
 * client GATT, MTU changes keep the latest value, and service additions report failure by status.
 */
package com.solmelin.pos.pos_tablet_restaurant

import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothProfile
import android.os.Looper
import ble.gatt.handler.GattLookup
import ble.gatt.handler.SubscriptionRegistry
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothDevice
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class GattServerTest {
    private val dart = Dart()
    private val callback = dart.gattCallback
    private val central = ShadowBluetoothDevice.newInstance("AA:BB:CC:DD:EE:02")
    private val characteristic = BluetoothGattCharacteristic(UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb"), 0, 0)
    private val cccd = BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), 0)
    /**
     * A getter, so it follows whatever gattServer currently is; the null-server case below keeps
     * its own reference instead.
     */
    private val responses get() = shadowOf(callback.manager.gattServer).responses

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun readsAnswerTheStoredValueFromTheOffset() {
        characteristic.value = byteArrayOf(1, 2, 3, 4)
        cccd.value = byteArrayOf(9, 8)
        callback.onCharacteristicReadRequest(central, 1, 1, characteristic)
        callback.onDescriptorReadRequest(central, 2, 0, cccd)
        callback.onCharacteristicReadRequest(central, 3, 5, characteristic)
        idle()
        // Offset 1 on {1, 2, 3, 4} gives {2, 3, 4}, the descriptor at offset 0 gives {9, 8}, and
        // offset 5, past the four bytes, records a null value.
        assertArrayEquals(byteArrayOf(2, 3, 4), responses[0])
        assertArrayEquals(byteArrayOf(9, 8), responses[1])
        assertNull(responses[2])

        val server = callback.manager.gattServer
        // With gattServer null, the read produces no response and the idle below does not throw;
        // the old server still holds three.
        callback.manager.gattServer = null
        callback.onCharacteristicReadRequest(central, 4, 0, characteristic)
        idle()
        assertEquals(3, shadowOf(server).responses.size)
    }

    @Test
    fun writeIsStoredSentToDartAndAnsweredWhenWanted() {
        val writes = dart.events("onWriteRequest")
        // The arguments after the characteristic are preparedWrite, responseNeeded, offset and
        // value; only this first write wants a response.
        callback.onCharacteristicWriteRequest(central, 1, characteristic, false, true, 0, byteArrayOf(7, 7))
        callback.onCharacteristicWriteRequest(central, 2, characteristic, false, false, 0, byteArrayOf(5))
        idle()
        // The later write replaces the earlier value.
        assertArrayEquals(byteArrayOf(5), characteristic.value)
        assertEquals(listOf(central.address, characteristic.uuid.toString(), 0), writes[0].take(3))
        assertArrayEquals(byteArrayOf(7, 7), writes[0][3] as ByteArray)
        assertEquals(2, writes.size)
        assertEquals(1, responses.size)
    }

    @Test
    fun cccdWritesSubscribeAndUnsubscribe() {
        // Adding the descriptor links cccd back to this characteristic, whose UUID is what the
        // registry stores.
        characteristic.addDescriptor(cccd)
        val changes = dart.events("onSubscriptionChange")
        val uuid = characteristic.uuid.toString()
        val subscribed = { (SubscriptionRegistry.subscriptions[central.address] as Set<*>).contains(uuid) }

        callback.onDescriptorWriteRequest(central, 1, cccd, false, true, 0, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
        // Checked before idling: the registry changes during the callback, while the Dart events
        // below need the looper to run.
        assertTrue(subscribed())
        callback.onDescriptorWriteRequest(central, 2, cccd, false, false, 0, BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE)
        assertFalse(subscribed())
        callback.onDescriptorWriteRequest(central, 3, cccd, false, true, 0, BluetoothGattDescriptor.ENABLE_INDICATION_VALUE)
        assertTrue(subscribed())
        idle()
        assertEquals(listOf(true, false, true).map { listOf(central.address, uuid, it) }, changes)
        // Only requests 1 and 3 wanted a response.
        assertEquals(2, responses.size)
    }

    @Test
    fun connectAndDisconnectAreTrackedAndSent() {
        val states = dart.events("onConnectionStateChange")
        callback.onConnectionStateChange(central, 0, BluetoothProfile.STATE_CONNECTED)
        assertTrue(callback.manager.connectedDevices.containsKey(central.address))
        idle()
        // The client GATT appears in GattLookup only after idling, unlike connectedDevices above.
        assertNotNull(GattLookup.gatts[central.address])

        callback.onConnectionStateChange(central, 0, BluetoothProfile.STATE_DISCONNECTED)
        assertFalse(callback.manager.connectedDevices.containsKey(central.address))
        // Both state events are here without idling after the disconnect, so they are sent during
        // the callback calls.
        assertEquals(listOf(listOf(central.address, true), listOf(central.address, false)), states)
    }

    @Test
    fun mtuChangesKeepTheLatest() {
        val mtus = dart.events("onMtuChange")
        callback.onMtuChanged(central, 185)
        callback.onMtuChanged(central, 247)
        idle()
        assertEquals(247, callback.manager.mtuSizes[central.address])
        assertEquals(listOf(listOf(central.address, 185), listOf(central.address, 247)), mtus)
    }

    @Test
    fun serviceAddedReportsFailure() {
        val added = dart.events("onServiceAdded")
        val service = BluetoothGattService(UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"), 0)
        callback.onServiceAdded(0, service)
        // Status 0 reports a null error; a nonzero status, 133 here, reports the failure message.
        callback.onServiceAdded(133, service)
        idle()
        val uuid = service.uuid.toString()
        assertEquals(listOf(listOf(uuid, null), listOf(uuid, "Adding Service failed")), added)
    }
}
