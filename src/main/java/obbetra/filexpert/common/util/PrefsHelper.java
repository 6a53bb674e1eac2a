package obbetra.filexpert.common.util;

public class PrefsHelper {
}
