/*
 * Stand-in for the host's menu-presenter callback.
 */
package h;

public interface o_2 {
  void b(j_2 menu, boolean closing);

  boolean n(j_2 menu);
}
