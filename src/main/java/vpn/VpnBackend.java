package vpn;

public interface VpnBackend {
    void start2(OvpnConfig ovpnConfig, String socketName);
    boolean isRunning();
    boolean isAvailable();
    void stop();
}
