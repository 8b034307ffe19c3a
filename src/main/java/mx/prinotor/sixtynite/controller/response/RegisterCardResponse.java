/*
 * Reply to card registration: the Response envelope plus the registered payment card.
 */
package mx.prinotor.sixtynite.controller.response;

public class RegisterCardResponse extends Response {
    private PaymentCard paymentCard;

    public PaymentCard getPaymentCard() {
        return paymentCard;
    }
}
