/*
 * Makes the message codec that SharedStateHolder's lazy value holds.
 */
package support;

import io.flutter.plugin.common.StandardMessageCodec;
import kotlin.jvm.functions.Function0;

public final class ConverterFactory implements Function0<StandardMessageCodec> {
  public final int variant;

  public ConverterFactory(int variant) {
    this.variant = variant;
  }

  @Override
  public StandardMessageCodec invoke() {
    return new StandardMessageCodec();
  }
}
