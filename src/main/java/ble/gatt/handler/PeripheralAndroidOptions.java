/*
 * Wraps one optional Boolean option with value equality.
 */
package ble.gatt.handler;

import util.Equality;

public final class PeripheralAndroidOptions {
  /**
   * Nullable, so "unset" is distinct from false.
   */
  public final Boolean addManufacturerDataInScanResponse;

  public PeripheralAndroidOptions(Boolean addManufacturerDataInScanResponse) {
    this.addManufacturerDataInScanResponse = addManufacturerDataInScanResponse;
  }

  @Override
  public final boolean equals(Object object) {
    // Requires the exact class, so null or any other type gives false.
    if (object == null || !object.getClass().equals(PeripheralAndroidOptions.class)) {
      return false;
    }
    if (this == object) {
      return true;
    }
    final PeripheralAndroidOptions other = (PeripheralAndroidOptions) object;
    // A null option equals only another null option, assuming deepEquals treats two nulls as
    // equal.
    return Equality.deepEquals(this.addManufacturerDataInScanResponse,
        other.addManufacturerDataInScanResponse);
  }

  @Override
  public final int hashCode() {
    // Built from the class hash and the one field, in step with equals.
    return PeripheralAndroidOptions.class.hashCode() * 31
        + Equality.deepHash(addManufacturerDataInScanResponse);
  }

  @Override
  public final String toString() {
    return "PeripheralAndroidOptions(addManufacturerDataInScanResponse="
        + addManufacturerDataInScanResponse + ")";
  }
}
