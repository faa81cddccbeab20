/*
 * Describes manufacturer data by company identifier, payload prefix and mask, and gives these
 * value semantics for use as keys or in comparisons.
 */
package ble.gatt.handler;

import java.util.Arrays;

import util.Equality;

public final class ManufacturerDataFilter {
  public final long companyIdentifier;
  public final byte[] payloadPrefix;
  public final byte[] payloadMask;

  public ManufacturerDataFilter(
      long companyIdentifier,
      byte[] payloadPrefix,
      byte[] payloadMask) {
    this.companyIdentifier = companyIdentifier;
    this.payloadPrefix = payloadPrefix;
    this.payloadMask = payloadMask;
  }

  @Override
  public final boolean equals(Object object) {
    // Exact class match, so no other type ever compares equal.
    if (object == null || !object.getClass().equals(ManufacturerDataFilter.class)) {
      return false;
    }
    if (this != object) {
      final ManufacturerDataFilter other = (ManufacturerDataFilter) object;
      // Arrays go through Equality.deepEquals, so two filters holding different array instances
      // with the same bytes can compare equal when that helper compares contents.
      return Equality.deepEquals(this.companyIdentifier, other.companyIdentifier)
          && Equality.deepEquals(this.payloadPrefix, other.payloadPrefix)
          && Equality.deepEquals(this.payloadMask, other.payloadMask);
    }
    return true;
  }

  @Override
  public final int hashCode() {
    // Seeding with the class hash and folding by 31 follows the same three fields equals compares,
    // keeping the two consistent.
    int hash = ManufacturerDataFilter.class.hashCode();
    hash = hash * 31 + Equality.deepHash(companyIdentifier);
    hash = hash * 31 + Equality.deepHash(payloadPrefix);
    return hash * 31 + Equality.deepHash(payloadMask);
  }

  @Override
  public final String toString() {
    return "ManufacturerDataFilter("
        + "companyIdentifier="
        + companyIdentifier
        + ", payloadPrefix="
        + Arrays.toString(payloadPrefix)
        + ", payloadMask="
        + Arrays.toString(payloadMask)
        + ")";
  }
}
