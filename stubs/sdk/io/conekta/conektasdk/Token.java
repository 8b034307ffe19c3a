// Stand-in for the Conekta Android SDK io.conekta.conektasdk: tokenises a card without a server and
// answers on the main thread with {"id": "tok_..."} or an error {"object": "error", "code": ...}.
package io.conekta.conektasdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Token {

    private CreateToken listener;

    public Token(Activity activity) {
    }

    public void onCreateTokenListener(CreateToken listener) {
        this.listener = listener;
    }

    /**
     * A null card (one the caller could not build) is refused as "invalid_card".
     */
    public void create(Card card) {
        final JSONObject data = new JSONObject();
        String code = card == null ? "invalid_card" : card.errorCode();
        try {
            if (code == null) {
                data.put("object", "token");
                data.put("id", "tok_" + UUID.randomUUID().toString().replace("-", "").substring(0, 20));
            } else {
                data.put("object", "error");
                data.put("type", "parameter_validation_error");
                data.put("code", code);
                data.put("message", "The card was refused: " + code);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onCreateTokenReady(data);
                }
            }
        });
    }

    public interface CreateToken {
        void onCreateTokenReady(JSONObject data);
    }
}
