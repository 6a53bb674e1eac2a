/*
 * Gives a share link for the item at a list position; the share-link thread casts the current
 * provider to this type.
 */
package obbetra.filexpert.dataprovider.cloud;

public interface CloudFileLink {
    public String getFileLink(int position);
}
