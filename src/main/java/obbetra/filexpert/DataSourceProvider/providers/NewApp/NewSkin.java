/*
 * Adds a public updateCode string to everything NewApp already holds.
 */
package obbetra.filexpert.DataSourceProvider.providers.NewApp;

class NewSkin extends NewApp {
	public String updateCode;
}
