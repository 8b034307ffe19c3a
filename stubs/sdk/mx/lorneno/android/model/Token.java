// Stand-in for the card-tokenising SDK mx.lorneno.android (Openpay-shaped): a card token.
package mx.lorneno.android.model;

public class Token {

    private final String id;

    public Token(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
