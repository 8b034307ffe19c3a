/*
 * Base class for repositories, keeping the Context supplied at construction for subclasses.
 */
package mx.prinotor.sixtynite.repository;

import android.content.Context;

public abstract class AbstractRepository {

    protected final Context context;

    public AbstractRepository(Context context) {
        this.context = context;
    }
}
