/*
 * Serves one FTP client connection on its own thread. run() sends a greeting for LOCAL sessions.
 * It then reads the control socket line by line in the session's encoding and hands each line to
 * CommandDispatcher, closing the socket when the client disconnects or a read fails. Command
 * handlers use sendText for replies, and openDataStream, writeBytes and readBytes for the data
 * channel. The current directory, pending file and the aborted and finished flags hold per-session
 * state. Bytes sent and received go to bandwidthControl, which also opens the data sockets.
 */
package valvolio.ftpserver;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.ByteBuffer;

public class SessionThread extends Thread {
    static int counter = 0;
    protected Socket controlSocket;
    protected BandwidthControl bandwidthControl;
    protected boolean loggedIn = false;
    protected ByteBuffer buffer = ByteBuffer.allocate(Defaults.getBufferSize());
    protected boolean active = false;
    protected boolean aborted = false;
    protected TransferStats transferStats = new TransferStats();
    protected boolean finished = false;
    protected File currentDir;
    protected Socket dataSocket;
    protected File pendingFile;
    OutputStream outputStream;
    protected String encoding;
    /**
     * Failures a LOCAL session may have before recordResult disconnects it. With 3, the fourth
     * failure disconnects.
     */
    public static int maxRetries = 3;
    int failureCount;
    private String userName;
    private String password;
    private boolean anonymous;
    public enum Source{
        LOCAL,
        PROXY
    };
    protected Source source;
    private boolean local;
    private int maxRate;

    /**
     * The session starts in the root directory from ServerGlobals. The mode argument is stored as
     * maxRate. A LOCAL source marks the session local, so run() sends the greeting. The defaults
     * set first are overwritten by the arguments.
     */
    public SessionThread(Socket socket, BandwidthControl bandwidthControl,Source source,String userName,String password,int mode,boolean anonymous, String encd) {
        this.currentDir = ServerGlobals.getRootDir();
        this.dataSocket = null;
        this.pendingFile = null;
        this.outputStream = null;
        this.encoding = "UTF-8";
        this.failureCount = 0;
        this.userName = "";
        this.password = "";
        this.anonymous = false;
        this.controlSocket = socket;
        this.source = source;
        this.bandwidthControl = bandwidthControl;
        if(source == Source.LOCAL){
            this.local = true;
        }else{
            this.local = false;
        }
        this.userName = userName;
        this.password = password;
        this.anonymous = anonymous;
        this.maxRate = mode;
        this.encoding = encd;
    }

    /**
     * Encodes the text in the session encoding and writes it to the data stream. It returns false
     * when the encoding is unknown or no data stream is open.
     */
    public boolean writeText(String str) {
        boolean ret = false;

        try {
            byte[] bytes = str.getBytes(this.encoding);
            ret = this.writeBytes(bytes, bytes.length);
        } catch (UnsupportedEncodingException ignored) {
            ;
        }

        return ret;
    }

    public boolean writeBytes(byte[] buf, int len) {
        return this.writeBytesRange(buf, 0, len);
    }

    /**
     * Returns false when no data stream is open or the write fails. A zero-length write succeeds
     * without touching the stream. Traffic is counted only after a successful write.
     */
    public boolean writeBytesRange(byte[] buf, int offset, int len) {
        if(this.outputStream == null) {
            return false;
        } else if(len == 0) {
            return true;
        } else {
            try {
                this.outputStream.write(buf, offset, len);
            } catch (IOException ignored) {
                return false;
            }

            this.bandwidthControl.addTraffic(len);
            return true;
        }
    }

    /**
     * Returns -2 when there is no connected data socket, -1 at end of stream, 0 on an I/O error,
     * and otherwise the number of bytes read. Zero-length reads are retried.
     */
    public int readBytes(byte[] buf) {
        int ret = -2;
        if(this.dataSocket == null) {
            ret = -2;
        } else if(!this.dataSocket.isConnected()) {
            ret = -2;
        } else {
            try {
                InputStream in = this.dataSocket.getInputStream();

                do {
                    ret = in.read(buf, 0, buf.length);
                } while (ret == 0);

                if (ret == -1) {
                    return -1;
                }
            } catch (IOException ignored) {
                return 0;
            }

            this.bandwidthControl.addTraffic(ret);
        }

        return ret;
    }

    public int getAvailableBandwidth() {
        return this.bandwidthControl.getAvailableBandwidth();
    }

    public boolean openPassivePort(InetAddress localAddr, int port) {
        return this.bandwidthControl.openPassivePort(localAddr, port);
    }

    public InetAddress getLocalAddress() {
        return this.controlSocket.getLocalAddress();
    }

    /**
     * The socket comes from bandwidthControl, and its output stream is kept for writeBytes. An I/O
     * error leaves both unset, so the result is false.
     */
    public boolean openDataStream() {
        boolean ret = false;

        try {
            this.dataSocket = this.bandwidthControl.openDataSocket();
            if(this.dataSocket != null) {
                this.outputStream = this.dataSocket.getOutputStream();
                ret = true;
            }
        } catch (IOException ignored) {
            this.dataSocket = null;
        }

        return ret;
    }

    public void disconnect() {
        this.closeSocket();
    }

    /**
     * Closes the stream before the socket and ignores errors. Afterwards writeBytes returns false
     * and readBytes returns -2 until the next openDataStream.
     */
    public void closeDataConnection() {
        if(this.outputStream != null) {
            try {
                this.outputStream.close();
            } catch (IOException ignored) {
                ;
            }

            this.outputStream = null;
        }

        if(this.dataSocket != null) {
            try {
                this.dataSocket.close();
            } catch (IOException ignored) {
                ;
            }
        }

        this.dataSocket = null;
    }

    @Override
    public void run() {
        if(local){
            // Only LOCAL sessions get the 220 greeting; PROXY sessions get none.
            this.sendText("220 File Expert FTP Server for Android Froyo Ready\r\n");
        }
        try {
            // The reader is built once with the encoding in effect at start. A later setEncoding
            // changes outgoing text but not how commands are decoded.
            BufferedReader reader = new BufferedReader(new InputStreamReader(this.controlSocket.getInputStream(),getEncoding()), 8192);

            String commandLine;
            // readLine returns null when the client closes the control connection, which ends the
            // loop.
            while((commandLine = reader.readLine()) != null) {
                FTPServerService.log(true, commandLine);
                CommandDispatcher.dispatchCommand(this, commandLine);
            }
        } catch (IOException ignored) {
            ;
        }

        this.closeSocket();
    }

    public void closeSocket() {
        if(this.controlSocket != null) {
            try {
                this.controlSocket.close();
            } catch (IOException ignored) {
                ;
            }
        }

    }

    public void sendBytes(byte[] buf) {
        try {
            // A new buffered stream is flushed on every call, so nothing stays buffered between
            // replies.
            BufferedOutputStream out = new BufferedOutputStream(this.controlSocket.getOutputStream(), Defaults.outputBufferSize);
            out.write(buf);
            out.flush();
            this.bandwidthControl.addTraffic(buf.length);
        } catch (IOException ignored) {
            // A failed write closes the control socket. The pending read in run() then fails and
            // the session ends.
            this.closeSocket();
        }

    }

    public void sendText(String str) {
        FTPServerService.log(false, str);
        byte[] bytes = null;

        try {
            bytes = str.getBytes(this.encoding);
        } catch (UnsupportedEncodingException ignored) {
            // An unsupported encoding falls back to the platform default charset.
            bytes = str.getBytes();
        }

        this.sendBytes(bytes);
    }

    public boolean isAborted() {
        return this.aborted;
    }

    public void setAborted(boolean onOff) {
        this.aborted = onOff;
    }

    public boolean isFinished() {
        return this.finished;
    }

    /**
     * Success sets finished. On failure, a PROXY session disconnects at once. A LOCAL session
     * counts the failure and disconnects once the count exceeds maxRetries.
     */
    public void recordResult(boolean success) {
        if(success) {
            this.finished = true;
        } else {
            if(this.source == Source.PROXY)
            {
                this.disconnect();
            }else{
                ++this.failureCount;
            }
            if(this.failureCount > maxRetries) {
                this.disconnect();
            }

        }
    }

    public File getCurrentDir() {
        return this.currentDir;
    }

    public void setCurrentDir(File path) {
        try {
            // The canonical form resolves "..". On IOException the current directory is left
            // unchanged.
            this.currentDir = path.getCanonicalFile().getAbsoluteFile();
        } catch (IOException ignored) {
            ;
        }
    }

    public File getPendingFile() {
        return this.pendingFile;
    }

    public void setPendingFile(File path) {
        this.pendingFile = path;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public String getEncoding() {
        return this.encoding;
    }

    public String getUserName() {
        return this.userName;
    }

    public boolean isAnonymous(){
        return anonymous;
    }

    public String getPassword() {
        return password;
    }


}
