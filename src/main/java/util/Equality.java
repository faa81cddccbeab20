/*
 * Value-equality helpers for the value types: arrays compare and hash by content.
 */
package util;

import java.util.Arrays;
import java.util.Objects;

public final class Equality {
  private Equality() {}

  /** Two nulls are equal; arrays, nested ones too, are equal when their contents are. */
  public static boolean deepEquals(Object a, Object b) {
    return Objects.deepEquals(a, b);
  }

  /** A hash in step with deepEquals: arrays hash by content. */
  public static int deepHash(Object value) {
    return Arrays.deepHashCode(new Object[] {value});
  }
}
