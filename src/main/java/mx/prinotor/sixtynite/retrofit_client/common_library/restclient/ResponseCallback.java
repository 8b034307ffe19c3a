/*
 * Receives an asynchronous call's result: a parsed model on success, or an error.
 */
package mx.prinotor.sixtynite.retrofit_client.common_library.restclient;

/**
 * Retrofit CallBacks
 */
public interface ResponseCallback<T> {

    public void success(T responseModel);

    public void error(ResponseError responseError);

}
