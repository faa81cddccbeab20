/*
 * Stand-in for the host's menu class; nothing of it is used.
 */
package h;

public class j_2 {}
