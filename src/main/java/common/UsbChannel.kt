/*
 * A printer channel on a USB device: its interface and its bulk OUT endpoint.
 */
package common

import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface

typealias UsbChannel = Pair<UsbInterface, UsbEndpoint>
