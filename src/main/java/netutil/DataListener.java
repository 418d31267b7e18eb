/*
 * Callbacks registered through EngineFacade.setListener for data, result end and errors.
 */
package netutil;

import define.IPAddressData;

public interface DataListener {
	public void onDataReceived(int type, int serial, IPAddressData data);
	public void onResultEnd(int type, int serial);
	public void onResultError(int type, int errorCode);
}
