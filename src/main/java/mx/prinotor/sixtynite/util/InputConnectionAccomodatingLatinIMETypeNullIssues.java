package mx.prinotor.sixtynite.util;

import android.os.Build;
import android.text.Editable;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;

/**
 * From API 14, keeps its own Editable that always holds one placeholder character before the
 * cursor. This gives the IME something to delete, and a single backspace reaches the view as a DEL
 * key press.
 */
public class InputConnectionAccomodatingLatinIMETypeNullIssues extends BaseInputConnection {

    public InputConnectionAccomodatingLatinIMETypeNullIssues(View targetView, boolean fullEditor) {
        super(targetView, fullEditor);

    }

    //Needed to track characters for Latin-IME
    Editable myEditable = null;

    @Override
    public Editable getEditable() {
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ) {

            if ( myEditable == null ) {
                // The first time, we initialize our fake Editable
                myEditable = new EditableAccomodatingLatinIMETypeNullIssues(EditableAccomodatingLatinIMETypeNullIssues
                        .ONE_UNPROCESSED_CHARACTER);
                // The cursor goes after the placeholder so a backspace has a character to its
                // left.
                Selection.setSelection(myEditable, 1);
            } else if ( myEditable.length() == 0 ) {
                // Once emptied, put the placeholder character back before the cursor.
                myEditable.append(EditableAccomodatingLatinIMETypeNullIssues.ONE_UNPROCESSED_CHARACTER);
                Selection.setSelection(myEditable, 1);
            }
            return myEditable;
        }
        else
            return super.getEditable();
    }

    @Override
    public boolean deleteSurroundingText(int leftLength, int rightLength) {
        // For Latin-IME compatibility (ICS+), check to see if it looks
        // like a normal backspace and send it as a key press instead of just
        // doing it internally.

        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ) {
            // Only a one-character delete to the left of the cursor becomes a key press; other
            // ranges go to the base class. The UP event is sent only if DOWN was accepted, and the
            // result is true only if both were.
            if ( leftLength == 1 && rightLength == 0 ){
                return super.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)) &&
                        super.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            }
        }
        return super.deleteSurroundingText(leftLength, rightLength);
    }
}
