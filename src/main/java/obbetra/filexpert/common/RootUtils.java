package obbetra.filexpert.common;

public class RootUtils {
}
