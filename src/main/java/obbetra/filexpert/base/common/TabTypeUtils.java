package obbetra.filexpert.base.common;

/**
 * Facts about tab (model) types that do not depend on a tab.
 */
public class TabTypeUtils {
    /**
     * True for types that open one page whatever the account: every type except the storage
     * volumes (512, one page per volume) and the network accounts (12288 to 16384).
     */
    public static boolean ignoresAccount(int type) {
        return type != 512 && (type < 12288 || type > 16384);
    }
}
