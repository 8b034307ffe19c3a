/*
 * Runs under Robolectric with the first credential from the library's own configuration and tests
 * the error path two ways. First, end to end through PloutosManager.createToken with a card the
 * SDK refuses. Second, directly through OpenpayService.exceptionHandler, fed one
 * OpenpayServiceException per error code. Each case expects a specific PloutosException subclass
 * and a message from the library's string resources.
 */
package mx.prinotor.ploutos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mx.lorneno.android.exceptions.OpenpayServiceException;
import mx.prinotor.ploutos.exception.*;
import mx.prinotor.ploutos.model.CredentialModel;
import mx.prinotor.ploutos.service.OpenpayService;
import mx.prinotor.ploutos.service.PloutosAbstractService;
import mx.prinotor.ploutos.util.Util;

/** The card SDK's refusals as ploutos hands them on: its own exception, code and message. */
@RunWith(RobolectricTestRunner.class)
public class OpenpayServiceTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * get(0) takes the first configured credential, which the test then uses for the card SDK.
     */
    private final CredentialModel openpay = Util.loadCredentials(context).getCredentials().get(0);

    @Test
    public void aNumberTheSdkRefusesComesBackAsInvalidNumber() throws Exception {
        // A one-slot array lets the anonymous callback hand the error back to the test method,
        // because captured locals must be effectively final.
        final PloutosException[] answer = new PloutosException[1];
        // The card passes CardModel.isValid, so the request gets past the local check and reaches
        // the SDK. null is passed as PloutosManager's second argument.
        new PloutosManager(context, null, openpay).createToken(CardModelTest.card("4242424242424241", "123", "12", "30", "ana@example.com"),
                new PloutosAbstractService.PloutosCallBack() {
                    @Override
                    public void onCreateTokenSuccess(String token) {
                        fail("a token for a card that fails Luhn: " + token);
                    }

                    @Override
                    public void onCreateTokenError(PloutosException e) {
                        answer[0] = e;
                    }
                });
        // Runs the tasks queued on the main looper, so a callback delivered there has run before
        // answer[0] is read. If none arrived, the next line fails with a NullPointerException.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(InvalidNumberCardException.class, answer[0].getClass());
        // Class, code and message are each checked, because the class alone does not show which
        // code produced it.
        assertEquals(2462, answer[0].getCode());
        assertEquals(context.getString(R.string.error_invalid_card), answer[0].getMessage());
    }

    @Test
    public void eachSdkErrorCodeHasItsException() {
        // Each row holds an SDK error code, the exception class expected and the message resource
        // expected. 2006 and 2009 share one class, and 3006 and 4999 fall back to the plain
        // PloutosException with the generic token-creation message.
        Object[][] table = {
                {1001, InvalidStructureCardException.class, R.string.error_invalid_structure_card},
                {2002, AlreadyExistsCardException.class, R.string.error_already_exists},
                {2004, InvalidNumberCardException.class, R.string.error_invalid_card},
                {2005, InvalidExpirationDateException.class, R.string.error_invalid_expiration_date},
                {2006, InvalidCVVCardException.class, R.string.error_invalid_cvv},
                {2009, InvalidCVVCardException.class, R.string.error_invalid_cvv},
                {3001, DeclinedCardException.class, R.string.error_declined},
                {3002, ExpiredCardException.class, R.string.error_expired},
                {3003, InsufficientFundsCardException.class, R.string.error_insufficient_funds},
                {3004, StolenCardException.class, R.string.error_stolen_card},
                {3005, SuspectedFraudCardException.class, R.string.error_suspected_fraud},
                {3006, PloutosException.class, R.string.error_creating_token},
                {3007, DeprecatedCardException.class, R.string.error_deprecated_card},
                {3008, NoOnlineTransactionCardException.class, R.string.error_no_online_transaction},
                {3009, LostCardException.class, R.string.error_lost_card},
                {3010, RestrictedCardException.class, R.string.error_restricted_card},
                {3011, RequestHoldCardException.class, R.string.error_requested_hold_card},
                {3012, RequiredAuthorizationCardException.class, R.string.error_required_authorization},
                {4999, PloutosException.class, R.string.error_creating_token}};
        // Built directly so that exceptionHandler can be called on it without asking for a token.
        OpenpayService service = new OpenpayService(openpay, context, null);
        for (Object[] row : table) {
            // Only the code drives the mapping. The message passed in is the same on every row and
            // is not expected back.
            PloutosException e = service.exceptionHandler(new OpenpayServiceException("refused", (Integer) row[0]));
            // The code goes into each assertion message, so a failure names its row.
            assertEquals("code " + row[0], row[1], e.getClass());
            assertEquals("code " + row[0], context.getString((Integer) row[2]), e.getMessage());
        }
    }
}
