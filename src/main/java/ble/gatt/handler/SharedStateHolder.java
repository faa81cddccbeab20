/*
 * Keeps a static instance and the factory whose result getChannel returns.
 */
package ble.gatt.handler;

import io.flutter.plugin.common.MessageCodec;
import kotlin.Lazy;
import kotlin.LazyKt;
import support.ConverterFactory;

/** Holds the lazily created channel object shared by {@link ChannelProvider}. */
public final class SharedStateHolder {
  public static final SharedStateHolder instance = new SharedStateHolder();
  public static final Lazy channelFactory = LazyKt.lazy(new ConverterFactory(5));

  public static MessageCodec getChannel() {
    // Each call asks the lazy value again and casts its result; the codec is made once.
    return (MessageCodec) channelFactory.getValue();
  }
}
