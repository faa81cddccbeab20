/*
 * Pairs a service UUID string with its characteristics object.
 */
package ble.gatt.handler;

public final class ServiceEntry {
  public final String serviceUuid;
  public final ServiceCharacteristics characteristics;

  public ServiceEntry(String serviceUuid, ServiceCharacteristics characteristics) {
    this.serviceUuid = serviceUuid;
    this.characteristics = characteristics;
  }
}
