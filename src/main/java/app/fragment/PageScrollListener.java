/*
 * Callback contract for page selection, page reset and scroll-state change notifications.
 */
package app.fragment;

public interface PageScrollListener {
    public void onPageSelected();
    public void onPageReset();
    public void onPageScrollStateChanged(int state);
}
