package obbetra.filexpert.util;

public class Des3 {
}
