package obbetra.filexpert.util;

public class DeviceInfo {
}
