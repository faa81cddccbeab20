/*
 * Robolectric tests of two engine channels, the shared BLE codec and the content equality of value
 * types. A deferred-component install gets no reply even after idling, while loadLibrary on
 * sqlite3_flutter_libs replies [null]. SharedStateHolder.getCodec returns one instance on every
 * call and round-trips a list holding a ConnectionPriority. ManufacturerDataFilter and
 * PeripheralAndroidOptions equal each other field by field, with arrays compared and hashed by
 * content.
 */
package com.solmelin.pos.pos_tablet_restaurant

import android.os.Looper
import ble.gatt.handler.ConnectionPriority
import ble.gatt.handler.ManufacturerDataFilter
import ble.gatt.handler.PeripheralAndroidOptions
import ble.gatt.handler.SharedStateHolder
import io.flutter.plugin.common.MessageCodec
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EngineChannelsTest {
    @Test
    fun engineChannelsAndTheBleCodec() {
        val dart = Dart()
        val deferred = dart.call("flutter/deferredcomponent", "installDeferredComponent", mapOf("loadingUnitId" to 2))
        shadowOf(Looper.getMainLooper()).idle()
        // done stays false because no reply came on the main thread; await is not called, since it
        // would fail after ten seconds.
        assertFalse(deferred.done)

        assertEquals(listOf(null), dart.call("sqlite3_flutter_libs", "loadLibrary", null).await())

        @Suppress("UNCHECKED_CAST")
        val codec = SharedStateHolder.getCodec() as MessageCodec<Any?>
        assertSame(codec, SharedStateHolder.getCodec())
        val message = listOf("AA:BB:CC:DD:EE:01", ConnectionPriority.LOW_POWER)
        assertEquals(message, codec.decodeMessage(codec.encodeMessage(message)))
    }

    @Test
    fun valueTypesAreEqualByContent() {
        val filter = ManufacturerDataFilter(76, byteArrayOf(1, 2), byteArrayOf(-1, -1))
        val same = ManufacturerDataFilter(76, byteArrayOf(1, 2), byteArrayOf(-1, -1))
        assertEquals(filter, same)
        assertEquals(filter.hashCode(), same.hashCode())
        // One differing byte in the data array is enough to break equality.
        assertNotEquals(filter, ManufacturerDataFilter(76, byteArrayOf(1, 3), byteArrayOf(-1, -1)))
        assertNotEquals(filter, "ManufacturerDataFilter")
        assertFalse(filter.equals(null))

        assertEquals(PeripheralAndroidOptions(null), PeripheralAndroidOptions(null))
        assertEquals(PeripheralAndroidOptions(null).hashCode(), PeripheralAndroidOptions(null).hashCode())
        // A null option differs from false, so null is not read as a default.
        assertNotEquals(PeripheralAndroidOptions(null), PeripheralAndroidOptions(false))
        assertNotEquals(PeripheralAndroidOptions(true), true)
    }
}
