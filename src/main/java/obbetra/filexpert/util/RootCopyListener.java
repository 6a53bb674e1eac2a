/*
 * Callback told of each RootFile copy, with its source, destination and topCall flag.
 */
package obbetra.filexpert.util;

import obbetra.filexpert.dataprovider.local.RootFile;

public abstract interface RootCopyListener {

	abstract void onCopy(final RootFile src, final RootFile dst,
			final boolean topCall);

}
