/* Stand-in for the Kingdee Cosmic platform class kd.bos.metadata.entity.EntityItem: a design-time element of an entity's metadata, with its design id and key. */
package kd.bos.metadata.entity;

public abstract class EntityItem<T> {
    private String id;
    private String key;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
