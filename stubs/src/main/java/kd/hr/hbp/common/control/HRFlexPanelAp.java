/* Stand-in for the HR base platform class kd.hr.hbp.common.control.HRFlexPanelAp: a flex panel with a fluent Builder whose setters fill the panel it builds. */
package kd.hr.hbp.common.control;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.form.container.FlexPanelAp;

public class HRFlexPanelAp extends FlexPanelAp {

    public static class Builder {
        private final HRFlexPanelAp ap = new HRFlexPanelAp();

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

        public Builder setHeight(String height) {
            ap.setHeight(new LocaleString(height));
            return this;
        }

        public Builder setBackColor(String backColor) {
            ap.setBackColor(backColor);
            return this;
        }

        public Builder setForeColor(String foreColor) {
            ap.setForeColor(foreColor);
            return this;
        }

        public Builder setFontSize(int fontSize) {
            ap.setFontSize(fontSize);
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

        public Builder setZIndex(int zIndex) {
            ap.setZIndex(zIndex);
            return this;
        }

        public Builder setWrap(boolean wrap) {
            ap.setWrap(wrap);
            return this;
        }

        public Builder setDirection(String direction) {
            ap.setDirection(direction);
            return this;
        }

        public Builder setAlignItems(String alignItems) {
            ap.setAlignItems(alignItems);
            return this;
        }

        public Builder setJustifyContent(String justifyContent) {
            ap.setJustifyContent(justifyContent);
            return this;
        }

        public Builder setOverflow(String overflow) {
            ap.setOverflow(overflow);
            return this;
        }

        public Builder setCollapsible(boolean collapsible) {
            ap.setCollapsible(collapsible);
            return this;
        }

        public Builder setMarginTop(String margin) {
            ap.setMarginTop(margin);
            return this;
        }

        public Builder setMarginBottom(String margin) {
            ap.setMarginBottom(margin);
            return this;
        }

        public Builder setMarginLeft(String margin) {
            ap.setMarginLeft(margin);
            return this;
        }

        public Builder setMarginRight(String margin) {
            ap.setMarginRight(margin);
            return this;
        }

        public Builder setPaddingTop(String padding) {
            ap.setPaddingTop(padding);
            return this;
        }

        public Builder setBorderLeft(String border) {
            ap.setBorderLeft(border);
            return this;
        }

        public FlexPanelAp build() {
            return ap;
        }
    }
}
