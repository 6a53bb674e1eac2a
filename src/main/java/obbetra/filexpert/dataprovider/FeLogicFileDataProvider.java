/*
 * Extends path-based providers with access to the current folder as an FeLogicFile and ways to get
 * writable targets.
 */
package obbetra.filexpert.dataprovider;

public interface FeLogicFileDataProvider extends FePathDataProvider {
	
	FeLogicFile getCurrentPathLogicFile();

    /**
     * Overloads: an int literal selects the int form below, while a boxed Integer selects this
     * Object form, because Java prefers reference widening over unboxing.
     */
    FeLogicFile getWritableLogicFile(Object obj);

    FeLogicFile getWritableLogicFileFromFullPath(String path);

    FeLogicFile getWritableLogicFile(int opt);
}
