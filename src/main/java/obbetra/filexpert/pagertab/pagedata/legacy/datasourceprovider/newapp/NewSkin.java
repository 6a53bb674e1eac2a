/*
 * A NewApp that also carries an update code string.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.newapp;

class NewSkin extends NewApp {
    public String updateCode;

    NewSkin() {
    }
}
