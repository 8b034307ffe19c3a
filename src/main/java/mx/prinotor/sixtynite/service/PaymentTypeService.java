/*
 * Returns a new, empty Result straight away, without a server call, configuration reads or stored
 * state.
 */
package mx.prinotor.sixtynite.service;

import mx.prinotor.sixtynite.asynctask.result.Result;
import mx.prinotor.sixtynite.controller.exception.ServerCommunicationFailureException;

public class PaymentTypeService extends ServiceTask {

    public PaymentTypeService() {
    }

    @Override
    protected Result execute() throws ServerCommunicationFailureException {

        return new Result();
    }
}
