/*
 * Declares an empty interface with no methods.
 */
package obbetra.filexpert.compressor;

public interface ICompressor {

}
