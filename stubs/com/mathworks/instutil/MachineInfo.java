/* Stand-in for the maker's instutil library: machine identity read through java.net instead of a native helper. */
package com.mathworks.instutil;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Collections;

public class MachineInfo implements Machine {
    public MachineInfo(String matlabRoot) {
        // The root of the maker's native helper is not needed here.
    }

    public static String getArch() {
        return new PlatformImpl().getArchString();
    }

    @Override
    public String getEthernetAddress() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] address = ni.isUp() && !ni.isLoopback() ? ni.getHardwareAddress() : null;
                if (address != null && address.length > 0) {
                    StringBuilder b = new StringBuilder();
                    for (byte x : address) {
                        b.append(String.format("%02x", x));
                    }
                    return b.toString();
                }
            }
        } catch (SocketException e) {
            return "";
        }
        return "";
    }

    @Override
    public String getHostName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            return "localhost";
        }
    }

    @Override
    public String getIpAddress() {
        try {
            return InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            return "127.0.0.1";
        }
    }

    @Override
    public String getUName() {
        return System.getProperty("user.name");
    }
}
