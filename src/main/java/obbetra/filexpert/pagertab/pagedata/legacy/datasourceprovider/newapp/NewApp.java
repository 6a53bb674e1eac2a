package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.newapp;

/**
 * One recommended app as the recommendation server describes it.
 */
public class NewApp {
    public int id;
    public String name;
    public String packageName;
    public String author;
    public String des;
    public String size;
    public String versionName;
    public int versionNumber;
    public String apkUrl;
    public String iconUrl;
    /** 1: the app is opened in the market rather than downloaded. */
    public int openMarket;
    public boolean marketUrl;
    public boolean recordInstall;

    public NewApp() {
    }
}
