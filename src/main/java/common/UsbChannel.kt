/*
 * A printer channel on a USB device: its interface and its bulk OUT endpoint.
 */
package common

typealias UsbChannel = Pair<Any, Any>
