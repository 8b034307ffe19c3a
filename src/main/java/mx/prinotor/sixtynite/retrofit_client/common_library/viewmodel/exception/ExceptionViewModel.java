/*
 * An Exception that carries a display title, a numeric code and a type besides its message, so it
 * can be thrown or shown. Constructors that take a message fill any field they aren't given: code
 * becomes CODE_UNKNOWN (0), type becomes TYPE_UNKNOWN (500), and title becomes an empty string.
 * The no-argument constructor leaves message and title null and code and type at 0.
 */
package mx.prinotor.sixtynite.retrofit_client.common_library.viewmodel.exception;

public class ExceptionViewModel extends Exception {

    /**
     * Used as the type by message-taking constructors that have no type argument.
     */
    public static final int TYPE_UNKNOWN = 500;
    public static final int CODE_UNKNOWN = 0;
    private String title;
    private int code;
    private int type;

    /**
     * Callers such as MapperUtil fill the fields afterwards through the setters.
     */
    public ExceptionViewModel() {
    }

    public ExceptionViewModel(String message, String title) {
        super(message);
        this.title = title;
        this.code = CODE_UNKNOWN;
        this.type = TYPE_UNKNOWN;
    }

    public ExceptionViewModel(String message) {
        super(message);
        this.title = "";
        this.code = CODE_UNKNOWN;
        this.type = TYPE_UNKNOWN;
    }

    public ExceptionViewModel(String message, int code) {
        super(message);
        this.code = code;
        this.type = TYPE_UNKNOWN;
        this.title = "";
    }

    public ExceptionViewModel(String message, int code, int type) {
        super(message);
        this.code = code;
        this.type = type;
        this.title = "";
    }

    public ExceptionViewModel(String message, int code, int type, String title) {
        super(message);
        this.code = code;
        this.type = type;
        this.title = title;
    }

    /**
     * The argument order differs from the (String, int, …) constructors: code comes first and
     * message second.
     */
    public ExceptionViewModel(int code, String message, String title) {
        super(message);
        this.code = code;
        this.title = title;
        this.type = TYPE_UNKNOWN;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
