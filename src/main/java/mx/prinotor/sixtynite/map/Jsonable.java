/*
 * Contract for types that can render themselves as a JSON string.
 */
package mx.prinotor.sixtynite.map;

public interface Jsonable {
    public String toJson();
}
