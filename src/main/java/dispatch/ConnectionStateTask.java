/*
 * Opens a GATT client connection on a central that connected to the server and files it in
 * GattLookup, where the connection-priority request finds it.
 */
package dispatch;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;

import ble.gatt.handler.GattLookup;
import ble.gatt.handler.PeripheralManager;

public final class ConnectionStateTask implements Runnable {
  public final int variant;
  private final PeripheralManager manager;
  private final BluetoothDevice device;

  public ConnectionStateTask(int variant, PeripheralManager manager, BluetoothDevice device) {
    this.variant = variant;
    this.manager = manager;
    this.device = device;
  }

  @Override
  public void run() {
    BluetoothGatt gatt = device.connectGatt(manager.context, false, new BluetoothGattCallback() {});
    synchronized (GattLookup.gatts) {
      GattLookup.gatts.put(device.getAddress(), gatt);
    }
  }
}
