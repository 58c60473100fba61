// Stand-in for the Shadowsocks client library (native Go code): a client for one server.
package shadowsocks;

public class Client {
    final Config config;

    public Client(Config config) {
        this.config = config;
    }
}
