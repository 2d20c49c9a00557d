/* Stand-in for the Kingdee Cosmic platform class kd.bos.dataentity.serialization.DcxmlSerializer: the metadata XML serializer; its callers here only construct and configure it, never serialize, so it keeps nothing. */
package kd.bos.dataentity.serialization;

public class DcxmlSerializer {

    public DcxmlSerializer(DcBinder binder) {
    }

    public void setColloctionIgnorePKValue(boolean colloctionIgnorePKValue) {
    }
}
