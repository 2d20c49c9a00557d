/* Stand-in for the Kingdee Cosmic platform class kd.bos.metadata.deploy.DeployMetadata: gives the binder of the design-time metadata serializer (inert here). */
package kd.bos.metadata.deploy;

import kd.bos.dataentity.serialization.DcBinder;

public class DeployMetadata {

    public static DcBinder getDCBinder() {
        return new DcBinder();
    }
}
