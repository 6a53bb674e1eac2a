package valvolio.java.NetworkSearch;

/**
 * Interface,for search method.The default implementation just check a host is network_alive,And check a port is connectable.
 */

public interface NetworkSearchMethod {
	/**
	 * Returns true when the given host answers on the port.
	 */
	public boolean searchMethod(String detect, int port);
}
