/*
 * Keeps a static instance and the factory whose result getCodec returns.
 */
package ble.gatt.handler;

import io.flutter.plugin.common.MessageCodec;
import kotlin.Lazy;
import kotlin.LazyKt;
import support.ConverterFactory;

/** Holds the lazily created message codec shared by {@link ChannelProvider}. */
public final class SharedStateHolder {
  public static final SharedStateHolder instance = new SharedStateHolder();
  public static final Lazy codecFactory = LazyKt.lazy(new ConverterFactory(5));

  public static MessageCodec getCodec() {
    // Each call asks the lazy value again and casts its result; the codec is made once.
    return (MessageCodec) codecFactory.getValue();
  }
}
