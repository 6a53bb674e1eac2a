/*
 * Callback that lets a backing cloud provider reach its wrapping provider and current
 * multi-selection.
 */
package obbetra.filexpert.DataSourceProvider.providers.cloud;

import java.util.Set;

import obbetra.filexpert.DataSourceProvider.FeDataProvider;

public interface CloudDataProviderParent {
	FeDataProvider getParentProvider();
	Set<Integer> getMulResult();
}
