/*
 * One class serves several roles, with r choosing its behaviour by the variant number.
 */
package ble.gatt.handler;

import java.nio.ByteBuffer;
import java.util.HashMap;

/** Shared handler whose behaviour is selected by {@code variant}. */
public final class DeferredComponentHandler implements h.o_2, x0.m_2, x0.d_2, z.l_2 {
  public final int variant;

  public DeferredComponentHandler(int variant) {
    this.variant = variant;
  }

  /**
   * Private and takes no action.
   */
  private final void ignoreMethodCall(E0.d_2 call, e0.m_2 result) {}

  @Override
  public void b(h.j_2 menu, boolean closing) {}

  @Override
  public void i(ByteBuffer buffer, o0.g_2 reply) {
    // Incoming buffers are passed to x0.u.c, and the reply is not used here.
    x0.u.c(buffer);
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
  public void r(E0.d_2 call, e0.m_2 result) {
    // Variant 4 loads the sqlite3 native library and reports success. If loading throws anything,
    // it reports the throwable's string instead. Variant 11 and all other variants except 12
    // answer with null.
    switch (variant) {
      case 4:
        try {
          System.loadLibrary("sqlite3");
          result.a(null);
        } catch (Throwable e) {
          result.c(e.toString(), null, null);
        }
        return;
      case 11:
        result.a(null);
        return;
      case 12:
        // Calls are left unanswered for this variant.
        break;
      default:
        result.a(null);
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
  public DeferredComponentHandler(o0.b_2 messenger) {
    variant = 13;
    DeferredComponentHandler handler = new DeferredComponentHandler(12, this);
    new F.n_2(
        messenger,
        "flutter/deferredcomponent",
        x0.t.a,
    null)
        .k(handler);
    C0.i_2.B();
    new HashMap<>();
  }
}
