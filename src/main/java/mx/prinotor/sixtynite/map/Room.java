/*
 * Holds a room's id, name, availability, image and prices for the screens and the stored
 * reservation, all through getters and setters.
 */
package mx.prinotor.sixtynite.map;

/**
 * A room as the screens and the stored reservation keep it.
 */
public class Room {

    private Integer id;
    private String name;
    /**
     * Primitive, so a room reads as not available until setAvailable(true).
     */
    private boolean available;
    private String imageUrl;
    /**
     * Double here, where Property keeps its prices as BigDecimal; both can be null until set.
     */
    private Double price;
    private Double specialPrice;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean getAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public Double getSpecialPrice() {
        return specialPrice;
    }

    public void setSpecialPrice(Double specialPrice) {
        this.specialPrice = specialPrice;
    }
}
