/*
 * Declares the work ServiceTaskController runs off the main thread; execute returns a Result or
 * throws.
 */
package mx.prinotor.sixtynite.service;

import mx.prinotor.sixtynite.asynctask.result.Result;
import mx.prinotor.sixtynite.controller.exception.ServerCommunicationFailureException;

public abstract class ServiceTask {

    protected abstract Result execute() throws ServerCommunicationFailureException;

}
