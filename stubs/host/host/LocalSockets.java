// Stand-in for Android's local (unix domain) sockets, which Robolectric lacks: LocalSocket and
// LocalServerSocket on real unix sockets of the host, so that a program outside can connect.
package host;

import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

public class LocalSockets {
    /** The bound sockets, by the descriptor that their LocalSocket hands to LocalServerSocket. */
    static final Map<FileDescriptor, ServerSocketChannel> bound = new ConcurrentHashMap<>();

    @Implements(LocalSocket.class)
    public static class LocalSocketShadow {
        private final FileDescriptor descriptor = new FileDescriptor();
        private ServerSocketChannel server;
        private SocketChannel channel;

        @Implementation
        protected void __constructor__() {
        }

        @Implementation
        protected void __constructor__(int type) {
        }

        @Implementation
        protected void bind(LocalSocketAddress address) throws IOException {
            // a unix socket's path has at most 107 bytes: the socket lies in the temp directory,
            // and a link to it at the path asked for
            Path path = Paths.get(address.getName());
            // The address's namespace is ignored and its name is always taken as a file path,
            // whereas Android binds a name in the default ABSTRACT namespace with no file.
            Path socket = Paths.get(System.getProperty("java.io.tmpdir"), "lsock-" + System.nanoTime());
            Files.deleteIfExists(path);
            server = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
            server.bind(UnixDomainSocketAddress.of(socket));
            Files.createSymbolicLink(path, socket);
            bound.put(descriptor, server);
        }

        @Implementation
        protected boolean isBound() {
            return server != null || channel != null;
        }

        @Implementation
        protected FileDescriptor getFileDescriptor() {
            return descriptor;
        }

        // reads and writes go straight to the channel, so that one thread can write while another reads
        @Implementation
        protected InputStream getInputStream() {
            return new InputStream() {
                @Override
                public int read() throws IOException {
                    byte[] one = new byte[1];
                    return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
                }

                @Override
                public int read(byte[] b, int off, int len) throws IOException {
                    return channel.read(ByteBuffer.wrap(b, off, len));
                }
            };
        }

        @Implementation
        protected OutputStream getOutputStream() {
            return new OutputStream() {
                @Override
                public void write(int b) throws IOException {
                    write(new byte[]{(byte) b}, 0, 1);
                }

                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    ByteBuffer buffer = ByteBuffer.wrap(b, off, len);
                    while (buffer.hasRemaining()) channel.write(buffer);
                }
            };
        }

        /** A Java channel passes no descriptors; the stand-in executables use none. */
        @Implementation
        protected void setFileDescriptorsForSend(FileDescriptor[] fds) {
        }

        @Implementation
        protected FileDescriptor[] getAncillaryFileDescriptors() {
            return null;
        }

        @Implementation
        protected void close() throws IOException {
            if (channel != null) channel.close();
            if (server != null) server.close();
        }
    }

    @Implements(LocalServerSocket.class)
    public static class LocalServerSocketShadow {
        private ServerSocketChannel server;

        @Implementation
        protected void __constructor__(FileDescriptor descriptor) {
            server = bound.remove(descriptor);
        }

        @Implementation
        protected LocalSocket accept() throws IOException {
            LocalSocket socket = new LocalSocket();
            ((LocalSocketShadow) Shadow.extract(socket)).channel = server.accept();
            return socket;
        }

        @Implementation
        protected void close() throws IOException {
            server.close();
        }
    }
}
