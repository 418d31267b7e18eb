/*
 * Static front over one shared ConnectionFacade kept in a static field. init creates it once,
 * connect or connectSecure configure it, stop closes it and release drops it. Every other method
 * forwards to that instance. They return 3, 0 or "-" when init has not run or release has cleared
 * it. routeSync and routeAsync use SymbolManager and ItemRights flags to pick which prefixed
 * symbol keys to send, then send them through sendUpdate or sendQuery.
 */
package netutil;

import net.ixvevel.ConnectionFacade;
import net.ixvevel.PacketBuffer;

import app.config.parser.SymbolManager;

import rights.ItemRights;

public class EngineFacade {
	private static ConnectionFacade engine;

	/**
	 * Creates the engine only on the first call and always returns true; later calls keep the
	 * existing instance and its configuration.
	 */
	public static boolean init() {
		if(null == engine) {
			engine = new ConnectionFacade();
		}
		return true;
	}
	
	public static int connect(	
									final String nmHost, 
									final String groupName, final int nmPort, 
									final String appkey, final int psPort1, final int psPort2) {
		if(null != engine) {
			return engine.configure(nmHost, groupName, nmPort, appkey, psPort1, psPort2);
		}
		
		return 3;
	}
	
	public static int connectSecure(	
									final String nmHost, 
									final String groupName, final int nmPort, 
									final String appkey, 
									final int psPort1, final int psPort2, 
									final boolean isSecure) {
		if(null != engine) {
			return engine.configureTls(nmHost, groupName, nmPort, appkey, 
										psPort1, psPort2,
										isSecure);
		}
		
		return 3;
	}
	
	/**
	 * Closes the engine but keeps the reference. release drops it but does not call close itself.
	 */
	public static int stop() {
		if(null != engine) {
			engine.close();
		}
		
		return 0;
	}

	public static int getState() {
		if(null != engine) return engine.getStatus();
		
		return 3;
	}
	
	public static void release() {
		if(null != engine) {
			engine = null;
		}
	}
	
	public static int checkStatus() {	
		if(null == engine || !engine.connect()) return 3;
		
		return 0;
	}

	public static int submitRequest(PacketBuffer wb) {
		if(null != engine) return engine.receiveResponse(wb);
		
		return 3;
	}
	
	public static int sendData(	final byte service, 
								final String symbol, 
								final byte[] data, 
								final int length, 
								final boolean isFirstBatch, final boolean isLastBatch) {
		if(null != engine) {
			return engine.sendPacket(service, symbol, data, length, isFirstBatch, isLastBatch);
		}
		
		return 3;
	}
	
	public static void setListener(DataListener listener) {
		if(null != engine) {
			engine.setListener(listener);
		}
	}

	public static int getFirstCount() {
		if(null != engine) return engine.getNmPort();
		
		return 0;
	}
	
	public static int getSecondCount() {
		if(null != engine) return engine.getPsPort();
		
		return 0;
	}
	
	public static String getName() {
		if(null != engine) return engine.getNmHost();
		
		return "-";
	}
	
	public static String getVersion() {
		if(null != engine) return engine.getGroupName();
		
		return "-";
	}
	
	public static String getHost() {
		if(null != engine) return engine.getPsHost();
		
		return "-";
	}
	
	public static String getPort() {
		if(null != engine) return engine.getRealIp();
		
		return "-";
	}
	
	/**
	 * Example for a non-alias service: if the flag has the second and third rights, it sends
	 * "~E"+sno, then "~L"+sno, then sno, and returns the code of the last send. Each later send
	 * overwrites res, and the "~L" result is never kept. When neither the third nor the fourth
	 * right is set, only the earlier prefixed sends happen, and res is returned; it is -1 if none
	 * of them ran.
	 */
	public static int routeSync(byte service, String sno) {
		if(null != engine) {
			// check for alias service.
			if(true == SymbolManager.getInstance().isAliasService(service)) {
				return engine.sendUpdate(service, sno);
			}
			
			int res = -1;
			
			final byte irtFlag = SymbolManager.getInstance().getSymbolStatus(service, sno);
			
			if(true == ItemRights.hasSecondRight(irtFlag)) {
				res = engine.sendUpdate(service, "~E" + sno); 
			}
			if(true == ItemRights.hasFirstRight(irtFlag))  {
				final byte mapService = SymbolManager.getInstance().getAliasService(service);
				res = engine.sendUpdate(mapService, sno);
			}
			// This check asks SymbolManager.checkPermission instead of testing irtFlag bits, so
			// "~S" can be sent whatever irtFlag holds.
			if(SymbolManager.getInstance().checkPermission(service, 
					"01", "E8")) {
				res = engine.sendUpdate(service, "~S" + sno);
			}
			if(true == ItemRights.hasThirdRight(irtFlag))  {
				engine.sendUpdate(service, "~L" + sno);
			} else if(true != ItemRights.hasFourthRight(irtFlag)) {
				//라우팅 정보가 없음.
				return res;
			}
			res = engine.sendUpdate(service, sno);
			
			return res;
		}
		
		return 3;
	}
	
	/**
	 * Mirrors routeSync step for step, but sends through sendQuery instead of sendUpdate.
	 */
	public static int routeAsync(byte service, String sno) {
		if(null != engine) {
			// check for alias service.
			if(true == SymbolManager.getInstance().isAliasService(service)) {
				return engine.sendQuery(service, sno);
			}
			
			int res = -1;
			
			final byte irtFlag = SymbolManager.getInstance().getSymbolStatus(service, sno);
			
			if(true == ItemRights.hasSecondRight(irtFlag)) {
				res = engine.sendQuery(service, "~E" + sno); 
			}
			if(true == ItemRights.hasFirstRight(irtFlag))  {
				final byte mapService = SymbolManager.getInstance().getAliasService(service);
				res = engine.sendQuery(mapService, sno);
			}
			if(SymbolManager.getInstance().checkPermission(service, 
					"01", "E8")) {
				res = engine.sendQuery(service, "~S" + sno);
			}
			if(true == ItemRights.hasThirdRight(irtFlag))  {
				engine.sendQuery(service, "~L" + sno);
			} else if(true != ItemRights.hasFourthRight(irtFlag)) {
				return res;
			}
			res = engine.sendQuery(service, sno);
			
			return res;
		}
		
		return 3;
	}
}
