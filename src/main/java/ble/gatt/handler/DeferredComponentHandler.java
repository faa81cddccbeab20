/*
 * One class serves several roles, with onMethodCall choosing its behaviour by the variant number.
 */
package ble.gatt.handler;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMethodCodec;
import io.flutter.plugin.common.StringCodec;

import java.nio.ByteBuffer;
import java.util.HashMap;

/** Shared handler whose behaviour is selected by {@code variant}. */
public final class DeferredComponentHandler implements h.o_2, MethodChannel.MethodCallHandler, BinaryMessenger.BinaryMessageHandler, z.l_2 {
  public final int variant;

  public DeferredComponentHandler(int variant) {
    this.variant = variant;
  }

  /**
   * Private and takes no action.
   */
  private final void ignoreMethodCall(MethodCall call, MethodChannel.Result result) {}

  @Override
  public void b(h.j_2 menu, boolean closing) {}

  @Override
  public void onMessage(ByteBuffer buffer, BinaryMessenger.BinaryReply reply) {
    // Incoming buffers are decoded as text, and the reply is not used here.
    StringCodec.INSTANCE.decodeMessage(buffer);
  }

  @Override
  public boolean n(h.j_2 menu) {
    return false;
  }

  @Override
  public void onScrollLimit(int deviceId, int source, int axis, boolean isStart) {}

  @Override
  public void onScrollProgress(int deviceId, int source, int axis, int delta) {}

  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    // Variant 4 loads the sqlite3 native library and reports success. If loading throws anything,
    // it reports the throwable's string instead. Variant 11 and all other variants except 12
    // answer with null.
    switch (variant) {
      case 4:
        try {
          System.loadLibrary("sqlite3");
          result.success(null);
        } catch (Throwable e) {
          result.error(e.toString(), null, null);
        }
        return;
      case 11:
        result.success(null);
        return;
      case 12:
        // Calls are left unanswered for this variant.
        break;
      default:
        result.success(null);
        break;
    }
  }

  /**
   * Only the variant is stored; the owner argument is not kept.
   */
  public DeferredComponentHandler(int variant, Object owner) {
    this.variant = variant;
  }

  /**
   * Takes variant 13 and wraps a variant-12 handler for the flutter/deferredcomponent channel, so
   * calls arriving there are left unanswered.
   */
  public DeferredComponentHandler(BinaryMessenger messenger) {
    variant = 13;
    DeferredComponentHandler handler = new DeferredComponentHandler(12, this);
    new MethodChannel(
        messenger,
        "flutter/deferredcomponent",
        StandardMethodCodec.INSTANCE,
    null)
        .setMethodCallHandler(handler);
    C0.i_2.B();
    new HashMap<>();
  }
}
