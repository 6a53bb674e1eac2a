package obbetra.filexpert.core;

public class EventSender {
}
