/*
 * Keeps a static instance and the factory whose result getChannel returns.
 */
package ble.gatt.handler;

import support.ConverterFactory;

/** Holds the lazily created channel object shared by {@link ChannelProvider}. */
public final class SharedStateHolder {
  public static final SharedStateHolder instance = new SharedStateHolder();
  public static final F0.f_2 channelFactory = new F0.f_2(new ConverterFactory(5));

  public static x0.l_2 getChannel() {
    // Each call asks the factory again and casts its result.
    return (x0.l_2) channelFactory.a();
  }
}
