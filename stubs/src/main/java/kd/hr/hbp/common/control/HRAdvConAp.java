/* Stand-in for the HR base platform class kd.hr.hbp.common.control.HRAdvConAp: an advanced container with a fluent Builder whose setters fill the container it builds. */
package kd.hr.hbp.common.control;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.form.container.AdvConAp;

public class HRAdvConAp extends AdvConAp {

    public static class Builder {
        private final HRAdvConAp ap = new HRAdvConAp();

        public Builder(String key) {
            ap.setKey(key);
        }

        public Builder setName(String name) {
            ap.setName(new LocaleString(name));
            return this;
        }

        public Builder setWidth(String width) {
            ap.setWidth(new LocaleString(width));
            return this;
        }

        public Builder setBackColor(String backColor) {
            ap.setBackColor(backColor);
            return this;
        }

        public Builder setGrow(int grow) {
            ap.setGrow(grow);
            return this;
        }

        public Builder setShrink(int shrink) {
            ap.setShrink(shrink);
            return this;
        }

        public Builder setPaddingTop(String padding) {
            ap.setPaddingTop(padding);
            return this;
        }

        public Builder setPaddingBottom(String padding) {
            ap.setPaddingBottom(padding);
            return this;
        }

        public Builder setCollapsible(boolean collapsible) {
            ap.setCollapsible(collapsible);
            return this;
        }

        public AdvConAp build() {
            return ap;
        }
    }
}
