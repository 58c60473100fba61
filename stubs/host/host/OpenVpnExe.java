// Stand-in for the OpenVPN executable (libopenvpnexe.so) and the IKEv2 one (libikev2.so), which are
// native programs: run as `--config <file>`, it connects to the management socket that the config
// names and speaks OpenVPN's management protocol to the app, as a client of a tunnel that comes up.
package host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class OpenVpnExe {
    private final SocketChannel channel;
    private final BufferedReader in;
    private final String remote;
    private String state = "WAIT";
    private long bytesIn, bytesOut;

    OpenVpnExe(SocketChannel channel, String remote) {
        this.channel = channel;
        this.in = new BufferedReader(new InputStreamReader(Channels.newInputStream(channel), StandardCharsets.UTF_8));
        this.remote = remote;
    }

    synchronized void send(String line) throws IOException {
        ByteBuffer buffer = ByteBuffer.wrap((line + "\n").getBytes(StandardCharsets.UTF_8));
        while (buffer.hasRemaining()) channel.write(buffer);
    }

    String stateLine(String state, String detail, String address) {
        this.state = state;
        return (System.currentTimeMillis() / 1000) + "," + state + "," + detail + "," + address + "," + remote;
    }

    /** Reads commands until the one that the app must send next; answers "state" on the way. */
    String expect(String prefix) throws IOException {
        String line;
        while ((line = in.readLine()) != null) {
            if (line.equals("state")) {
                send(stateLine(state, "", "10.8.0.2"));
                send("END");
            } else if (line.equals("signal SIGINT")) {
                send(">STATE:" + stateLine("EXITING", "SIGINT", ""));
                System.exit(0);
            } else {
                // Every other command gets SUCCESS, whereas OpenVPN answers an unknown one with
                // ERROR.
                send("SUCCESS: " + line.split(" ")[0]);
                if (line.startsWith(prefix)) return line;
            }
        }
        System.exit(1);
        return null;
    }

    void needOk(String what, String argument) throws IOException {
        send(">NEED-OK:Need '" + what + "' info:" + argument);
        expect("needok " + what);
    }

    void run(boolean auth) throws IOException {
        send(">INFO:OpenVPN Management Interface Version 5 -- type 'help' for more info");
        send(">HOLD:Waiting for hold release:0");
        expect("hold release");
        send(">STATE:" + stateLine("CONNECTING", "", ""));
        if (remote.isEmpty()) {
            // as OpenVPN ends on a remote with no host to resolve
            send(">FATAL:RESOLVE: Cannot resolve host address: (no host given)");
            System.exit(1);
        }
        if (auth) {
            send(">PASSWORD:Need 'Auth' username/password");
            expect("username");
            expect("password");
        }
        // The tunnel address, routes and DNS server are always these, not taken from any server.
        send(">STATE:" + stateLine("ASSIGN_IP", "", "10.8.0.2"));
        needOk("IFCONFIG", "10.8.0.2 255.255.255.0 1500 subnet");
        needOk("ROUTE", "0.0.0.0 128.0.0.0");
        needOk("ROUTE", "128.0.0.0 128.0.0.0");
        needOk("DNSSERVER", "10.8.0.1");
        needOk("OPENTUN", "tun");
        send(">STATE:" + stateLine("CONNECTED", "SUCCESS", "10.8.0.2"));
        new Timer(true).scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                bytesIn += 48_000;
                bytesOut += 16_000;
                try {
                    send(">BYTECOUNT:" + bytesIn + "," + bytesOut);
                } catch (IOException e) {
                    System.exit(1);
                }
            }
        }, 1000, 1000);
        expect("\n");
    }

    public static void main(String[] args) throws Exception {
        // Only args[1] is read, so the option name before it is never checked.
        List<String> config = Files.readAllLines(Paths.get(args[1]));
        String socket = null, remote = "";
        boolean auth = false;
        for (String line : config) {
            String[] words = line.trim().split("\\s+");
            if (words[0].equals("management") && words.length > 2 && words[2].equals("unix")) socket = words[1];
            // the app's "remote <host> <port>" with no host reads "remote  443"
            if (words[0].equals("remote")) remote = line.trim().split(" ")[1];
            if (words[0].equals("auth-user-pass")) auth = true;
        }
        SocketChannel channel = SocketChannel.open(StandardProtocolFamily.UNIX);
        // through the path relative to the working directory (the app's cache), which stays short
        channel.connect(UnixDomainSocketAddress.of(Paths.get("").toAbsolutePath().relativize(Paths.get(socket))));
        new OpenVpnExe(channel, remote).run(auth);
    }
}
