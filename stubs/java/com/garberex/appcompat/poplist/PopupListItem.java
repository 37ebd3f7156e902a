// Stand-in for the vendor UI library's PopupListItem (com.garberex.appcompat.poplist): one entry
// of a popup list (icon, title, enabled state), made with its Builder.
package com.garberex.appcompat.poplist;

public class PopupListItem {
    private final int iconId;
    private final String title;
    private final boolean enabled;

    PopupListItem(Builder builder) {
        this.iconId = builder.iconId;
        this.title = builder.title;
        this.enabled = builder.enabled;
    }

    public int getIconId() {
        return iconId;
    }

    public String getTitle() {
        return title;
    }

    /** True when the entry cannot be chosen (it is disabled). */
    public boolean isDisabled() {
        return !enabled;
    }

    public static class Builder {
        private int iconId;
        private String title = "";
        private boolean enabled = true;

        /** Sets the icon (a drawable resource id). */
        public Builder setIconId(int iconId) {
            this.iconId = iconId;
            return this;
        }

        /** Sets the title. */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /** Sets whether the entry can be chosen. */
        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        /** Builds the entry. */
        public PopupListItem build() {
            return new PopupListItem(this);
        }
    }
}
