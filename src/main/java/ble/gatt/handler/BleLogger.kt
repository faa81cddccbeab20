/*
 * Holds the BLE log level that Dart set.
 */
package ble.gatt.handler

object BleLogger {
    var level: LogLevel = LogLevel.INFO
}
