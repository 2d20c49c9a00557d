/* Stand-in for the Kingdee Cosmic platform class kd.bos.entity.BasedataEntityType: the type of a basedata entity, with the id of its owning application. */
package kd.bos.entity;

public class BasedataEntityType extends MainEntityType {
    private String appId;

    public BasedataEntityType(String name) {
        super(name);
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
