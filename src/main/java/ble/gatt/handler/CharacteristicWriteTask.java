/*
 * Stores a written characteristic value, tells Dart, and answers when the central wants a
 * response.
 */
package ble.gatt.handler;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

public final class CharacteristicWriteTask implements Runnable {
  private final PeripheralManager manager;
  private final BluetoothDevice device;
  private final BluetoothGattCharacteristic characteristic;
  private final int offset;
  private final byte[] value;
  private final boolean responseNeeded;
  private final int requestId;

  public CharacteristicWriteTask(
      PeripheralManager manager,
      BluetoothDevice device,
      BluetoothGattCharacteristic characteristic,
      int offset,
      byte[] value,
      boolean responseNeeded,
      int requestId) {
    this.manager = manager;
    this.device = device;
    this.characteristic = characteristic;
    this.offset = offset;
    this.value = value;
    this.responseNeeded = responseNeeded;
    this.requestId = requestId;
  }

  @Override
  public void run() {
    // The whole written array replaces the stored value whatever the offset. It is stored before
    // Dart hears of it, so a read task run after this one answers the new bytes.
    characteristic.setValue(value);
    // Dart receives the list [address, UUID string, offset, value] on ble.gatt.onWriteRequest, in
    // this order.
    manager.send(
        "onWriteRequest",
        device.getAddress(),
        characteristic.getUuid().toString(),
        offset,
        value);
    // The response echoes the offset and the written bytes; a write that wants no response gets
    // none, though Dart still hears of it.
    if (responseNeeded) {
      manager.gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, value);
    }
  }
}
