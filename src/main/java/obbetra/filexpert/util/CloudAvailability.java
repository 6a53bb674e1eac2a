package obbetra.filexpert.util;

public class CloudAvailability {
}
