/*
 * Log levels of the BLE code.
 */
package ble.gatt.handler

enum class LogLevel { NONE, ERROR, WARNING, INFO, DEBUG, VERBOSE }
