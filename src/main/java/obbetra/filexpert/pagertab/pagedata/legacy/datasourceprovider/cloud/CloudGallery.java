/*
 * Contract for a provider that returns its gallery entries as an array of FeLogicFile.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud;

import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.FeLogicFile;

public interface CloudGallery {
    public FeLogicFile[] getAllPicsDir();
}
