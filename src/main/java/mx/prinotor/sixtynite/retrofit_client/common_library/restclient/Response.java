/*
 * Reply bodies extend this for the server's success flag, which reads false when nothing sets it.
 */
package mx.prinotor.sixtynite.retrofit_client.common_library.restclient;

/** Base of the Retrofit reply bodies: the server's success flag. */
public class Response {
    private boolean success;

    public boolean isSuccess() {
        return success;
    }

    /**
     * Same value as isSuccess, boxed, so it is never null.
     */
    public Boolean getSuccess() {
        return success;
    }
}
