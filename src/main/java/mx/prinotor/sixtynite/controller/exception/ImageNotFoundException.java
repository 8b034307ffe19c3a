/*
 * Checked exception that holds no state and always reports the same fixed message.
 */
package mx.prinotor.sixtynite.controller.exception;

public class ImageNotFoundException extends Exception {


    public ImageNotFoundException() {
    }

    @Override
    public String getMessage() {
        return "ImageNotFoundException: Image not found.";
    }
}
