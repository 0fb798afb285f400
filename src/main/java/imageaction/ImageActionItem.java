/*
 * Immutable value that pairs a title id with a flag marking actions that need to be online. It is
 * compared, hashed and printed by both fields.
 */
package imageaction;

public final class ImageActionItem {
    public final int titleId;
    public final boolean onlineOnly;

    public ImageActionItem(int titleId, boolean onlineOnly) {
        this.titleId = titleId;
        this.onlineOnly = onlineOnly;
    }

    @Override // java.lang.Object
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // The instanceof test also rejects null, so equals(null) returns false.
        if (!(other instanceof ImageActionItem)) {
            return false;
        }
        ImageActionItem item = (ImageActionItem) other;
        if (this.titleId != item.titleId) {
            return false;
        }
        return this.onlineOnly == item.onlineOnly;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Example: titleId 5 with onlineOnly true gives 5*31+1 = 156, and with false gives 155.
        // Equal items always produce the same hash.
        return Integer.hashCode(this.titleId) * 31 + (this.onlineOnly ? 1 : 0);
    }

    @Override // java.lang.Object
    public final String toString() {
        int titleId = this.titleId;
        boolean onlineOnly = this.onlineOnly;
        StringBuilder sb = new StringBuilder();
        sb.append("ImageActionItem(titleId=");
        sb.append(titleId);
        sb.append(", onlineOnly=");
        sb.append(onlineOnly);
        sb.append(")");
        return sb.toString();
    }
}
