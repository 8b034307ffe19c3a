/*
 * Checks CardModel.isValid with one valid card and five cards that each break one field: spaces in
 * the number, a letter in the CVV, a null month, an empty year and a null holder.
 * OpenpayServiceTest also uses the card builder here.
 */
package mx.prinotor.ploutos;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import mx.prinotor.ploutos.model.CardModel;

/** The rule PloutosManager checks before any provider is asked for a token. */
public class CardModelTest {

    @Test
    public void aCardNeedsEveryFieldWithDigitsWhereDigitsBelong() {
        assertTrue(card("4242424242424242", "123", "12", "30", "ana@example.com").isValid());
        assertFalse(card("4242 4242 4242 4242", "123", "12", "30", "ana@example.com").isValid());
        assertFalse(card("4242424242424242", "12a", "12", "30", "ana@example.com").isValid());
        assertFalse(card("4242424242424242", "123", null, "30", "ana@example.com").isValid());
        assertFalse(card("4242424242424242", "123", "12", "", "ana@example.com").isValid());
        assertFalse(card("4242424242424242", "123", "12", "30", null).isValid());
    }

    /**
     * Sets only these five fields through their setters. Every other CardModel field keeps its
     * default.
     */
    static CardModel card(String number, String cvv, String month, String year, String holder) {
        CardModel card = new CardModel();
        card.setCardNumber(number);
        card.setCvv2(cvv);
        card.setExpirationMonth(month);
        card.setExpirationYear(year);
        card.setHolderName(holder);
        return card;
    }
}
