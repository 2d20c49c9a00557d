/* Stand-in for the Kingdee Cosmic platform class kd.bos.dataentity.serialization.DcBinder: the type binder of the metadata XML serializer; inert here, nothing reads it. */
package kd.bos.dataentity.serialization;

public class DcBinder {
}
