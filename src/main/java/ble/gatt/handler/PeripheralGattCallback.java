/*
 * Relays Android GATT server callbacks to a PeripheralManager, mostly by wrapping each event in a
 * task object and posting it to the manager's handler. Read, write and MTU events are handed off
 * this way. Some state is updated directly on the callback thread before anything is posted:
 * connected devices, MTU sizes, the descriptor's stored value and the static subscription
 * registry. Each of these updates locks the map it changes.
 */
package ble.gatt.handler;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import callbacks.MtuChangedTask;
import dispatch.ConnectionStateTask;
import events.ServiceAddedTask;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

/** GATT server callback that forwards Android events to the peripheral manager's handler. */
public final class PeripheralGattCallback extends BluetoothGattServerCallback {
  /**
   * Shared with every task built here; its handler, gattServer, connectedDevices and mtuSizes are
   * all used below.
   */
  public final PeripheralManager manager;
  public static final int DEFAULT_STATUS = 0;

  public PeripheralGattCallback(PeripheralManager manager) {
    this.manager = manager;
  }

  @Override
  public final void onCharacteristicReadRequest(
      BluetoothDevice device,
      int requestId,
      int offset,
      BluetoothGattCharacteristic characteristic) {
    super.onCharacteristicReadRequest(device, requestId, offset, characteristic);
    // With no GATT server, no read task is posted, so this callback sends no response for the
    // request.
    if (manager.gattServer == null) return;
    // The trailing 1 here and the 0 in onDescriptorReadRequest are the only difference between the
    // characteristic and descriptor uses of this task.
    final CharacteristicReadTask readTask =
        new CharacteristicReadTask(
            this.manager, device, characteristic, offset, requestId, 1);
    manager.handler.post(readTask);
  }

  @Override
  public final void onCharacteristicWriteRequest(
      BluetoothDevice device,
      int requestId,
      BluetoothGattCharacteristic characteristic,
      boolean preparedWrite,
      boolean responseNeeded,
      int offset,
      byte[] value) {
    super.onCharacteristicWriteRequest(
        device,
        requestId,
        characteristic,
        preparedWrite,
        responseNeeded,
        offset,
        value);
    // Unlike reads, there is no gattServer check; a write task is always posted, and
    // responseNeeded decides inside it whether to reply.
    final CharacteristicWriteTask writeTask =
        new CharacteristicWriteTask(
            manager,
            device,
            characteristic,
            offset,
            value,
            responseNeeded,
            requestId);
    manager.handler.post(writeTask);
  }

  @Override
  public final void onConnectionStateChange(BluetoothDevice device, int status, int newState) {
    super.onConnectionStateChange(device, status, newState);
    switch (newState) {
      case BluetoothProfile.STATE_CONNECTED:
        {
          // Keyed by address, so a second connect from the same address replaces the earlier
          // entry.
          synchronized (manager.connectedDevices) {
            manager.connectedDevices.put(device.getAddress(), device);
          }
          final ConnectionStateTask task =
              new ConnectionStateTask(3, this.manager, device);
          this.manager.handler.post(task);
          // The connection task is only queued, while notifyConnectionState runs immediately on
          // this callback thread.
          PeripheralManager.notifyConnectionState(this.manager, device, status, newState);
        }
        break;
      case BluetoothProfile.STATE_DISCONNECTED:
        {
          synchronized (manager.connectedDevices) {
            // Removing an address that was never stored leaves the map unchanged.
            manager.connectedDevices.remove(device.getAddress());
          }
          PeripheralManager.notifyConnectionState(this.manager, device, status, newState);
        }
        break;
      // Intermediate states such as connecting or disconnecting change nothing.
      default:
        break;
    }
  }

  @Override
  public final void onDescriptorReadRequest(
      BluetoothDevice device,
      int requestId,
      int offset,
      BluetoothGattDescriptor descriptor) {
    super.onDescriptorReadRequest(device, requestId, offset, descriptor);
    final CharacteristicReadTask descriptorReadTask =
        new CharacteristicReadTask(
            manager, device, descriptor, offset, requestId, 0);
    manager.handler.post(descriptorReadTask);
  }

  @Override
  public final void onDescriptorWriteRequest(
      BluetoothDevice device,
      int requestId,
      BluetoothGattDescriptor descriptor,
      boolean preparedWrite,
      boolean responseNeeded,
      int offset,
      byte[] value) {
    super.onDescriptorWriteRequest(
        device,
        requestId,
        descriptor,
        preparedWrite,
        responseNeeded,
        offset,
        value);
    // The value is stored before any check, so every descriptor write updates it, whether or not
    // it is the CCCD and whether or not a response is wanted.
    descriptor.setValue(value);

    // The UUID is lowercased with Locale.ROOT, so the match ignores case and does not depend on
    // the device locale.
    String uuid = descriptor.getUuid().toString().toLowerCase(Locale.ROOT);
    String cccdUuid = "00002902-0000-1000-8000-00805f9b34fb";

    // Client Characteristic Configuration descriptor: track notification/indication subscriptions.
    if (uuid.equals(cccdUuid)) {
      // True for the enable-notification or enable-indication value; anything else, such as the
      // disable value, counts as an unsubscribe.
      boolean notify;
      if (Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, value)) {
        notify = true;
      } else {
        notify = Arrays.equals(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE, value);
      }
      String characteristicUuid = descriptor.getCharacteristic().getUuid().toString();
      String deviceAddress = device != null ? device.getAddress() : null;
      // With no device address, neither the subscription task nor the registry update happens.
      if (deviceAddress != null) {
        manager.handler.post(
            new SubscriptionNotifyTask(
                manager, deviceAddress, characteristicUuid, notify, device));
        // Maps a device address to an insertion-ordered set of characteristic UUID strings. A set
        // is created on the first CCCD write and is kept even once it is empty.
        HashMap<String, Set<String>> subscriptions = SubscriptionRegistry.subscriptions;
        synchronized (subscriptions) {
          Set<String> set = subscriptions.get(deviceAddress);
          if (set == null) {
            set = new LinkedHashSet<>();
            subscriptions.put(deviceAddress, set);
          }
          if (notify) {
            set.add(characteristicUuid);
          } else {
            set.remove(characteristicUuid);
          }
        }
      }
    }

    // The response task is posted after the subscription task, so it runs behind it on the
    // handler.
    if (responseNeeded) {
      final DescriptorWriteTask task =
          new DescriptorWriteTask(
              manager,
              device,
              descriptor,
              offset,
              value,
              requestId);
      manager.handler.post(task);
    }
  }

  @Override
  public final void onMtuChanged(BluetoothDevice device, int mtu) {
    super.onMtuChanged(device, mtu);
    // Events without a device or address are dropped, and no MTU is recorded.
    if (device == null) return;
    String address = device.getAddress();
    if (address == null) return;

    // Only the latest MTU per address is kept; a later change overwrites the earlier one.
    synchronized (manager.mtuSizes) {
      manager.mtuSizes.put(address, mtu);
    }

    MtuChangedTask task = new MtuChangedTask(manager, address, mtu, 2);
    manager.handler.post(task);
  }

  @Override
  public final void onServiceAdded(int status, BluetoothGattService service) {
    super.onServiceAdded(status, service);
    // Any status other than GATT_SUCCESS is treated as failure; the service is passed along either
    // way.
    String error = (status != BluetoothGatt.GATT_SUCCESS) ? "Adding Service failed" : null;
    ServiceAddedTask task =
        new ServiceAddedTask(
            manager,
            service,
            error,
            7);
    manager.handler.post(task);
  }
}
