/*
 * Single-method callback that passes a path string on each title bar click.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider;

/**
 * 标题栏点击事件
 */
public interface TitleBarClickListener {

    public void onTitleBarClickListener(String path);
}
