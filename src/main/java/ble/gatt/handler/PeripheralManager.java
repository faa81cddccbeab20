/*
 * Runs the GATT server of the BLE peripheral: opens it with a PeripheralGattCallback, keeps the
 * connected devices and their MTU sizes, and sends its events to Dart on ble.gatt.<event>.
 */
package ble.gatt.handler;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;

import java.util.Arrays;
import java.util.HashMap;

public final class PeripheralManager {
  public final Context context;
  public final BinaryMessenger messenger;
  /**
   * Bound to the main looper, so anything posted to it runs only when that looper runs, which is
   * why the tests idle it before checking.
   */
  public final Handler handler = new Handler(Looper.getMainLooper());
  public final HashMap<String, BluetoothDevice> connectedDevices = new HashMap<>();
  /**
   * Holds the latest MTU per device address; a later change overwrites the earlier one, so 185
   * then 247 leaves 247.
   */
  public final HashMap<String, Integer> mtuSizes = new HashMap<>();
  public BluetoothGattServer gattServer;

  public PeripheralManager(Context context, BinaryMessenger messenger) {
    this.context = context;
    this.messenger = messenger;
    BluetoothManager bluetoothManager =
        (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
    // The callback gets this manager before gattServer is assigned; gattServer holds the server
    // only once openGattServer returns.
    gattServer = bluetoothManager.openGattServer(context, new PeripheralGattCallback(this));
  }

  /**
   * Creates a new channel per call, with no reply handler. send("onMtuChange",
   * "AA:BB:CC:DD:EE:02", 247) sends the list ["AA:BB:CC:DD:EE:02", 247] on ble.gatt.onMtuChange.
   */
  public void send(String event, Object... args) {
    new BasicMessageChannel<Object>(messenger, "ble.gatt." + event, SharedStateHolder.getCodec())
        .send(Arrays.asList(args));
  }

  public static void notifyConnectionState(
      PeripheralManager manager, BluetoothDevice device, int status, int newState) {
    // Only STATE_CONNECTED sends true; every other new state sends false.
    manager.send(
        "onConnectionStateChange", device.getAddress(), newState == BluetoothProfile.STATE_CONNECTED);
  }
}
