/*
 * Advertiser lifecycle states, each with a fixed integer code from 0 to 4.
 */
package ble.gatt.handler;

import support.ValueConverter;

public enum AdvertiserState {
  IDLE(0),
  STARTING(1),
  ADVERTISING(2),
  STOPPING(3),
  ERROR(4);

  public static final ValueConverter CONVERTER = new ValueConverter(29);
  public final int code;

  AdvertiserState(int code) {
    this.code = code;
  }
}
