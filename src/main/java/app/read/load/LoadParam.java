/*
 * Holds the options a message read view is loaded with, compared field by field, so two parameter
 * sets with equal values count as equal and hash alike.
 */
package app.read.load;

import app.mail.loader.WebViewImageState;

public final class LoadParam {
    public int readSize;
    public boolean preLoading;
    public WebViewImageState webViewAllowImageState;
    public boolean tempLightModeTheme;

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof LoadParam)) return false;
        LoadParam otherData = (LoadParam) other;
        if (this.readSize != otherData.readSize) return false;
        if (this.preLoading != otherData.preLoading) return false;
        // The image state is compared by identity, not with equals.
        if (this.webViewAllowImageState != otherData.webViewAllowImageState) return false;
        return this.tempLightModeTheme == otherData.tempLightModeTheme;
    }

    @Override
    public int hashCode() {
        int readSize = this.readSize;
        // Folds the fields in order, multiplying by 31 each time; readSize 2, preLoading true,
        // state hash h and tempLightModeTheme false give ((2*31+1)*31+h)*31 = (1953+h)*31.
        int hash = Integer.hashCode(readSize) * 31;
        boolean preLoading = this.preLoading;
        hash = (hash + (preLoading ? 1 : 0)) * 31;
        WebViewImageState webViewImageState = this.webViewAllowImageState;
        hash += webViewImageState.hashCode();
        return hash * 31 + (this.tempLightModeTheme ? 1 : 0);
    }

    @Override
    public String toString() {
        return "LoadParam(readSize=" + this.readSize + ", preLoading=" + this.preLoading + ", webViewAllowImageState=" + this.webViewAllowImageState + ", tempLightModeTheme=" + this.tempLightModeTheme + ')';
    }
}
