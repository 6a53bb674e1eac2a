package obbetra.filexpert.model.implement.net.ftp;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.util.Collections;

/** The FTP server the FTP tests talk to: Apache FtpServer in-process on 127.0.0.1 at a free port. */
public final class LocalFtpServer {

    private LocalFtpServer() {
    }

    /** A started server whose users (name, password, home; a null password is an anonymous user) may write when writable. */
    public static FtpServer start(boolean writable, String... users) throws Exception {
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(0);
        factory.addListener("default", listener.createListener());
        UserManager manager = new PropertiesUserManagerFactory().createUserManager();
        for (int i = 0; i < users.length; i += 3) {
            BaseUser user = new BaseUser();
            user.setName(users[i]);
            user.setPassword(users[i + 1]);
            user.setHomeDirectory(users[i + 2]);
            if (writable && users[i + 1] != null) {
                user.setAuthorities(Collections.singletonList(new WritePermission()));
            }
            manager.save(user);
        }
        factory.setUserManager(manager);
        FtpServer server = factory.createServer();
        server.start();
        return server;
    }

    public static int port(FtpServer server) {
        return ((DefaultFtpServer) server).getListener("default").getPort();
    }
}
