/*
 * Runtime exception that carries a code, a message and details; getMessage returns the stored
 * message field.
 */
package ble.gatt.handler;

public final class PeripheralException extends RuntimeException {
  public final String code;
  public final String message;
  public final Object details;

  public PeripheralException(String code, String message, String details) {
    this.code = code;
    this.message = message;
    this.details = details;
  }

  @Override
  public final String getMessage() {
    return this.message;
  }
}
