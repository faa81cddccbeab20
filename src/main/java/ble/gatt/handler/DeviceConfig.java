/*
 * Immutable holder for a name, an enabled flag and a payload object.
 */
package ble.gatt.handler;

public final class DeviceConfig {
  public final String name;
  public final boolean enabled;
  public final P0.l_2 payload;

  public DeviceConfig(String name, boolean enabled, P0.l_2 payload) {
    this.name = name;
    this.enabled = enabled;
    this.payload = payload;
  }
}
