/*
 * Plain mutable holder of a coupon's fields, filled through setters; only status can be read back
 * here, since Gson reads and writes the private fields directly without getters.
 */
package mx.prinotor.sixtynite.map;

/**
 * A coupon kept with the stored account (Gson-persisted) or on a property of the list.
 */
public class Coupon {

    /**
     * All fields are boxed, so each stays null until its setter runs or Gson fills it.
     */
    private Integer id;
    private String code;
    private String name;
    private String description;
    private Integer type;
    private Double value;
    private Integer status;

    public void setId(Integer id) {
        this.id = id;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void setValue(Double value) {
        this.value = value;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
