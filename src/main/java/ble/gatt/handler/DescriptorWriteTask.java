/*
 * Answers a descriptor write that wants a response.
 */
package ble.gatt.handler;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;

/**
 * Needs manager.gattServer set when run executes, since run calls sendResponse on it directly.
 */
public final class DescriptorWriteTask implements Runnable {
  private final PeripheralManager manager;
  private final BluetoothDevice device;
  private final BluetoothGattDescriptor descriptor;
  private final int offset;
  private final byte[] value;
  private final int requestId;

  public DescriptorWriteTask(
      PeripheralManager manager,
      BluetoothDevice device,
      BluetoothGattDescriptor descriptor,
      int offset,
      byte[] value,
      int requestId) {
    this.manager = manager;
    this.device = device;
    this.descriptor = descriptor;
    this.offset = offset;
    this.value = value;
    this.requestId = requestId;
  }

  @Override
  public void run() {
    // Nothing is stored on the descriptor and Dart is not told here; the central only gets
    // GATT_SUCCESS with its own offset and bytes echoed back.
    manager.gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, value);
  }
}
