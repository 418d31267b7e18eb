/*
 * Holds a network endpoint as a host string, a port and a network type, and is Serializable so
 * instances can be written with Java serialization. NetworkType pairs each constant with a fixed
 * integer, and fromValue maps such an integer back by a linear search over the constants.
 */
package define;

import java.io.Serializable;

public class IPAddressData implements Serializable {
    private String ip;
    private int port;
    /**
     * Defaults to NM, but the only constructor overwrites it with its argument, which may be null.
     */
    private NetworkType networkType = NetworkType.NM;

    public IPAddressData(String ip, int port, NetworkType networkType) {
        this.ip = ip;
        this.port = port;
        this.networkType = networkType;
    }

    public String getIp() {
        return ip;
    }

    public NetworkType getNetworkType() {
        return networkType;
    }

    public int getPort() {
        return port;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setNetworkType(NetworkType nwType) {
        networkType = nwType;
    }

    public void setPort(int port) {
        this.port = port;
    }


    public enum NetworkType {
        NM(0), PS(1), IP(2);

        private final int value;

        NetworkType(int value) {
            this.value = value;
        }

        /**
         * @return The raw integer value of this network type.
         */
        public int getValue() {
            return value;
        }

        /**
         * Convert the raw value into the matching network type.
         *
         * @param value
         *            raw value representing the integral type
         * @return a NetworkType
         */
        public static NetworkType fromValue(int value) {
            // Example: fromValue(2) returns IP, while fromValue(3) matches no constant and throws
            // IllegalArgumentException.
            for (NetworkType type : values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }

            throw new IllegalArgumentException("Invalid value: " + value);
        }
    }
}
