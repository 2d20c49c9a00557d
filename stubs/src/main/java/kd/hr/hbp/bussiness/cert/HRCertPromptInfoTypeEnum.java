/* Stand-in for the HR base platform enum kd.hr.hbp.bussiness.cert.HRCertPromptInfoTypeEnum: the licence-check outcomes and their codes. */
package kd.hr.hbp.bussiness.cert;

public enum HRCertPromptInfoTypeEnum {
    NORMAL("normal"),
    WARNING("warning"),
    EXCEED("exceed"),
    FORBIDDEN("forbidden");

    private final String name;

    HRCertPromptInfoTypeEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
