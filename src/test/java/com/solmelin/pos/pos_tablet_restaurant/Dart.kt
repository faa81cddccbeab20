/*
 * Dart's side of the platform channels, played through the messenger of a MainActivity that
 * Robolectric started as Android would, and the hardware that the tests and the example print on.
 */
package com.solmelin.pos.pos_tablet_restaurant

import android.Manifest
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattServer
import android.bluetooth.BluetoothGattServerCallback
import android.bluetooth.BluetoothManager
import android.content.Context
import android.hardware.usb.IUsbSerialReader
import android.hardware.usb.UsbConfiguration
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import android.os.Looper
import android.os.Parcelable
import ble.gatt.handler.PeripheralGattCallback
import ble.gatt.handler.SharedStateHolder
import io.flutter.plugin.common.MessageCodec
import io.flutter.plugin.common.StandardMessageCodec
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowBluetoothManager
import org.robolectric.shadows.ShadowUsbDeviceConnection

class Dart {
    init {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        UsbTransfers.sent.clear()
    }

    val activity: MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    val usb: UsbManager = activity.getSystemService(UsbManager::class.java)!!
    val bluetooth = activity.getSystemService(BluetoothManager::class.java)!!.adapter
    val gattCallback get() = shadowOf(GattServers.opened).gattServerCallback as PeripheralGattCallback

    @Suppress("UNCHECKED_CAST")
    private val bleCodec = SharedStateHolder.getCodec() as MessageCodec<Any?>

    /** A method call; its reply, decoded, arrives in the returned Reply, if on the main thread. */
    fun call(channel: String, method: String, args: Any?) = Reply().also { reply ->
        activity.messenger.send(channel, StandardMessageCodec.INSTANCE.encodeMessage(listOf(method, args))) {
            reply.value = StandardMessageCodec.INSTANCE.decodeMessage(it)
            reply.done = Looper.myLooper() == Looper.getMainLooper()
        }
    }

    /** A message on a BLE channel, answered at once. */
    fun message(channel: String, vararg args: Any?): Any? {
        var answer: Any? = null
        activity.messenger.send(channel, bleCodec.encodeMessage(listOf(*args))) { answer = bleCodec.decodeMessage(it) }
        return answer
    }

    /** Collects what the app sends to Dart on ble.gatt.<event>. */
    fun events(event: String) = mutableListOf<List<*>>().also { list ->
        activity.messenger.setMessageHandler("ble.gatt.$event") { message, _ -> list.add(bleCodec.decodeMessage(message) as List<*>) }
    }

    /** A paired printer that the adapter (switched on) lists as bonded. */
    fun bondedPrinter(address: String, name: String, type: Int = BluetoothDevice.DEVICE_TYPE_CLASSIC): BluetoothDevice {
        shadowOf(bluetooth).setEnabled(true)
        return ShadowBluetoothDevice.newInstance(address).also {
            shadowOf(it).setName(name)
            shadowOf(it).setType(type)
            shadowOf(bluetooth).setBondedDevices(bluetooth.bondedDevices + it)
        }
    }

    /** Attaches a USB device with vendor 1208 and product 514. */
    fun attachUsb(hasPermission: Boolean, vararg interfaces: UsbInterface): UsbDevice {
        val config = UsbConfiguration(1, "config", 0, 50).apply { setInterfaces(arrayOf<Parcelable>(*interfaces)) }
        val device = UsbDevice.Builder("/dev/bus/usb/001/002", 1208, 514, 0, 0, 0, "maker", "printer", "1.0",
            arrayOf(config), "serial", false, false, false, false, false).build(object : IUsbSerialReader.Default() {})
        shadowOf(usb).addOrUpdateUsbDevice(device, hasPermission)
        return device
    }

    /** The bytes that the USB printer received, in order. */
    fun usbReceived() = UsbTransfers.sent.fold(ByteArray(0)) { all, (_, chunk) -> all + chunk }

    class Reply {
        @Volatile var done = false
        @Volatile var value: Any? = null

        /** Runs the main looper until the reply came. */
        fun await(): Any? {
            val deadline = System.currentTimeMillis() + 10_000
            while (!done) {
                check(System.currentTimeMillis() < deadline) { "no reply" }
                Thread.sleep(5)
                shadowOf(Looper.getMainLooper()).idle()
            }
            return value
        }
    }
}

fun usbInterface(id: Int, interfaceClass: Int, vararg endpoints: UsbEndpoint) =
    UsbInterface(id, 0, "interface $id", interfaceClass, 0, 0).apply { setEndpoints(arrayOf<Parcelable>(*endpoints)) }

/** A bulk endpoint; its direction is the top bit of the address. */
fun bulkEndpoint(address: Int) = UsbEndpoint(address, 2, 512, 0)

/** Keeps the GATT server that the app opens. */
@Implements(BluetoothManager::class)
class GattServers : ShadowBluetoothManager() {
    @Implementation
    override fun openGattServer(context: Context, callback: BluetoothGattServerCallback, transport: Int): BluetoothGattServer =
        super.openGattServer(context, callback, transport).also { opened = it }

    companion object {
        lateinit var opened: BluetoothGattServer
    }
}

/** Keeps what each USB bulk transfer sends, and to which endpoint, in place of a printer. */
@Implements(UsbDeviceConnection::class)
class UsbTransfers : ShadowUsbDeviceConnection() {
    @Implementation
    override fun bulkTransfer(endpoint: UsbEndpoint, buffer: ByteArray, offset: Int, length: Int, timeout: Int): Int {
        sent.add(endpoint to buffer.copyOfRange(offset, offset + length))
        return length
    }

    companion object {
        val sent = mutableListOf<Pair<UsbEndpoint, ByteArray>>()
    }
}
