package obbetra.filexpert.dataprovider;

/**
 * Marker interface for providers whose files are local.
 */
public interface IsLocalFile {

}
