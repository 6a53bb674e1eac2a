/*
 * Holds the parts of one socket connection, namely the socket, its data input and output streams,
 * the host and the port, as plain fields set and read through accessors, without opening or
 * closing anything.
 */
package obbetra.filexpert.model.implement.net.privatecloud;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;

public class SocketSession {
	private Socket socket;
	private DataInputStream input;
	private DataOutputStream output;
	private String host;
	private int port;
	
	public Socket getSocket() {
		return socket;
	}
	public void setPort(int port) {
		this.port = port;
	}
	public void setInput(DataInputStream input) {
		this.input = input;
	}
	public void setOutput(DataOutputStream output) {
		this.output = output;
	}
	public void setHost(String host) {
		this.host = host;
	}
	public void setSocket(Socket socket) {
		this.socket = socket;
	}
	public DataInputStream getInput() {
		return input;
	}
	public DataOutputStream getOutput() {
		return output;
	}
	public String getHost() {
		return host;
	}
}
