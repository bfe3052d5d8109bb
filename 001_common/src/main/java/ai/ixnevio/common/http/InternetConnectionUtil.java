package ai.ixnevio.common.http;

import ai.ixnevio.common.HashContent;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class InternetConnectionUtil {
    private static final Logger log = LoggerFactory.getLogger(InternetConnectionUtil.class);

    public static boolean internetAvailable() {
        try {
            // Only the TCP/TLS connect is attempted with a 3 s limit; no request is sent, and any
            // IOException counts as offline. The system property points the probe at another
            // address, e.g. one on this machine for runs and tests.
            URL url = new URL(System.getProperty("ixnevio.connectivity.url", "https://www.google.com"));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(3000);
            conn.connect();
            conn.disconnect();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Falls back to a hash of all MAC addresses when no single interface is found or reading it
     * throws.
     */
    public static String generateMacAddressForLocalHost() {
        try {
            OS os = getOS();
            List<NetworkInterface> networkInterfaces = getNetworkInterfacesAndSort();
            NetworkInterface macInterface = getNetworkInterface(os, networkInterfaces);

            if (macInterface != null) {
                StringBuilder macAddressBuilder = getMachineIdFromNetworkInterface(macInterface);
                // Drops the trailing "-", e.g. bytes 00 1A 2B become "00-1A-2B-" and then
                // "00-1A-2B". An empty address makes this throw, which leads to the hash fallback.
                return macAddressBuilder.substring(0, macAddressBuilder.length() - 1);
            }
        } catch (Exception e) {
            log.warn("Exception caught finding macAddress", e);
        }
        log.info("using macAddress hash");
        return getMacAddressHash();
    }

    private static String getMacAddressHash() {
        try {
            List<NetworkInterface> networkInterfaces = getNetworkInterfacesAndSort();

            StringBuilder macBuilder = new StringBuilder();
            for (NetworkInterface networkInterface : networkInterfaces) {
                byte[] mac = networkInterface.getHardwareAddress();
                if (mac != null) {
                    convertBytesToMachineIdString(mac, macBuilder);
                }
            }
            // Interfaces are joined in name order, so the hash does not depend on enumeration
            // order. On failure every machine gets the hash of "", which is the same value
            // everywhere.
            return HashContent.hash(macBuilder.toString()).getHash();
        } catch (Exception e) {
            log.warn("Error finding macAddress for hash", e);
            return HashContent.hash("").getHash();
        }

    }

    @NotNull
    private static List<NetworkInterface> getNetworkInterfacesAndSort() throws SocketException {
        // Get all the network interfaces
        List<NetworkInterface> networkInterfaces =
                Collections.list(NetworkInterface.getNetworkInterfaces());
        // Sorting by name makes the first matching interface the same on every call.
        networkInterfaces.sort(Comparator.comparing(NetworkInterface::getName));
        return networkInterfaces;
    }

    private static NetworkInterface getNetworkInterface(OS os,
            List<NetworkInterface> networkInterfaces) throws SocketException {
        // macInterface is the primary network interface of the running system
        NetworkInterface macInterface = null;
        // Find the proper interface name based on running OS
        for (NetworkInterface networkInterface : networkInterfaces) {
            // With an unknown OS every interface is skipped, so the fallback below decides.
            if (os == null) {
                continue;
            }
            switch (os) {
                // macOS
                case MAC -> {
                    // Only consider en0
                    if (!networkInterface.getName().toLowerCase().contains("en0")) {
                        continue;
                    }
                }
                // Windows
                case WINDOWS -> {
                    // Only consider Ethernet interfaces
                    if (!networkInterface.getName().toLowerCase().contains("eth")) {
                        continue;
                    }
                }
                // Linux
                case LINUX -> {
                    // Skip Docker interfaces
                    if (networkInterface.getName().toLowerCase().contains("docker")) {
                        continue;
                    }
                }
            }
            // The first interface that passes the OS filter and has a MAC address wins.
            if (networkInterface.getHardwareAddress() != null) {
                macInterface = networkInterface;
                break;
            }
        }
        if (macInterface == null) {
            // Fall back to the first interface that has a MAC address
            macInterface = networkInterfaces.stream().filter(networkInterface -> {
                try {
                    return networkInterface.getHardwareAddress() != null;
                } catch (SocketException e) {
                    return false;
                }
            }).findFirst().orElse(null);
        }
        return macInterface;
    }

    @NotNull
    private static StringBuilder getMachineIdFromNetworkInterface(NetworkInterface macInterface)
            throws SocketException {
        // Converts the MAC address in byte[] form to a hex string, each byte followed by "-"
        byte[] macAddressBytes = macInterface.getHardwareAddress();

        StringBuilder macAddressBuilder = new StringBuilder();
        convertBytesToMachineIdString(macAddressBytes, macAddressBuilder);

        return macAddressBuilder;
    }

    private static void convertBytesToMachineIdString(byte[] macAddressBytes,
            StringBuilder macAddressBuilder) {
        for (byte b : macAddressBytes) {
            // Negative bytes print as unsigned, e.g. (byte) 0xAB gives "AB".
            macAddressBuilder.append(String.format("%02X", b));
            macAddressBuilder.append("-");
        }
    }

    public enum OS {
        WINDOWS, LINUX, MAC
    }

    public static OS getOS() {

        // Names containing "aix" are also treated as LINUX; unmatched names return null.
        String osName = System.getProperty("os.name").toLowerCase();

        if (osName.contains("win")) {
            return OS.WINDOWS;
        } else if (osName.contains("nix") || osName.contains("nux")
                || osName.contains("aix")) {
            return OS.LINUX;
        } else if (osName.contains("mac")) {
            return OS.MAC;
        }
        log.warn("unknown os: {}", osName);
        return null;
    }

    private InternetConnectionUtil() {
        throw new UnsupportedOperationException(
                "This is a utility class and cannot be instantiated");
    }
}
