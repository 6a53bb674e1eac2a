package obbetra.filexpert.util;

public class ServerController {
}
