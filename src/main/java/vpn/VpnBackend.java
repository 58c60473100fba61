/*
 * Lifecycle shared by the process backends: start with a config and a socket name, query state,
 * stop.
 */
package vpn;

public interface VpnBackend {
    void start(OvpnConfig ovpnConfig, String socketName);
    boolean isRunning();
    boolean isAvailable();
    void stop();
}
