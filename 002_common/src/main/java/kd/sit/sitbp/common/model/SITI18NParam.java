/*
 * An immutable multi-language text reference made of default text, a resource key and a resource
 * project.
 */
package kd.sit.sitbp.common.model;

import kd.bos.dataentity.resource.ResManager;

/**
 * 多语言文本：默认文本、资源编码及所属资源项目
 */
public class SITI18NParam {

    private final String text;
    private final String resourceKey;
    private final String projectKey;

    public SITI18NParam(String text, String resourceKey, String projectKey) {
        this.text = text;
        this.resourceKey = resourceKey;
        this.projectKey = projectKey;
    }

    /**
     * Loads the localized text with the stored default text, key and project, formatted with
     * params.
     */
    public String loadKDString(Object... params) {
        return ResManager.loadKDString(text, resourceKey, projectKey, params);
    }
}
