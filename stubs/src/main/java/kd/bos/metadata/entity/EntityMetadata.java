/* Stand-in for the Kingdee Cosmic platform class kd.bos.metadata.entity.EntityMetadata: the design-time metadata of an entity; its elements (fields) in a mutable list. */
package kd.bos.metadata.entity;

import java.util.ArrayList;
import java.util.List;

public class EntityMetadata {
    private final List<EntityItem<?>> items = new ArrayList<>();

    public List<EntityItem<?>> getItems() {
        return items;
    }
}
