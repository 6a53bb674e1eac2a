package obbetra.filexpert.utils;

public class DES {
}
