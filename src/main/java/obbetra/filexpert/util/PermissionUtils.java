package obbetra.filexpert.util;

public class PermissionUtils {
}
