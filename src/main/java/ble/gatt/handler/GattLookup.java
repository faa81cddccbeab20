/*
 * The GATT client connection opened on each connected central, by device address.
 */
package ble.gatt.handler;

import android.bluetooth.BluetoothGatt;

import java.util.HashMap;

public final class GattLookup {
  /**
   * Shared between threads: the shown reads and writes lock the map itself, as gattFor and
   * ConnectionStateTask do, and any new access has to lock it too.
   */
  public static final HashMap<String, BluetoothGatt> gatts = new HashMap<>();

  private GattLookup() {}

  public static BluetoothGatt gattFor(String id) {
    BluetoothGatt gatt;
    synchronized (gatts) {
      gatt = gatts.get(id);
    }
    // The lookup is locked but the throw is not; an unknown id reaches Dart as [FAILED, this
    // message, the id].
    if (gatt == null) throw exception(ErrorCode.FAILED, "No GATT connection for device", id);
    return gatt;
  }

  public static PeripheralException exception(ErrorCode code, String message, String details) {
    return new PeripheralException(code.name(), message, details);
  }
}
