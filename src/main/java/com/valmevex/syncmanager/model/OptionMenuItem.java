/*
 * One choice in a settings list, with a title, a description, an integer code and a selection
 * flag. The SyncType, UploadType and DownloadType classes each build their mode list from these
 * items.
 */
package com.valmevex.syncmanager.model;

import java.util.Objects;

public class OptionMenuItem {
    public static final int SYNC = 0;
    public static final int UPLOAD = 1;
    public static final int DOWNLOAD = 2;

    public String title;
    public String description;
    public int code;
    public boolean isSelected;

    public OptionMenuItem(String title, String description, int code, boolean isSelected) {
        this.title = title;
        this.description = description;
        this.code = code;
        this.isSelected = isSelected;
    }

    @Override
    public String toString() {
        return "OptionMenuItem{" +
                "title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", code=" + code +
                ", isSelected=" + isSelected +
                '}';
    }

    /**
     * Equality and hashCode use title, description and code but not isSelected. So an item still
     * matches itself, and keeps its hash, after its selection flips.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        OptionMenuItem that = (OptionMenuItem) o;
        return code == that.code &&
                Objects.equals(title, that.title) &&
                Objects.equals(description, that.description);
    }

    @Override
    public int hashCode() {
        return Objects.hash(title, description, code);
    }
}
