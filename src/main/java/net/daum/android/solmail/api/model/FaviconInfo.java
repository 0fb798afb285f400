/*
 * Groups a filter name and an icon URL with a list of domain entries added one at a time.
 */
package net.daum.android.solmail.api.model;

import java.util.ArrayList;
import java.util.List;

public class FaviconInfo {
    private String filterName;
    private String iconUrl;
    private List<FaviconDomainModel> filter;

    public String getFilterName() {
        return filterName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * Returns null until addFilter has been called once.
     */
    public List<FaviconDomainModel> getFilter() {
        return filter;
    }

    public void setFilterName(String filterName) {
        this.filterName = filterName;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void addFilter(FaviconDomainModel faviconDomainModel) {
        // The list is created on the first add.
        if (filter == null) {
            filter = new ArrayList<FaviconDomainModel>();
        }
        filter.add(faviconDomainModel);
    }

    @Override
    public String toString() {
        // Prints only the name and URL, as filterName:<name> icon:<url>; the filter list is left
        // out.
        StringBuilder sb = new StringBuilder();
        sb.append("filterName");
        sb.append(":");
        sb.append(filterName);
        sb.append(" ");
        sb.append("icon");
        sb.append(":");
        sb.append(iconUrl);
        return sb.toString();
    }
}
