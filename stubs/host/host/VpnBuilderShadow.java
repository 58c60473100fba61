// Stand-in for the system's tun device, which Robolectric lacks: VpnService.Builder.establish gives
// the descriptor of a named pipe in the host's temp directory, open for reading and writing, into
// which the phone's apps send packets; and the builder takes numeric addresses as the platform's does.
package host;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(VpnService.Builder.class)
public class VpnBuilderShadow {
    @RealObject
    private VpnService.Builder builder;

    // the platform parses numeric addresses with InetAddress.parseNumericAddress, which the JDK lacks
    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) throws UnknownHostException {
        // getByName also resolves host names, which the platform's builder rejects with
        // IllegalArgumentException.
        return builder.addAddress(InetAddress.getByName(address), prefixLength);
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) throws UnknownHostException {
        return builder.addRoute(InetAddress.getByName(address), prefixLength);
    }

    @Implementation
    protected VpnService.Builder addDnsServer(String address) throws UnknownHostException {
        return builder.addDnsServer(InetAddress.getByName(address));
    }

    @Implementation
    protected ParcelFileDescriptor establish() throws IOException, InterruptedException {
        // Always gives a descriptor; the platform's establish gives null when the app is not
        // prepared.
        File tun = new File(System.getProperty("java.io.tmpdir"), "tun-" + System.nanoTime());
        new ProcessBuilder("mkfifo", tun.getPath()).start().waitFor();
        tun.deleteOnExit();
        ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(tun, ParcelFileDescriptor.MODE_READ_WRITE);
        // the phone's apps send a packet into the tunnel every 100 ms while it is open
        Thread apps = new Thread(() -> {
            try (FileOutputStream out = new FileOutputStream(tun)) {
                byte[] packet = new byte[1280];
                packet[0] = 0x45;
                while (descriptor.getFileDescriptor().valid()) {
                    out.write(packet);
                    Thread.sleep(100);
                }
                out.write(packet); // wakes a read that still waits on the closed tunnel
            } catch (IOException | InterruptedException ignored) {
            }
        }, "tun traffic");
        apps.setDaemon(true);
        apps.start();
        return descriptor;
    }
}
