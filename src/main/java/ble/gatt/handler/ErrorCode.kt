/*
 * Codes of the BLE error replies.
 */
package ble.gatt.handler

enum class ErrorCode { FAILED }
