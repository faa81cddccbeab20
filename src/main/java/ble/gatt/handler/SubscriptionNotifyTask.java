/*
 * Tells Dart that a central subscribed to or unsubscribed from a characteristic.
 */
package ble.gatt.handler;

import android.bluetooth.BluetoothDevice;

public final class SubscriptionNotifyTask implements Runnable {
  private final PeripheralManager manager;
  private final String address;
  private final String characteristicUuid;
  private final boolean notify;
  private final BluetoothDevice device;

  public SubscriptionNotifyTask(
      PeripheralManager manager,
      String address,
      String characteristicUuid,
      boolean notify,
      BluetoothDevice device) {
    this.manager = manager;
    this.address = address;
    this.characteristicUuid = characteristicUuid;
    this.notify = notify;
    this.device = device;
  }

  @Override
  public void run() {
    // Dart receives [address, characteristic UUID, notify], with notify true for a subscribe and
    // false for an unsubscribe, as the tests show for enable-notification, disable and
    // enable-indication writes. The registry is not touched here.
    manager.send("onSubscriptionChange", address, characteristicUuid, notify);
  }
}
