/*
 * Converter marker kept by value types such as AdvertiserState; only its variant is stored.
 */
package support;

public final class ValueConverter {
  public final int variant;

  public ValueConverter(int variant) {
    this.variant = variant;
  }
}
