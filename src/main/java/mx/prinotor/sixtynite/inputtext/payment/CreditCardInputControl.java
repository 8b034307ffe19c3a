/*
 * Formats and checks card payment input as the user types: an Android TextWatcher on the card
 * number field, plus watchers and key listeners on the expiry and security code fields. The number
 * watcher inserts group spaces, picks the card type from the leading digits and runs a Luhn check
 * once the number reaches full length. A valid number hides that field and shows the expiry and
 * code block. Expiry and code watchers enforce "MM/YY" and a type-dependent code length. Every
 * edit updates three validity flags and notifies the callback, and getCreditCard returns the data
 * only when all three hold.
 */
package mx.prinotor.sixtynite.inputtext.payment;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Calendar;

import mx.prinotor.sixtynite.R;
import mx.prinotor.sixtynite.map.CreditCard;
import mx.prinotor.sixtynite.util.payment.LuhnValidator;

public class CreditCardInputControl implements TextWatcher
{
    /**
     * Card number field; this object is its TextWatcher, so each edit, including the setText calls
     * made here, runs afterTextChanged below.
     */
    private InputText itPaymentCard;

    private boolean creditCardInputValid;
    private boolean dateCreditCardValid;
    private boolean csvCreditCardValid;
    private boolean creditCardInputComplete;
    /**
     * Length of the card number text after the previous edit, compared with the new length to tell
     * typing from deleting.
     */
    private int lastLength;
    /**
     * Length of the expiry text after the previous edit; a drop from 3 to 2 means the slash was
     * deleted.
     */
    private int lastDateLength;
    private int lastCSVLength;
    private View viewContainer;
    private InputText itCSVCreditCard;
    private InputText itDateCreditCard;
    private InputText itShortCreditCard;
    /**
     * Month as 1 to 12, set in init from the calendar.
     */
    private int currentMonth;
    /**
     * Last two digits of the current year, so it can be compared directly with the two-digit "YY"
     * part of the expiry.
     */
    private int currentYear;
    /**
     * Card type picked from the leading digits, or 0 when none is recognised; it decides the
     * spacing pattern, the full length and the code length.
     */
    private int paymentCardType;
    private View llVerifyCardData;
    private CreditCardCallback creditCardCallback;
    private CreditCard creditCard;

    private Context context;

    /**
     * Builds the control from a container that holds the card, expiry and code fields, wires their
     * listeners and then resets everything through init. The second constructor does the same work
     * from an activity.
     */
    public CreditCardInputControl(View viewContainer, CreditCardCallback creditCardCallback)
    {
        lastLength = lastDateLength = lastCSVLength = 0;

        this.creditCardCallback = creditCardCallback;
        this.context = viewContainer.getContext();
        this.viewContainer = viewContainer;

        itPaymentCard = viewContainer.findViewById(R.id.itPaymentCard);
        itPaymentCard.addTextChangedListener(this);
        llVerifyCardData = viewContainer.findViewById(R.id.llVerifyCardData);
        itCSVCreditCard = viewContainer.findViewById(R.id.itCSVCreditCard);
        itDateCreditCard = viewContainer.findViewById(R.id.itDateCreditCard);

        // Deleting in an empty expiry field brings the card number field back so the number can be
        // corrected. The listener returns false, so the key still gets its normal handling.
        itDateCreditCard.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                if (keyCode == KeyEvent.KEYCODE_DEL)
                {
                    if (itDateCreditCard.getText().toString().length() == 0)
                    {
                        showCreditCardInput();
                        return false;
                    }
                }

                return false;
            }
        });

        // Returns false on every path, so code deletions are never consumed here.
        itCSVCreditCard.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                if (keyCode == KeyEvent.KEYCODE_DEL)
                {
                    if (itCSVCreditCard.getText().toString().length() == 0)
                    {
                        return false;
                    }
                }

                return false;
            }
        });


        // Keeps the expiry text in "MM/YY" form, adding or removing the slash and rejecting
        // impossible digits. It sets dateCreditCardValid only when a complete date is not in a
        // past month.
        itDateCreditCard.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Cleared first, so any branch that does not reach a complete future date leaves
                // the date invalid.
                dateCreditCardValid = false;
                int currentLength = itDateCreditCard.getText().toString().length();

                // Empty text with an empty previous state also returns to the card number field,
                // as the key listener does.
                if(currentLength == 0)
                {
                    if(lastDateLength == 0)
                    {
                        showCreditCardInput();
                    }
                }
                else if(currentLength == 1)
                {
                    // A first month digit of 2 to 9 can only be a single-digit month, so "7"
                    // becomes "07/" at once. Setting the text runs this watcher again, and
                    // currentLength is set to the new length so the final lastDateLength stays in
                    // step.
                    Integer firstMonthDigit = Integer.valueOf(itDateCreditCard.getText().toString());
                    if(firstMonthDigit > 1)
                    {
                        itDateCreditCard.setText("0" + firstMonthDigit + "/", TextView.BufferType.EDITABLE);
                        currentLength = 3;
                    }
                }
                else if(currentLength == 2)
                {
                    // Length dropping from 3 to 2 means the user erased the slash, so the month
                    // digit before it goes too: "07/" becomes "07", then "0".
                    if(lastDateLength == 3)
                    {
                        itDateCreditCard.setText(itDateCreditCard.getText().toString().substring(0, 1), TextView.BufferType.EDITABLE);
                        currentLength = 1;
                    }
                    else
                    {
                        Integer firstMonthDigit = Integer.valueOf(itDateCreditCard.getText().toString().substring(0, 1));
                        Integer secondMonthDigit = Integer.valueOf(itDateCreditCard.getText().toString().substring(1, 2));
                        // With "0" first, 01 to 09 get a slash and "00" falls back to "0". With
                        // "1" first, only 10 to 12 are kept.
                        switch (firstMonthDigit)
                        {
                            case 0:
                                if (secondMonthDigit != 0)
                                {
                                    itDateCreditCard.setText(itDateCreditCard.getText().toString() + "/", TextView.BufferType.EDITABLE);
                                    currentLength = 3;
                                }
                                else
                                {
                                    itDateCreditCard.setText(firstMonthDigit + "", TextView.BufferType.EDITABLE);
                                    currentLength = 1;
                                }
                                break;
                            case 1:
                                if (secondMonthDigit == 0 || secondMonthDigit == 1 || secondMonthDigit == 2)
                                {
                                    itDateCreditCard.setText(itDateCreditCard.getText().toString() + "/", TextView.BufferType.EDITABLE);
                                    currentLength = 3;
                                }
                                else
                                {
                                    itDateCreditCard.setText(firstMonthDigit + "", TextView.BufferType.EDITABLE);
                                }
                        }
                    }
                }
                else if(currentLength == 4)
                {
                    // A year beginning with 0 is dropped, leaving "MM/", so years 00 to 09 can
                    // never be entered.
                    Integer firstYearDigit = Integer.valueOf(itDateCreditCard.getText().toString().substring(3, 4));
                    if(firstYearDigit == 0)
                    {
                        itDateCreditCard.setText(itDateCreditCard.getText().toString().substring(0, 3), TextView.BufferType.EDITABLE);
                        currentLength = 3;
                    }
                }
                else if(currentLength == 5)
                {
                    // Two-digit years are compared with currentYear. With currentYear 30 and
                    // currentMonth 6, "05/31" passes, "06/30" passes because the month is not
                    // earlier, and "05/30" is cut back to "05/3".
                    Integer year = Integer.valueOf(itDateCreditCard.getText().toString().substring(3, 5));

                    if(year > currentYear)
                    {
                        // A complete, acceptable date moves focus on to the security code field.
                        itCSVCreditCard.requestFocus();
                        dateCreditCardValid = true;
                    }
                    else
                    {
                        if(year == currentYear)
                        {
                            Integer month = Integer.valueOf(itDateCreditCard.getText().toString().substring(0, 2));

                            if(month >= currentMonth)
                            {
                                itCSVCreditCard.requestFocus();
                                dateCreditCardValid = true;
                            }
                            else
                            {
                                itDateCreditCard.setText(itDateCreditCard.getText().toString().substring(0, 4), TextView.BufferType.EDITABLE);
                                currentLength = 4;
                            }
                        }
                        else
                        {
                            itDateCreditCard.setText(itDateCreditCard.getText().toString().substring(0, 4), TextView.BufferType.EDITABLE);
                            currentLength = 4;
                        }
                    }
                }

                // The setText calls above leave the cursor at the start, so it is moved to the
                // end. lastDateLength takes the adjusted length for the next edit.
                itDateCreditCard.setSelection(itDateCreditCard.getText().length());
                lastDateLength = currentLength;
                notifyCreditCardValid();
            }
        });

        // Limits the security code to 3 characters unless the type is American Express, which
        // allows 4.
        itCSVCreditCard.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                int currentLength = s.toString().length();

                csvCreditCardValid = false;

                // A fourth character on a non-Amex card is trimmed off: "1234" becomes "123". The
                // nested watcher run sets the flag, and this run then sets it again from the
                // adjusted length.
                if(currentLength == 4 && paymentCardType != InputText.AMERICAN_EXPRESS)
                {
                    itCSVCreditCard.setText(itCSVCreditCard.getText().toString().substring(0, 3), TextView.BufferType.EDITABLE);
                    itCSVCreditCard.setSelection(itCSVCreditCard.getText().length());
                    currentLength = 3;
                }

                // Valid only at the exact length for the card type. The card number watcher runs
                // the same check after each number edit, so it follows paymentCardType.
                if ((currentLength == 3 && paymentCardType != InputText.AMERICAN_EXPRESS) || (currentLength == 4 && paymentCardType == InputText.AMERICAN_EXPRESS))
                {
                    csvCreditCardValid = true;
                }

                notifyCreditCardValid();
            }
        });

        init();
    }

    /**
     * Builds the same control from a context that must be an AppCompatActivity, looking the fields
     * up in the activity. The content root becomes viewContainer for later visibility changes.
     */
    public CreditCardInputControl(Context context, CreditCardCallback creditCardCallback)
    {
        lastLength = lastDateLength = lastCSVLength = 0;

        this.creditCardCallback = creditCardCallback;
        this.context = context;

        // The cast fails with ClassCastException if the context is not an AppCompatActivity.
        AppCompatActivity activity = (AppCompatActivity) context;
        this.viewContainer = activity.findViewById(android.R.id.content);

        itPaymentCard = activity.findViewById(R.id.itPaymentCard);
        itPaymentCard.addTextChangedListener(this);
        llVerifyCardData = activity.findViewById(R.id.llVerifyCardData);
        itCSVCreditCard = activity.findViewById(R.id.itCSVCreditCard);
        itDateCreditCard = activity.findViewById(R.id.itDateCreditCard);

        itDateCreditCard.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                if (keyCode == KeyEvent.KEYCODE_DEL)
                {
                    if (itDateCreditCard.getText().toString().length() == 0)
                    {
                        showCreditCardInput();
                        return false;
                    }
                }

                return false;
            }
        });

        // In this variant, deleting in an empty code field puts the cursor at the end of the
        // expiry text. Focus does not move.
        itCSVCreditCard.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                if (keyCode == KeyEvent.KEYCODE_DEL)
                {
                    if (itCSVCreditCard.getText().toString().length() == 0)
                    {
                        itDateCreditCard.setSelection(itDateCreditCard.getText().length());
                        return false;
                    }
                }

                return false;
            }
        });


        // Same expiry formatting and validation as the watcher in the first constructor; a change
        // to one must be made in both.
        itDateCreditCard.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                dateCreditCardValid = false;
                int currentLength = itDateCreditCard.getText().toString().length();

                if(currentLength == 0)
                {
                    if(lastDateLength == 0)
                    {
                        showCreditCardInput();
                    }
                }
                else if(currentLength == 1)
                {
                    Integer firstMonthDigit = Integer.valueOf(itDateCreditCard.getText().toString());
                    if(firstMonthDigit > 1)
                    {
                        itDateCreditCard.setText("0" + firstMonthDigit + "/", TextView.BufferType.EDITABLE);
                        currentLength = 3;
                    }
                }
                else if(currentLength == 2)
                {
                    if(lastDateLength == 3)
                    {
                        itDateCreditCard.setText(itDateCreditCard.getText().toString().substring(0, 1), TextView.BufferType.EDITABLE);
                        currentLength = 1;
                    }
                    else
                    {
                        Integer firstMonthDigit = Integer.valueOf(itDateCreditCard.getText().toString().substring(0, 1));
                        Integer secondMonthDigit = Integer.valueOf(itDateCreditCard.getText().toString().substring(1, 2));
                        switch (firstMonthDigit)
                        {
                            case 0:
                                if (secondMonthDigit != 0)
                                {
                                    itDateCreditCard.setText(itDateCreditCard.getText().toString() + "/", TextView.BufferType.EDITABLE);
                                    currentLength = 3;
                                }
                                else
                                {
                                    itDateCreditCard.setText(firstMonthDigit + "", TextView.BufferType.EDITABLE);
                                    currentLength = 1;
                                }
                                break;
                            case 1:
                                if (secondMonthDigit == 0 || secondMonthDigit == 1 || secondMonthDigit == 2)
                                {
                                    itDateCreditCard.setText(itDateCreditCard.getText().toString() + "/", TextView.BufferType.EDITABLE);
                                    currentLength = 3;
                                }
                                else
                                {
                                    itDateCreditCard.setText(firstMonthDigit + "", TextView.BufferType.EDITABLE);
                                }
                        }
                    }
                }
                else if(currentLength == 4)
                {
                    Integer firstYearDigit = Integer.valueOf(itDateCreditCard.getText().toString().substring(3, 4));
                    if(firstYearDigit == 0)
                    {
                        itDateCreditCard.setText(itDateCreditCard.getText().toString().substring(0, 3), TextView.BufferType.EDITABLE);
                        currentLength = 3;
                    }
                }
                else if(currentLength == 5)
                {
                    Integer year = Integer.valueOf(itDateCreditCard.getText().toString().substring(3, 5));

                    if(year > currentYear)
                    {
                        itCSVCreditCard.requestFocus();
                        dateCreditCardValid = true;
                    }
                    else
                    {
                        if(year == currentYear)
                        {
                            Integer month = Integer.valueOf(itDateCreditCard.getText().toString().substring(0, 2));

                            if(month >= currentMonth)
                            {
                                itCSVCreditCard.requestFocus();
                                dateCreditCardValid = true;
                            }
                            else
                            {
                                itDateCreditCard.setText(itDateCreditCard.getText().toString().substring(0, 4), TextView.BufferType.EDITABLE);
                                currentLength = 4;
                            }
                        }
                        else
                        {
                            itDateCreditCard.setText(itDateCreditCard.getText().toString().substring(0, 4), TextView.BufferType.EDITABLE);
                            currentLength = 4;
                        }
                    }
                }

                itDateCreditCard.setSelection(itDateCreditCard.getText().length());
                lastDateLength = currentLength;
                notifyCreditCardValid();
            }
        });

        // Same security code length rules as the watcher in the first constructor.
        itCSVCreditCard.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                int currentLength = s.toString().length();

                csvCreditCardValid = false;

                if(currentLength == 4 && paymentCardType != InputText.AMERICAN_EXPRESS)
                {
                    itCSVCreditCard.setText(itCSVCreditCard.getText().toString().substring(0, 3), TextView.BufferType.EDITABLE);
                    itCSVCreditCard.setSelection(itCSVCreditCard.getText().length());
                    currentLength = 3;
                }

                if ((currentLength == 3 && paymentCardType != InputText.AMERICAN_EXPRESS) || (currentLength == 4 && paymentCardType == InputText.AMERICAN_EXPRESS))
                {
                    csvCreditCardValid = true;
                }

                notifyCreditCardValid();
            }
        });

        init();
    }

    /**
     * Returns the form to its start state: number field shown, expiry and code block hidden, all
     * fields empty, type unknown. It also reads today's month and year used by the expiry check.
     */
    public void init()
    {
        itPaymentCard.init();

        // The setText calls below run the watchers, which may also call the callback.
        paymentCardType = 0;
        itPaymentCard.setVisibility(View.VISIBLE);
        llVerifyCardData.setVisibility(View.GONE);
        itShortCreditCard.setFocusable(false);
        itCSVCreditCard.setText("", TextView.BufferType.EDITABLE);
        itDateCreditCard.setText("", TextView.BufferType.EDITABLE);
        itShortCreditCard.setText("", TextView.BufferType.EDITABLE);

        Calendar today = Calendar.getInstance();
        // The year is turned into text and characters 2 to 3 are kept, which gives the last two
        // digits of a four-digit year.
        currentYear = Integer.valueOf(Integer.valueOf(today.get(Calendar.YEAR)).toString().substring(2,4));
        currentMonth = today.get(Calendar.MONTH) + 1;// MONTH STARTS AT 0. 'October' is 9

        // Cleared again after the setText calls, because those runs of the watchers may have
        // changed the flags.
        creditCardInputValid = false;
        dateCreditCardValid = false;
        csvCreditCardValid = false;
    }

    public InputText getItPaymentCard()
    {
        return itPaymentCard;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }

    /**
     * Runs after each change to the card number. The formatted layout is "4444 4444 4444 4444" (19
     * characters) for Visa and Mastercard and "4444 666666 55555" (17 characters) for American
     * Express. Spaces go at indexes 4, 9 and 14, or 4 and 11. Each setText here runs this method
     * again, so currentLength is changed to match the new text before it is stored in lastLength.
     */
    @Override
    public void afterTextChanged(Editable s)
    {
        // Both flags start false, so only the length cases 17 and 19 can make the number complete
        // or valid.
        creditCardInputComplete = false;
        creditCardInputValid = false;

        int currentLength = itPaymentCard.getText().toString().length();

        switch (currentLength)
        {
            case 0:
                paymentCardType = 0;
                itPaymentCard.updateCompoundDrawablesAndType(paymentCardType);
                break;
            case 1:
                // One digit: 4 means Visa and 5 means Mastercard; any other digit clears the type.
                Integer paymentCardTypeStart = Integer.valueOf(itPaymentCard.getText().toString());
                switch (paymentCardTypeStart)
                {
                    case 4:
                        paymentCardType = InputText.VISA_CARD;
                        itPaymentCard.updateCompoundDrawablesAndType(paymentCardType);
                        break;
                    case 5:
                        paymentCardType = InputText.MASTER_CARD;
                        itPaymentCard.updateCompoundDrawablesAndType(paymentCardType);
                        break;
                    default:
                        paymentCardType = 0;
                        itPaymentCard.updateCompoundDrawablesAndType(paymentCardType);
                }
                break;
            case 2:
                // Two digits: 34 or 37 switch to American Express. Other values keep the type
                // chosen from the first digit.
                paymentCardTypeStart =  Integer.valueOf(itPaymentCard.getText().toString());
                switch (paymentCardTypeStart)
                {
                    case 34:
                    case 37:
                        paymentCardType = InputText.AMERICAN_EXPRESS;
                        itPaymentCard.updateCompoundDrawablesAndType(paymentCardType);
                        break;
                }
                break;
            case 4:
                // Reaching 4 from 3 means a digit was typed, so a space is appended. Reaching 4
                // from 5 means the space was deleted, so the digit before it goes too: "1234"
                // becomes "123".
                if(lastLength==3)
                {
                    itPaymentCard.setText(itPaymentCard.getText().toString() + " ", TextView.BufferType.EDITABLE);
                    itPaymentCard.setSelection(itPaymentCard.getText().length());
                    currentLength ++;
                }
                else if(lastLength==5)
                {
                    itPaymentCard.setText(itPaymentCard.getText().toString().substring(0, 3), TextView.BufferType.EDITABLE);
                    itPaymentCard.setSelection(itPaymentCard.getText().length());
                    currentLength--;
                }
                break;
            //for VISA AND MASTERCARD
            case 9:
                // Same typed-or-deleted rule for the second space of the 4-4-4-4 layout. American
                // Express has no space here.
                if(paymentCardType != InputText.AMERICAN_EXPRESS)
                {
                    if (lastLength == 8)
                    {
                        itPaymentCard.setText(itPaymentCard.getText().toString() + " ", TextView.BufferType.EDITABLE);
                        itPaymentCard.setSelection(itPaymentCard.getText().length());
                        currentLength++;
                    }
                    else if (lastLength == 10)
                    {
                        itPaymentCard.setText(itPaymentCard.getText().toString().substring(0, 8), TextView.BufferType.EDITABLE);
                        itPaymentCard.setSelection(itPaymentCard.getText().length());
                        currentLength--;
                    }
                }
                break;
            case 11:
                // Second and last space of the Amex 4-6-5 layout: "3782 822463" gets a space after
                // it, and deleting that space also drops the 6.
                if(paymentCardType == InputText.AMERICAN_EXPRESS)
                {
                    if (lastLength == 10)
                    {
                        itPaymentCard.setText(itPaymentCard.getText().toString() + " ", TextView.BufferType.EDITABLE);
                        itPaymentCard.setSelection(itPaymentCard.getText().length());
                        currentLength ++;
                    }
                    else if (lastLength == 12)
                    {
                        itPaymentCard.setText(itPaymentCard.getText().toString().substring(0, 10), TextView.BufferType.EDITABLE);
                        itPaymentCard.setSelection(itPaymentCard.getText().length());
                        currentLength--;
                    }
                }
                break;
            //for VISA AND MASTERCARD
            case 14:
                if(paymentCardType != InputText.AMERICAN_EXPRESS)
                {
                    if (lastLength == 13)
                    {
                        itPaymentCard.setText(itPaymentCard.getText().toString() + " ", TextView.BufferType.EDITABLE);
                        itPaymentCard.setSelection(itPaymentCard.getText().length());
                        currentLength ++;
                    }
                    else if (lastLength == 15)
                    {
                        itPaymentCard.setText(itPaymentCard.getText().toString().substring(0, 13), TextView.BufferType.EDITABLE);
                        itPaymentCard.setSelection(itPaymentCard.getText().length());
                        currentLength--;
                    }
                }
                break;

            case 17:
                // An Amex number is complete at 17 characters. The Luhn check runs on the 15
                // digits left after the spaces are removed.
                if(paymentCardType == InputText.AMERICAN_EXPRESS)
                {
                    creditCardInputComplete = true;
                    if(LuhnValidator.isLuhnNumberValid(itPaymentCard.getText().toString().replace(" ", "")))
                    {
                        creditCardInputValid = true;
                    }
                    else
                    {
                        creditCardInputValid = false;
                    }
                }
                break;

            // An 18th character on an Amex number is trimmed, which caps it at 17.
            case 18:
                if(paymentCardType == InputText.AMERICAN_EXPRESS)
                {
                    itPaymentCard.setText(itPaymentCard.getText().toString().substring(0, 17), TextView.BufferType.EDITABLE);
                    itPaymentCard.setSelection(itPaymentCard.getText().length());
                    currentLength--;
                }
                break;

            // 19 characters is the full 16-digit layout. It is complete for every type, but
            // validity is computed only for non-Amex cards.
            case 19:
                creditCardInputComplete = true;
                if(paymentCardType != InputText.AMERICAN_EXPRESS)
                {
                    if(LuhnValidator.isLuhnNumberValid(itPaymentCard.getText().toString().replace(" ", "")))
                    {
                        creditCardInputValid = true;
                    }
                    else
                    {
                        creditCardInputValid = false;
                    }
                }
                break;

        }

        // A complete number that passes Luhn swaps to the expiry and code block. A complete number
        // that fails turns red, and any incomplete number is shown in the normal gray.
        if(creditCardInputComplete)
        {
            if(creditCardInputValid)
            {
                hideCreditCardInput();
            }
            else
            {
                itPaymentCard.setTextColor(context.getResources().getColor(R.color.red));
            }
        }
        else
        {
            itPaymentCard.setTextColor(context.getResources().getColor(R.color.grayl));
        }

        // The code flag is worked out again because the card type may have changed; for example,
        // "123" stops being valid when the number turns into American Express.
        lastLength = currentLength;
        int csvLength = itCSVCreditCard.getText().toString().length();
        csvCreditCardValid = (csvLength == 3 && paymentCardType != InputText.AMERICAN_EXPRESS) || (csvLength == 4 && paymentCardType == InputText.AMERICAN_EXPRESS);
        notifyCreditCardValid();
    }

    /**
     * Hides the number field and shows the expiry and code block. It copies the last four
     * characters of the number into itShortCreditCard.
     */
    private void hideCreditCardInput()
    {
        viewContainer.findViewById(R.id.itPaymentCard).setVisibility(View.GONE);
        viewContainer.findViewById(R.id.llVerifyCardData).setVisibility(View.VISIBLE);

        // This runs only after a complete number, so the text is at least 17 characters and the
        // four-character substring cannot go out of range.
        itShortCreditCard.setText(itPaymentCard.getText().toString().substring(itPaymentCard.getText().toString().length() - 4, itPaymentCard.getText().toString().length()), TextView.BufferType.EDITABLE);

        switch (paymentCardType)
        {
            case InputText.VISA_CARD:
                break;
            case InputText.MASTER_CARD:
                break;
            case InputText.AMERICAN_EXPRESS:
                break;
        }
    }

    /**
     * Shows the number field again for editing, hides the expiry and code block, and puts the
     * cursor after the last character.
     */
    private void showCreditCardInput()
    {
        viewContainer.findViewById(R.id.itPaymentCard).setVisibility(View.VISIBLE);
        viewContainer.findViewById(R.id.llVerifyCardData).setVisibility(View.GONE);
        itPaymentCard.setSelection(itPaymentCard.getText().length());
    }

    /**
     * Called at the end of every watcher run. onComplete fires each time all three flags hold, so
     * it can fire more than once, and onChange fires after every edit. Both are skipped when the
     * callback is null.
     */
    private void notifyCreditCardValid()
    {
        if(isCreditCardValid() && creditCardCallback != null)
        {
            creditCardCallback.onComplete();
        }

        if(creditCardCallback != null)
        {
            creditCardCallback.onChange();
        }
    }

    public boolean isCreditCardInputValid()
    {
        return creditCardInputValid;
    }

    public boolean isDateCreditCardValid()
    {
        return dateCreditCardValid;
    }

    public boolean isCSVCreditCardValid()
    {
        return csvCreditCardValid;
    }

    /**
     * True only when the number passes Luhn, the expiry is a complete current or future "MM/YY",
     * and the code length fits the card type.
     */
    public boolean isCreditCardValid()
    {
        return creditCardInputValid && dateCreditCardValid && csvCreditCardValid;
    }

    public InputText getItDateCreditCard()
    {
        return itDateCreditCard;
    }

    public InputText getItCSVCreditCard()
    {
        return itCSVCreditCard;
    }

    /**
     * Returns null unless isCreditCardValid holds. Otherwise it builds a CreditCard from the field
     * texts, with the spaces removed from the number.
     */
    public CreditCard getCreditCard()
    {
        CreditCard creditCard = null;

        if(isCreditCardValid())
        {
            creditCard = new CreditCard();
            creditCard.setCardNumber(getItPaymentCard().getText().toString().replace(" ", ""));
            creditCard.setCvv2(getItCSVCreditCard().getText().toString());
            // A valid expiry is always "MM/YY", so splitting on "/" gives exactly the month and
            // year parts, for example "07" and "31".
            String[] arrayDate = getItDateCreditCard().getText().toString().split("/");
            creditCard.setExpirationMonth(arrayDate[0]);
            creditCard.setExpirationYear(arrayDate[1]);
        }

        return creditCard;
    }
}
