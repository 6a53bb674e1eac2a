package obbetra.filexpert.util;

public class NetworkUtils {
}
