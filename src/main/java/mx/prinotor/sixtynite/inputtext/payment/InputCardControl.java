/*
 * Drives a three-field card entry form: card number, MM/YY expiry date and security code, each an
 * InputText inflated from a layout. One text watcher per field reformats the text as it is typed,
 * re-entering itself through each setText it makes, and sets that field's validity flag. The
 * number watcher also picks the brand from the leading digits and Luhn-checks a full-length
 * number. Each watcher pass ends by reporting the combined result to the registered handler. Focus
 * moves forward as fields complete and back on a delete in an empty field, and the number field
 * shrinks once a valid number is entered and widens again when it is edited.
 */
package mx.prinotor.sixtynite.inputtext.payment;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

import mx.prinotor.sixtynite.R;
import mx.prinotor.sixtynite.map.CreditCard;
import mx.prinotor.sixtynite.util.payment.LuhnValidator;

public class InputCardControl extends LinearLayout {
    private InputText itPaymentCard;
    /**
     * Number-field length after the previous edit, spaces included. Comparing it with the new
     * length tells a typed character from a deleted one, which decides whether a space is added or
     * removed.
     */
    private int lastLength = 0;
    private View llCardData;
    private View llVerifyCardData;
    private InputText itCSVCreditCard;
    private InputText itDateCreditCard;
    /**
     * Set when the number reaches its full formatted length: 17 characters for American Express,
     * and 19.
     */
    private boolean creditCardInputComplete;
    private boolean creditCardInputValid;
    private boolean dateCreditCardValid;
    private boolean csvCreditCardValid;
    /**
     * Date-field length after the previous edit, used to spot a deleted slash and to tell whether
     * the field was already empty.
     */
    private int lastDateLength = 0;
    /**
     * Compared with the typed two-digit year and month. Both are read once in init, so they keep
     * the values from when the view was created.
     */
    private int currentYear;
    private int currentMonth;
    private int lastCSVLength = 0;
    private InputCardEventHandler inputCardEventHandler;
    /**
     * Brand code from InputText's constants, or 0 while no brand is recognized. It picks the
     * grouping of the number and the required security-code length.
     */
    private int paymentCardType;

    public InputCardControl(Context context) {
        super(context);
        init(context);
    }

    public InputCardControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public InputCardControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The date and code fields are cleared before their watchers are attached, so those setText
     * calls run no validation. The number field's init loads the brand icons that the number
     * watcher later switches between.
     */
    private void init(Context context) {

        inflate(context, R.layout.credit_card_input, this);
        itPaymentCard = this.findViewById(R.id.itPaymentCard);
        llVerifyCardData = this.findViewById(R.id.llVerifyCardData);

        itCSVCreditCard = this.findViewById(R.id.itCSVCreditCard);
        itDateCreditCard = this.findViewById(R.id.itDateCreditCard);

        itPaymentCard.init();
        paymentCardType = 0;

        itCSVCreditCard.setText("", TextView.BufferType.EDITABLE);
        itDateCreditCard.setText("", TextView.BufferType.EDITABLE);

        Calendar c = Calendar.getInstance();

        // Two-digit year, as typed in the expiration date field
        currentYear = Integer.valueOf(
                Integer.valueOf(c.get(Calendar.YEAR))
                        .toString()
                        .substring(2, 4)
        );
        // Calendar months count from 0, so adding 1 gives 1 to 12 to match the typed month.
        currentMonth = c.get(Calendar.MONTH) + 1;

        creditCardInputValid = false;
        dateCreditCardValid = false;
        csvCreditCardValid = false;

        itPaymentCard.addTextChangedListener(new ItPaymentCardTextWatcher());
        itDateCreditCard.addTextChangedListener(new ItDateCreditCardTextWatcher());
        itCSVCreditCard.addTextChangedListener(new ItCSVCreditCardTextWatcher());

        // A delete key in an already empty date field sends the user back to the number field,
        // widening it and putting the caret at its end. Returning false lets the key go on to
        // normal handling.
        itDateCreditCard.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (itDateCreditCard.getText().toString().length() == 0) {
                        showCreditCardInput();
                    }
                }
                return false;
            }
        });

        // Likewise, a delete in the empty security-code field moves focus to the date field, with
        // the caret after its last character.
        itCSVCreditCard.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (itCSVCreditCard.getText().toString().length() == 0) {
                        itDateCreditCard.requestFocus();
                        itDateCreditCard.setSelection(itDateCreditCard.getText().length());
                    }
                }
                return false;
            }
        });

    }

    /**
     * May be left unset, in which case notifyCreditCardValid does nothing. A later call replaces
     * the earlier handler.
     */
    public void setInputCardEventHandler(InputCardEventHandler handler) {
        inputCardEventHandler = handler;
    }

    /**
     * Restores the full-width layout of the number field and puts the caret at its end so editing
     * can continue.
     */
    private void showCreditCardInput() {
        itPaymentCard.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) getResources().getDimension(R.dimen.input_text_card_height)
                )
        );
        itPaymentCard.setSelection(itPaymentCard.getText().length());
        itPaymentCard.requestFocus();
    }

    /**
     * Width 0 with weight 1 lets the parent LinearLayout size the number field from the space its
     * siblings leave. Focus then moves on to the expiry date.
     */
    private void hideCreditCardInput() {
        itPaymentCard.setLayoutParams(new LinearLayout.LayoutParams(
                        0,
                        (int) getResources().getDimension(R.dimen.input_text_card_height),
                        1f
                )
        );
        itDateCreditCard.requestFocus();
    }

    /**
     * Each flag is reset at the start of its own field's watcher and set only when that field is
     * complete and passes its check. The security code's flag is judged again after each number
     * edit.
     */
    public boolean isCreditCardValid() {
        return creditCardInputValid && dateCreditCardValid && csvCreditCardValid;
    }

    /**
     * Runs at the end of every watcher pass, including the nested passes set off by a watcher's
     * own setText. The handler can therefore hear invalidCard many times while the form is
     * incomplete, each time with an empty message.
     */
    private void notifyCreditCardValid() {
        if (inputCardEventHandler != null) {
            if (isCreditCardValid()) {
                inputCardEventHandler.validCard(getCreditCard());
            } else {
                inputCardEventHandler.invalidCard("");
            }
        }
    }

    /**
     * Returns null unless all three flags are set. The number is returned without its spaces, and
     * the date is split on the slash the date watcher inserts, so "08/31" gives month "08" and
     * year "31".
     */
    public CreditCard getCreditCard() {
        if (isCreditCardValid()) {
            CreditCard creditCard = new CreditCard();
            creditCard.setCardNumber(itPaymentCard.getText().toString().replace(" ",""));
            creditCard.setCvv2(itCSVCreditCard.getText().toString());
            String dateExpiration[] = itDateCreditCard.getText().toString().split("/");
            creditCard.setExpirationMonth(dateExpiration[0]);
            creditCard.setExpirationYear(dateExpiration[1]);
            return creditCard;
        } else {
            return null;
        }
    }

    /**
     * Reads the type stored in the number field by updateCompoundDrawablesAndType, which the
     * number watcher calls whenever it sets the brand.
     */
    public int getPaymentCardType() {
        return itPaymentCard.getPaymentCardType();
    }

    /**
     * Receives the form's state after each edit. validCard gets a newly built CreditCard each time
     * the form is valid.
     */
    public interface InputCardEventHandler {
        void validCard(CreditCard creditCard);

        void invalidCard(String errorMessage);
    }

    /**
     * Formats the number as it is typed: groups of four for brands other than American Express (19
     * characters with spaces), and 4-6-5 for American Express (17 characters).
     */
    private class ItPaymentCardTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Both flags start false on every pass, so any edit that leaves the number short
            // clears an earlier valid state.
            creditCardInputComplete = Boolean.FALSE;
            creditCardInputValid = Boolean.FALSE;

            int length = itPaymentCard.getText().toString().length();
            // Branches that append a separator after the second group leave this at 10
            int newLastLength = 10;

            if (length == 0) {
                paymentCardType = 0;
                itPaymentCard.updateCompoundDrawablesAndType(paymentCardType);
                newLastLength = length;
            } else if (length == 1) {
                // The first digit picks the brand: 4 is Visa, 5 is Mastercard, and any other digit
                // is unknown. Deleting back to one digit runs this again, so an American Express
                // choice made at two digits is undone.
                Integer firstDigit = Integer.valueOf(itPaymentCard.getText().toString());
                if (firstDigit == 4) {
                    paymentCardType = InputText.VISA_CARD;
                    itPaymentCard.updateCompoundDrawablesAndType(paymentCardType);
                } else if (firstDigit == 5) {
                    paymentCardType = InputText.MASTER_CARD;
                    itPaymentCard.updateCompoundDrawablesAndType(paymentCardType);
                } else {
                    paymentCardType = 0;
                    itPaymentCard.updateCompoundDrawablesAndType(paymentCardType);
                } //else
                newLastLength = length;
            } else if (length == 2) {
                // Only 34 or 37 switches to American Express. Other pairs keep the brand chosen
                // from the first digit.
                Integer twoDigits = Integer.valueOf(itPaymentCard.getText().toString());
                if (twoDigits == 34 || twoDigits == 37) {
                    paymentCardType = InputText.AMERICAN_EXPRESS;
                    itPaymentCard.updateCompoundDrawablesAndType(paymentCardType);
                }
                newLastLength = length;
            } else if (length == 4) {
                // Typing the fourth digit (previous length 3) appends a space, so "4111" becomes
                // "4111 ". That setText runs this watcher again at length 5, and newLastLength 5
                // records it. Deleting that space (previous length 5) also drops the digit before
                // it, leaving "411".
                if (lastLength == 3) {
                    itPaymentCard.setText(
                            itPaymentCard.getText().toString() + " ",
                            TextView.BufferType.EDITABLE);
                    itPaymentCard.setSelection(itPaymentCard.getText().length());
                    newLastLength = 5;
                } else if (lastLength == 5) {
                    itPaymentCard.setText(
                            itPaymentCard.getText().toString().substring(0, 3),
                            TextView.BufferType.EDITABLE);
                    itPaymentCard.setSelection(itPaymentCard.getText().length());
                    newLastLength = 3;
                } else {
                    newLastLength = length;
                }
            } else if (length == 9) {

                // Second space for brands other than American Express. After a space is appended,
                // newLastLength keeps its default of 10, the new length. Deleting that space, from
                // 10 to 9, trims the text to 8 characters.
                if (paymentCardType != InputText.AMERICAN_EXPRESS) {
                    if (lastLength == 8) {
                        itPaymentCard.setText(
                                itPaymentCard.getText().toString() + " ",
                                TextView.BufferType.EDITABLE);
                        itPaymentCard.setSelection(itPaymentCard.getText().length());
                    } else if (lastLength == 10) {
                        itPaymentCard.setText(
                                itPaymentCard.getText().toString().substring(0, 8),
                                TextView.BufferType.EDITABLE);
                        itPaymentCard.setSelection(itPaymentCard.getText().length());
                        newLastLength = 8;
                    } else {
                        newLastLength = length;
                    }
                } else {
                    newLastLength = length;
                }
            } else if (length == 11) {
                // American Express puts its second space after the six-digit group. A length of 11
                // reached from 10 gets a space (12). Reached from 12, it is trimmed to 10, which
                // is newLastLength's default.
                if (paymentCardType == InputText.AMERICAN_EXPRESS) {
                    if (lastLength == 10) {
                        itPaymentCard.setText(
                                itPaymentCard.getText().toString() + " ",
                                TextView.BufferType.EDITABLE);
                        itPaymentCard.setSelection(itPaymentCard.getText().length());
                        newLastLength = 12;
                    } else if (lastLength == 12) {
                        itPaymentCard.setText(
                                itPaymentCard.getText().toString().substring(0, 10),
                                TextView.BufferType.EDITABLE);
                        itPaymentCard.setSelection(itPaymentCard.getText().length());
                    } else {
                        newLastLength = length;
                    }
                } else {
                    newLastLength = length;
                }
            } else if (length == 14) {

                // Third space for the other brands. A length of 14 reached from 13 gets a space.
                // Reached from 15, it is trimmed to 13, so "4111 1111 1111 " with its space
                // deleted becomes "4111 1111 111".
                if (paymentCardType != InputText.AMERICAN_EXPRESS) {
                    if (lastLength == 13) {
                        itPaymentCard.setText(
                                itPaymentCard.getText().toString() + " ",
                                TextView.BufferType.EDITABLE);
                        itPaymentCard.setSelection(itPaymentCard.getText().length());
                        newLastLength = 15;
                    } else if (lastLength == 15) {
                        itPaymentCard.setText(
                                itPaymentCard.getText().toString().substring(0, 13),
                                TextView.BufferType.EDITABLE);
                        itPaymentCard.setSelection(itPaymentCard.getText().length());
                        newLastLength = 13;
                    } else {
                        newLastLength = length;
                    }
                } else {
                    newLastLength = length;
                }
            } else if (length == 17) {
                // Seventeen characters is a full 15-digit American Express number, and the spaces
                // are stripped before the Luhn check. For other brands, 17 characters is only part
                // of a number.
                if (paymentCardType == InputText.AMERICAN_EXPRESS) {
                    creditCardInputComplete = Boolean.TRUE;
                    if (LuhnValidator.isLuhnNumberValid(itPaymentCard.getText().toString().replace(" ", ""))) {
                        creditCardInputValid = Boolean.TRUE;
                    } else {
                        creditCardInputValid = Boolean.FALSE;
                    }
                }
                newLastLength = length;
            } else if (length == 18) {
                // An 18th character is cut off for American Express. The setText runs this watcher
                // again at 17, which repeats the Luhn check.
                if (paymentCardType == InputText.AMERICAN_EXPRESS) {
                    itPaymentCard.setText(
                            itPaymentCard.getText().toString().substring(0, 17),
                            TextView.BufferType.EDITABLE);
                    itPaymentCard.setSelection(itPaymentCard.getText().length());
                    newLastLength = 17;
                } else {
                    newLastLength = length;
                }
            } else {
                // Nineteen characters is a full 16-digit number for the other brands. Any other
                // length, such as 3 or 16, only records itself.
                if (length == 19) {
                    creditCardInputComplete = Boolean.TRUE;
                    if (paymentCardType != InputText.AMERICAN_EXPRESS) {
                        if (LuhnValidator.isLuhnNumberValid(itPaymentCard.getText().toString().replace(" ", ""))) {
                            creditCardInputValid = Boolean.TRUE;
                        } else {
                            creditCardInputValid = Boolean.FALSE;
                        }
                    }
                }
                newLastLength = length;
            }

            // A complete valid number collapses the field and moves focus to the date. A complete
            // number that fails the check turns red. Anything shorter restores full width and the
            // normal color, so editing a collapsed number widens it again.
            if (creditCardInputComplete) {
                if (creditCardInputValid) {
                    hideCreditCardInput();
                } else {
                    itPaymentCard.setTextColor(getResources().getColor(R.color.red));
                }
            } else {
                itPaymentCard.setLayoutParams(new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                (int) getResources().getDimension(R.dimen.input_text_card_height)
                        )
                );
                itPaymentCard.setTextColor(getResources().getColor(R.color.grayl));
            }

            // Written after any nested pass from a setText above, so this pass's newLastLength is
            // the value the next edit compares against.
            lastLength = newLastLength;

            // The security code's length depends on the brand, so it is judged again for the
            // brand the number now shows.
            int csvLength = itCSVCreditCard.getText().toString().length();
            csvCreditCardValid = csvLength == 3 && paymentCardType != InputText.AMERICAN_EXPRESS ||
                    csvLength == 4 && paymentCardType == InputText.AMERICAN_EXPRESS;

            notifyCreditCardValid();
        }
    }

    /**
     * Builds an MM/YY date one character at a time. It pads the month, inserts and removes the
     * slash itself, and refuses a month or year that cannot be a future expiry by deleting the
     * character just typed.
     */
    private class ItDateCreditCardTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {

            dateCreditCardValid = false;

            int length = itDateCreditCard.getText().toString().length();
            // An empty field reopens the number input only if it was already empty on the previous
            // pass. Clearing the last digit records 0, so the delete key listener handles the next
            // delete.
            if (length == 0) {
                if (lastDateLength == 0) {
                    showCreditCardInput();
                }
            } else if (length == 1) {
                // A first digit above 1 can only start months 02 to 09, so it is padded and the
                // slash is added: "7" becomes "07/". The nested pass at length 3 matches no
                // branch.
                Integer firstNumber = Integer.valueOf(itDateCreditCard.getText().toString());
                if (firstNumber > 1) {
                    itDateCreditCard.setText(
                            "0" + firstNumber + "/",
                            TextView.BufferType.EDITABLE);
                    length = 3;
                } // if
            } else if (length == 2) {

                // A previous length of 3 means the slash was just deleted, so the month's second
                // digit is dropped too: "07/" becomes "0".
                if (lastDateLength == 3) {

                    itDateCreditCard.setText(
                            itDateCreditCard.getText().toString().substring(0, 1),
                            TextView.BufferType.EDITABLE);

                    length = 1;

                } else {

                    Integer firstMonthDigit = Integer.valueOf(itDateCreditCard.getText().toString().substring(0, 1));
                    Integer secondMonthDigit = Integer.valueOf(itDateCreditCard.getText().toString().substring(1, 2));

                    // With a leading 0, any non-zero second digit completes the month, so "05"
                    // becomes "05/". "00" drops the second digit.
                    if (firstMonthDigit == 0) {
                        if (secondMonthDigit != 0) {
                            itDateCreditCard.setText(
                                    itDateCreditCard.getText().toString() + "/",
                                    TextView.BufferType.EDITABLE);
                            length = 3;
                        } else {
                            itDateCreditCard.setText(
                                    "" + firstMonthDigit,
                                    TextView.BufferType.EDITABLE);
                            length = 1;
                        }
                    } else if (firstMonthDigit == 1) {
                        // With a leading 1, only 10, 11 and 12 are months. "13" to "19" fall back
                        // to "1".
                        if (secondMonthDigit == 0 || secondMonthDigit == 1 || secondMonthDigit == 2) {
                            itDateCreditCard.setText(
                                    itDateCreditCard.getText().toString() + "/",
                                    TextView.BufferType.EDITABLE);
                            length = 3;
                        } else {
                            itDateCreditCard.setText(
                                    "" + firstMonthDigit,
                                    TextView.BufferType.EDITABLE);
                        }
                    }//if

                }//if

            } else if (length == 4) {
                // A year starting with 0 is refused by removing the digit just typed, so "08/0"
                // goes back to "08/".
                Integer firstYearDigit = Integer.valueOf(itDateCreditCard.getText().toString().substring(3, 4));
                if (firstYearDigit == 0) {
                    itDateCreditCard.setText(
                            itDateCreditCard.getText().toString().substring(0, 3),
                            TextView.BufferType.EDITABLE);
                    length = 3;
                }
            } else if (length == 5) {
                // The two-digit year is compared with currentYear, and the month is checked only
                // when the years are equal. With currentYear 30 and currentMonth 6, "06/30" is
                // accepted. "05/30" and "12/29" lose their last digit and stay invalid.
                Integer year = Integer.valueOf(itDateCreditCard.getText().toString().substring(3, 5));
                if (year > currentYear) {
                    itCSVCreditCard.requestFocus();
                    dateCreditCardValid = true;
                } else if (year == currentYear) {
                    Integer month = Integer.valueOf(itDateCreditCard.getText().toString().substring(0, 2));
                    if (month >= currentMonth) {
                        itCSVCreditCard.requestFocus();
                        dateCreditCardValid = true;
                    } else {
                        itDateCreditCard.setText(
                                itDateCreditCard.getText().toString().substring(0, 4),
                                TextView.BufferType.EDITABLE);
                        length = 4;
                    }//if
                } else {

                    itDateCreditCard.setText(
                            itDateCreditCard.getText().toString().substring(0, 4),
                            TextView.BufferType.EDITABLE);
                    length = 4;

                }//if
            }
            // Each setText replaces the text, so the caret is put back at the end to let typing
            // continue after any inserted characters.
            itDateCreditCard.setSelection(itDateCreditCard.getText().length());
            // Most branches that call setText also set length to the new text's length, so the
            // next pass can recognize a deleted slash.
            lastDateLength = length;
            notifyCreditCardValid();
        }//after text
    }

    private class ItCSVCreditCardTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {

            int length = editable.toString().length();

            // Cleared first, so deleting a digit from a complete code makes it invalid.
            csvCreditCardValid = false;

            // American Express needs 4 digits and other brands 3, judged by the brand current at
            // this edit; the number watcher judges it again after each number edit. A fourth digit
            // is dropped for the others, and that setText re-enters this watcher with length 3.
            if (length == 4) {
                if(paymentCardType != InputText.AMERICAN_EXPRESS) {
                    itCSVCreditCard.setText(itCSVCreditCard.getText().toString().substring(0, 3),
                            TextView.BufferType.EDITABLE);
                    itCSVCreditCard.setSelection(itCSVCreditCard.getText().length());
                    length = 3;
                }
            }

            if (length == 3 && paymentCardType != InputText.AMERICAN_EXPRESS ||
                    length == 4 && paymentCardType == InputText.AMERICAN_EXPRESS) {
                csvCreditCardValid = true;
            }

            notifyCreditCardValid();
        }
    }
}
