/*
 * Answers a read request with the stored value of a characteristic (kind 1) or a descriptor
 * (kind 0) from the requested offset.
 */
package ble.gatt.handler;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import java.util.Arrays;

/**
 * The attribute must match kind: kind 1 casts it to BluetoothGattCharacteristic and every other
 * kind casts it to BluetoothGattDescriptor, so a mismatch throws ClassCastException in run.
 */
public final class CharacteristicReadTask implements Runnable {
  private final PeripheralManager manager;
  private final BluetoothDevice device;
  private final Object attribute;
  private final int offset;
  private final int requestId;
  public final int kind;

  public CharacteristicReadTask(
      PeripheralManager manager,
      BluetoothDevice device,
      Object attribute,
      int offset,
      int requestId,
      int kind) {
    this.manager = manager;
    this.device = device;
    this.attribute = attribute;
    this.offset = offset;
    this.requestId = requestId;
    this.kind = kind;
  }

  @Override
  public void run() {
    byte[] value =
        kind == 1
            ? ((BluetoothGattCharacteristic) attribute).getValue()
            : ((BluetoothGattDescriptor) attribute).getValue();
    // A value never set counts as empty, so only offset 0 then succeeds, with an empty payload.
    if (value == null) value = new byte[0];
    // An offset equal to the length is allowed and answers an empty array; only a larger one
    // fails. With {1, 2, 3, 4}, offset 1 answers {2, 3, 4} and offset 5 answers
    // GATT_INVALID_OFFSET with no value.
    if (offset > value.length) {
      manager.gattServer.sendResponse(
          device, requestId, BluetoothGatt.GATT_INVALID_OFFSET, offset, null);
    } else {
      manager.gattServer.sendResponse(
          device,
          requestId,
          BluetoothGatt.GATT_SUCCESS,
          offset,
          Arrays.copyOfRange(value, offset, value.length));
    }
  }
}
