/*
 * Stand-in for the host's scroll-feedback listener.
 */
package z;

public interface l_2 {
  void onScrollLimit(int deviceId, int source, int axis, boolean isStart);

  void onScrollProgress(int deviceId, int source, int axis, int delta);
}
