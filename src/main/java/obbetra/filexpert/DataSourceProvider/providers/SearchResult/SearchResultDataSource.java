/*
 * The contract a searchable provider fulfils for SearchProcess and for the file result provider.
 */
package obbetra.filexpert.DataSourceProvider.providers.SearchResult;

import valvolio.java.BackgroudTask.BackgroudTask;

import java.util.List;

import obbetra.filexpert.DataSourceProvider.FeLogicFile;

public interface SearchResultDataSource {
	public void cleanResult();

	public void performSearch(String query, BackgroudTask task);

	public void endSearch();

	public List<FeLogicFile> getSearchResults();
}
