/*
 * Advertising is an ElementList entry that can share an AvailabilityResult list with property
 * entries. Its section flag is always true, and its section type is fixed at construction. The
 * resource is attached later through the setter.
 */
package mx.prinotor.sixtynite.map;

import mx.prinotor.sixtynite.controller.response.Resource;

public class Advertising extends ElementList{

    private Boolean section;
    private Integer sectionType;
    private Resource resource;

    public Advertising(Integer sectionType) {
        this.sectionType = sectionType;
        this.section = true;
    }

    public Boolean getSection() {
        return section;
    }

    public Integer getSectionType() {
        return sectionType;
    }

    public Resource getResource() {
        return resource;
    }

    public void setResource(Resource resource) {
        this.resource = resource;
    }

}
