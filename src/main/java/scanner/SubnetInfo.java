/*
 * Turns a dotted host and netmask into the list of usable host addresses. Both are converted to
 * 32-bit big-endian ints, masked, and counted up between the network and broadcast values.
 */
package scanner;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * The subnet of a host address under a dotted netmask.
 */
public class SubnetInfo {

    public final String host;
    public final String netmask;

    public SubnetInfo(String host, String netmask) {
        this.host = host;
        this.netmask = netmask;
    }

    /**
     * Every address of the subnet but its network and broadcast addresses.
     */
    public List<String> getHostAddresses() throws UnknownHostException {
        final int mask = ByteBuffer.wrap(InetAddress.getByName(netmask).getAddress()).getInt();
        final int network = ByteBuffer.wrap(InetAddress.getByName(host).getAddress()).getInt() & mask;
        final List<String> addresses = new ArrayList<>();
        for (int address = network + 1; address < (network | ~mask); address++) {
            addresses.add(InetAddress.getByAddress(ByteBuffer.allocate(4).putInt(address).array()).getHostAddress());
        }
        return addresses;
    }
}
