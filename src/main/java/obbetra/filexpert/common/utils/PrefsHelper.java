package obbetra.filexpert.common.utils;

public class PrefsHelper {
}
