package obbetra.filexpert.util;

public class AppUtils {
}
