/*
 * Stand-in for the Flutter engine's StandardMethodCodec: a call travels as [method, arguments], a
 * success as [result] and an error as [code, message, details], all through StandardMessageCodec.
 */
package io.flutter.plugin.common;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

public final class StandardMethodCodec {
  public static final StandardMethodCodec INSTANCE = new StandardMethodCodec();

  public MethodCall decodeMethodCall(ByteBuffer message) {
    List<?> call = (List<?>) StandardMessageCodec.INSTANCE.decodeMessage(message);
    return new MethodCall((String) call.get(0), call.get(1));
  }

  public ByteBuffer encodeSuccessEnvelope(Object result) {
    return StandardMessageCodec.INSTANCE.encodeMessage(Arrays.asList(result));
  }

  public ByteBuffer encodeErrorEnvelope(String code, String message, Object details) {
    return StandardMessageCodec.INSTANCE.encodeMessage(Arrays.asList(code, message, details));
  }
}
