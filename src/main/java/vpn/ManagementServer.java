/*
 * Listens on a filesystem-namespace local socket at socketDir/socketName and hands the client that
 * connects to a new ManagementConnection. start binds the socket. A background thread then accepts
 * one client, and a second thread runs that connection's read loop while it is kept in
 * connections. stop and requestState walk the same list: stop signals each connection, waits for
 * it, then closes the listening socket.
 */
package vpn;

import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import com.selsano.openvpn.OpenVPNService;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Management connection listener
 */
public class ManagementServer {

    /**
     * Socket name
     */
    private String socketName;
    /**
     * Directory for socket
     */
    private String socketDir;
    /**
     * Main service
     */
    private OpenVPNService service;
    /**
     * Credentials store
     */
    private Credentials credentials;
    /**
     * State of server
     */
    private boolean running;
    /**
     * Management socket
     */
    private LocalSocket clientSocket;
    /**
     * Server socket
     */
    private LocalServerSocket serverSocket;
    /**
     * List of all connections created
     */
    private List connections;

    /**
     * Uses the socket name msocket, so the path becomes socketDir/msocket.
     */
    public ManagementServer(String socketDir, OpenVPNService service, Credentials credentials) {
        this(socketDir, service, credentials, "msocket");
    }

    public ManagementServer(String socketDir, OpenVPNService service, Credentials credentials, String socketName) {
        this.socketDir = socketDir;
        this.service = service;
        this.credentials = credentials;
        this.running = false;
        this.clientSocket = new LocalSocket();
        // A copy-on-write list lets stop and requestState iterate while the accept thread adds or
        // removes connections.
        this.connections = new CopyOnWriteArrayList();
        this.socketName = socketName;
    }

    /**
     * Tries up to 10 binds 400 ms apart, about 4 s in all, and stops early once the socket is
     * bound. Bind errors are swallowed, and the socket's descriptor is then wrapped as the
     * listening socket.
     */
    private void bindSocket() throws IOException {
        String socketPath = getSocketPath();
        int retries = 10;
        while (retries > 0 && !clientSocket.isBound()) {
            try {
                clientSocket.bind(new LocalSocketAddress(socketPath, LocalSocketAddress.Namespace.FILESYSTEM));
            } catch (IOException e) {
                try {
                    Thread.sleep(400);
                } catch (InterruptedException ex) {
                }
            }
            retries--;
        }
        serverSocket = new LocalServerSocket(clientSocket.getFileDescriptor());
    }


    public boolean isRunning() {
        return running;
    }


    /**
     * running is set before binding and cleared only when no listening socket exists afterwards;
     * exceptions from bindSocket are printed, not thrown.
     */
    public void start() {
        running = true;
        try {
            bindSocket();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (serverSocket == null) {
            running = false;
            return;
        }
        NamedThread th = new NamedThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (serverSocket == null)
                        service.broadcastServiceStatus("FAILED");
                    // accept is called once, so each start serves a single client.
                    final LocalSocket clientSock = serverSocket.accept();
                    NamedThread inner = new NamedThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                service.broadcastServiceStatus("CONNECTING");
                                // The connection is listed before its read loop starts and removed
                                // after the loop returns normally.
                                final ManagementConnection connection = new ManagementConnection(clientSock, service, credentials);
                                synchronized (this) {
                                    connections.add(connection);
                                }
                                connection.readLoop();
                                synchronized (this) {
                                    connections.remove(connection);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }, "OpenVPNManagementInner");
                    inner.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, "OpenVPNManagement");
        th.start();
    }

    public String getSocketPath() {
        // A socketDir of "/x" with the default name gives "/x/msocket".
        return this.socketDir + "/" + socketName;
    }


    /**
     * Runs on its own thread so the caller is not blocked. Each connection is sent SIGINT and
     * waited on in turn, then running is cleared and the listening socket is closed and nulled.
     */
    public void stop() {
        NamedThread namedThread = new NamedThread(new Runnable() {
            @Override
            public void run() {
                synchronized (this) {
                    for (Object connection : connections) {
                        ((ManagementConnection) connection).sendSigint();
                        ((ManagementConnection) connection).waitForStop();
                    }
                    running = false;
                }
                if (serverSocket != null) {
                    try {
                        serverSocket.close();
                        serverSocket = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, "VPNManagementSTOP");
        namedThread.start();
    }

    /**
     * Returns false when no connection is listed; otherwise every listed connection sends a state
     * query and the method returns true without waiting for replies.
     */
    public boolean requestState() {
        if (connections.size() > 0) {
            for (Object connection : connections) {
                ((ManagementConnection) connection).queryState();
            }
            return true;
        } else {
            return false;
        }
    }
}
