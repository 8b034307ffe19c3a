/*
 * Empty parameter holder with no fields or methods.
 */
package mx.prinotor.sixtynite.asynctask;

public class AsyncTaskParams {
}
