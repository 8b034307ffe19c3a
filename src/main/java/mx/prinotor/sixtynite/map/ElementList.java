package mx.prinotor.sixtynite.map;

/**
 * Defines the property or the advertising to set a single section or multiple properties in the same section
 *
 */
public class ElementList {

    /**
     * Common base so that properties and advertising share one list type.
     */
    public ElementList() {
    }
}
