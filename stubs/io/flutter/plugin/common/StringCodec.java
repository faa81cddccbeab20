/*
 * Stand-in for the Flutter engine's StringCodec: UTF-8 text.
 */
package io.flutter.plugin.common;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public final class StringCodec implements MessageCodec<String> {
  public static final StringCodec INSTANCE = new StringCodec();

  @Override
  public ByteBuffer encodeMessage(String message) {
    // Returns a heap buffer; Flutter's allocates a direct one.
    return message == null ? null : ByteBuffer.wrap(message.getBytes(StandardCharsets.UTF_8));
  }

  @Override
  public String decodeMessage(ByteBuffer message) {
    return message == null ? null : StandardCharsets.UTF_8.decode(message).toString();
  }
}
