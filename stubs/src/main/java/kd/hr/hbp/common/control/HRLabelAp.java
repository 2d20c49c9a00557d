/* Stand-in for the HR base platform class kd.hr.hbp.common.control.HRLabelAp: a label with a fluent Builder whose setters fill the label it builds. */
package kd.hr.hbp.common.control;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.form.control.LabelAp;

public class HRLabelAp extends LabelAp {

    public static class Builder {
        private final HRLabelAp ap = new HRLabelAp();

        public Builder(String key) {
            ap.setKey(key);
        }

        public Builder setId(String id) {
            ap.setId(id);
            return this;
        }

        public Builder setName(String name) {
            ap.setName(new LocaleString(name));
            return this;
        }

        public Builder setFontSize(int fontSize) {
            ap.setFontSize(fontSize);
            return this;
        }

        public Builder setForeColor(String foreColor) {
            ap.setForeColor(foreColor);
            return this;
        }

        public Builder setClickable(boolean clickable) {
            ap.setClickable(clickable);
            return this;
        }

        public Builder setPaddingLeft(String padding) {
            ap.setPaddingLeft(padding);
            return this;
        }

        public Builder setMarginTop(String margin) {
            ap.setMarginTop(margin);
            return this;
        }

        public LabelAp build() {
            return ap;
        }
    }
}
