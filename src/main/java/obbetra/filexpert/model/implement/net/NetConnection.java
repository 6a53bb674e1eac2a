/*
 * Extends a network session with a timeout setting, connecting to or opening an account session
 * (both return a NetCountProvider) and logging out by account.
 */
package obbetra.filexpert.model.implement.net;

public interface NetConnection extends NetSession {

    void setTimeout(String account, int timeout);
    NetCountProvider connect(String account, boolean share, String access);
    NetCountProvider openSession(String account);

    @Override
    void logout(String account);
}
