/*
 * Connection priorities that Dart may request for a central's GATT connection.
 */
package ble.gatt.handler

enum class ConnectionPriority { HIGH, LOW_POWER, BALANCED }
