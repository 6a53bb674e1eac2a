/*
 * Contract for providers that can return a share link for a listed item.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud;

public interface CloudFileLink {
    public String getFileLink(int position);
}
