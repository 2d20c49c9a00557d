/* Stand-in for the Kingdee Cosmic platform interface kd.bos.entity.property.IFieldHandle: a field property that carries the feature bits of its field (see Features). */
package kd.bos.entity.property;

public interface IFieldHandle {

    long getFeatures();

    void setFeatures(long features);
}
