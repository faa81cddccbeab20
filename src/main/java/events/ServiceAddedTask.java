/*
 * Tells Dart that a service was added to the GATT server, with the error when adding failed.
 */
package events;

import android.bluetooth.BluetoothGattService;

import ble.gatt.handler.PeripheralManager;

public final class ServiceAddedTask implements Runnable {
  private final PeripheralManager manager;
  private final BluetoothGattService service;
  private final String error;
  public final int variant;

  public ServiceAddedTask(
      PeripheralManager manager, BluetoothGattService service, String error, int variant) {
    this.manager = manager;
    this.service = service;
    this.error = error;
    this.variant = variant;
  }

  @Override
  public void run() {
    manager.send("onServiceAdded", service.getUuid().toString(), error);
  }
}
