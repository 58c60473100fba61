// Stand-in for the WireGuard config library: a wg-quick text that does not parse.
package wgconfig;

public class WgConfigException extends Exception {
    public WgConfigException(String message) {
        super(message);
    }
}
