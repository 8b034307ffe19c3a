/*
 * Does no work: execute returns an empty Result at once, with no server call and no error.
 */
package mx.prinotor.sixtynite.service;

import mx.prinotor.sixtynite.asynctask.result.Result;
import mx.prinotor.sixtynite.controller.exception.ServerCommunicationFailureException;

public class RoomSelectionService extends ServiceTask{

    @Override
    protected Result execute() throws ServerCommunicationFailureException {
        return new Result();
    }

}
