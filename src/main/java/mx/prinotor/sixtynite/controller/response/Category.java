/*
 * A category held as an id and a name, read-only.
 */
package mx.prinotor.sixtynite.controller.response;

public class Category {
    private Integer id;
    private String name;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
