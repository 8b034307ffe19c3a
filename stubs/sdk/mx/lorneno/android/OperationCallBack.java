// Stand-in for the card-tokenising SDK mx.lorneno.android (Openpay-shaped): the result callback.
package mx.lorneno.android;

import mx.lorneno.android.exceptions.OpenpayServiceException;
import mx.lorneno.android.exceptions.ServiceUnavailableException;

public interface OperationCallBack<T> {

    void onError(OpenpayServiceException e);

    void onCommunicationError(ServiceUnavailableException e);

    void onSuccess(OperationResult<T> operationResult);
}
