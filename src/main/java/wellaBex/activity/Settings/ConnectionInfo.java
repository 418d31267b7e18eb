/*
 * Reads the last socket BrokerConfig records for each network type and formats it for display;
 * each call looks the socket up again and nothing is kept between calls.
 */
package wellaBex.activity.Settings;

import define.IPAddressData;
import netutil.IpAddressUtil;
import renvaTra.BrokerConfig;

/**
 * The quote connection's current servers as the system-info screens show them: the last two
 * address segments and the port, for example "10.2(8001)"; empty when the socket is unknown.
 * BrokerConfig is set up by the application at start, so no context is needed here. getNmIpPort
 * resolves a host name, so it must not run on the main thread.
 */
public class ConnectionInfo {

    public static String getNmIpPort() {
        // Any failure, including a missing NM socket or a host that does not resolve, ends in the
        // catch and gives an empty string.
        try {
            IPAddressData nmSocket = BrokerConfig.getInstance(null).getLastShowNowSocket(IPAddressData.NetworkType.NM);
            return IpAddressUtil.lastTwoSegments(IpAddressUtil.resolveHostAddress(nmSocket.getIp())) + "(" + nmSocket.getPort() + ")";
        } catch (Exception ex) {
            return "";
        }
    }

    public static String getPsIpPort() {
        IPAddressData psSocket = BrokerConfig.getInstance(null).getLastShowNowSocket(IPAddressData.NetworkType.PS);
        // Unlike the NM case, the address is used as stored, without resolving, and a missing
        // socket is checked rather than caught.
        return (psSocket != null) ? IpAddressUtil.lastTwoSegments(psSocket.getIp()) + "(" + psSocket.getPort() + ")" : "";
    }

    public static String getPhoneIpPort() {
        IPAddressData ipSocket = BrokerConfig.getInstance(null).getLastShowNowSocket(IPAddressData.NetworkType.IP);
        // Only the address is returned here, with no port.
        return (ipSocket != null) ? ipSocket.getIp() : "";
    }
}
