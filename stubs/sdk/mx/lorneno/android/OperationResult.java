// Stand-in for the card-tokenising SDK mx.lorneno.android (Openpay-shaped): a successful result.
package mx.lorneno.android;

public class OperationResult<T> {

    private final T result;

    public OperationResult(T result) {
        this.result = result;
    }

    public T getResult() {
        return result;
    }
}
