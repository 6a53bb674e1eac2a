package obbetra.filexpert.util2;

public class DeviceInfo {
}
