/*
 * Stand-in for the host's type of DeviceConfig's payload; nothing of it is used.
 */
package P0;

public class l_2 {}
