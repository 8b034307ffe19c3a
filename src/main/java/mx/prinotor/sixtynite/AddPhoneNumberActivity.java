package mx.prinotor.sixtynite;

/**
 * Adds nothing to AbstractActivity and sets no layout of its own.
 */
public class AddPhoneNumberActivity extends AbstractActivity {

}
