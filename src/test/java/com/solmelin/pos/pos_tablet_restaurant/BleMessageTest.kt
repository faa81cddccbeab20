/*
 * Robolectric tests of the ble.gatt message channels, sent through Dart.message and answered at
 * once. Connecting a central through the server callback and idling the main looper opens one
 * client GATT on it, which requestConnectionPriority then reaches, and a success reply is the
 * one-element list [null]. A failure reply is [code, message, details]. It comes from GattLookup
 * when no connection exists for the address, and from a false return of the GATT call otherwise.
 */
package com.solmelin.pos.pos_tablet_restaurant

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothProfile
import android.os.Looper
import ble.gatt.handler.BleLogger
import ble.gatt.handler.ConnectionPriority
import ble.gatt.handler.LogLevel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothDevice

@RunWith(RobolectricTestRunner::class)
class BleMessageTest {
    private val dart = Dart()
    private val central = ShadowBluetoothDevice.newInstance("AA:BB:CC:DD:EE:01")

    /** A central connects to the GATT server; the GATT connection opened on it. */
    private fun connectCentral(): BluetoothGatt {
        // Idling is needed because the client GATT is opened by work posted to the main looper;
        // single() then fails if zero or two connections were opened.
        dart.gattCallback.onConnectionStateChange(central, 0, BluetoothProfile.STATE_CONNECTED)
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(central).bluetoothGatts.single()
    }

    @Test
    fun connectionPriorityReachesTheCentralsGatt() {
        val gatt = connectCentral()
        for ((priority, constant) in listOf(
            ConnectionPriority.HIGH to BluetoothGatt.CONNECTION_PRIORITY_HIGH,
            ConnectionPriority.LOW_POWER to BluetoothGatt.CONNECTION_PRIORITY_LOW_POWER,
            ConnectionPriority.BALANCED to BluetoothGatt.CONNECTION_PRIORITY_BALANCED,
        )) {
            assertEquals(listOf(null), dart.message("ble.gatt.requestConnectionPriority", central.address, priority))
            assertEquals(constant, shadowOf(gatt).connectionPriority)
        }
    }

    @Test
    fun logLevelIsSet() {
        assertEquals(listOf(null), dart.message("ble.gatt.setLogLevel", LogLevel.VERBOSE))
        assertEquals(LogLevel.VERBOSE, BleLogger.level)
    }

    @Test
    fun connectionPriorityErrorsReplyCodeMessageAndDetails() {
        assertEquals(
            listOf("FAILED", "No GATT connection for device", "AA:BB:CC:DD:EE:99"),
            dart.message("ble.gatt.requestConnectionPriority", "AA:BB:CC:DD:EE:99", ConnectionPriority.HIGH))

        // Making the shadow's call return false turns the reply into an error whose details are
        // null.
        shadowOf(connectCentral()).setRequestConnectionPriorityResult(false)
        assertEquals(
            listOf("FAILED", "requestConnectionPriority returned false", null),
            dart.message("ble.gatt.requestConnectionPriority", central.address, ConnectionPriority.HIGH))
    }
}
