/*
 * Checked exception whose getMessage returns one fixed text for every instance.
 */
package mx.prinotor.sixtynite.payment;

public class PaymentTypeNotFoundException extends Exception {

    public PaymentTypeNotFoundException(){
        super();
    }

    @Override
    public String getMessage() {
        return "PaymentTypeNotFoundException: Payment type not found. ";
    }
}
