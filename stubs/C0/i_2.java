/*
 * Stand-in for the Flutter engine's injector: one shared instance.
 */
package C0;

public final class i_2 {
  private static final i_2 INSTANCE = new i_2();

  public static i_2 B() {
    return INSTANCE;
  }
}
