/*
 * Editable handed to the input method; it copies whatever text it is given and adds no behaviour
 * of its own.
 */
package mx.prinotor.sixtynite.util;

import android.text.SpannableStringBuilder;

/**
 * The Editable that InputConnectionAccomodatingLatinIMETypeNullIssues hands to the IME. It starts
 * with ONE_UNPROCESSED_CHARACTER, which the IME can delete as a backspace.
 */
public class EditableAccomodatingLatinIMETypeNullIssues extends SpannableStringBuilder {

    /**
     * Shared by all instances; the constructor does not add it, so the caller must pass a source
     * that starts with it.
     */
    public static CharSequence ONE_UNPROCESSED_CHARACTER = "/";

    public EditableAccomodatingLatinIMETypeNullIssues(CharSequence source) {
        super(source);
    }
}
