/*
 * The characteristics of one GATT service.
 */
package ble.gatt.handler;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.List;

/**
 * The constructor keeps the list it is given, not a copy, so the caller's later changes to it show
 * here.
 */
public final class ServiceCharacteristics {
  public final List<BluetoothGattCharacteristic> characteristics;

  public ServiceCharacteristics(List<BluetoothGattCharacteristic> characteristics) {
    this.characteristics = characteristics;
  }
}
