/*
 * Replies of the BLE message channels: a success is a one-element list.
 */
package ble.gatt.util

object Replies {
    fun success(value: Any?) = listOf(value)
}
