/*
 * Converts a ResponseError or a plain Exception into an ExceptionViewModel, returning null for
 * null input.
 */
package mx.prinotor.sixtynite.retrofit_client.common_library.util;

import mx.prinotor.sixtynite.retrofit_client.common_library.restclient.ResponseError;
import mx.prinotor.sixtynite.retrofit_client.common_library.viewmodel.exception.ExceptionCodeHandler;
import mx.prinotor.sixtynite.retrofit_client.common_library.viewmodel.exception.ExceptionViewModel;

public class MapperUtil {

    private static ExceptionCodeHandler exceptionCodeHandler;

    public static ExceptionViewModel mapToExceptionViewModel(ResponseError responseException) {
        exceptionCodeHandler = new ExceptionCodeHandler();
        if (responseException == null) return null;

        // The title comes from the handler's text for the code. An unknown code gives an empty
        // title, and the error's own message is not copied.
        String message = exceptionCodeHandler.getMessage(responseException.getCode());
        ExceptionViewModel exceptionViewModel = new ExceptionViewModel();
        exceptionViewModel.setCode(responseException.getCode());
        exceptionViewModel.setTitle(message);
        return exceptionViewModel;
    }

    public static ExceptionViewModel mapToExceptionViewModel(Exception exception) {
        if (exception == null) return null;

        // Only the title is set, so code and type keep the int default of 0.
        ExceptionViewModel exceptionViewModel = new ExceptionViewModel();
        exceptionViewModel.setTitle(exception.getMessage());
        return exceptionViewModel;
    }
}
