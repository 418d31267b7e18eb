/*
 * Login authorization reply. status2, planCode, authRequired and the authData supplied through
 * setAuthData together decide the trial, error, description and permission queries. When
 * authRequired is true, setAuthData should be called before checkPermission, because that path
 * reads authData directly.
 */
package request;

import app.config.parser.SymbolManager;
import com.midero.aBkManager.request.LoginAuth.LoginInfoAuthData;

import java.util.ArrayList;

public class LoginAuthInfo extends Packet
{
	public String planName        = null;
	public String remark          = null;

	private String ipText                = null;
	public int      status2        = 0;
	public short	serverFlag      = 0;
	public byte     accountKind   = 0;
	public byte     planCode      = 0;
	public boolean  authRequired    = false;
	public String   message2       = "";      	
	private LoginInfoAuthData  authData   = null;

	public boolean checkPermission(byte symbolService)
	{
	  // When authorization is not required, every service is permitted without consulting
	  // authData.
	  if(false == authRequired) return true;
	  
	  byte srvId=symbolService;
	  // Alias service ids are mapped to their original id first, so an alias and its original
	  // share one permission entry.
	  if(true == SymbolManager.getInstance().isAliasService(symbolService))
	  {
	    srvId=SymbolManager.getInstance().getOriginalService(symbolService);
	  }
	  return this.authData.isEnabled(srvId);		
	}		 

	public boolean isTrialStatus()
	{
	  // Only status2 value 3 counts as trial.
	  if(3==status2) return true;
	  return false;
	}

	public boolean isAuthError()
	{
	    // A missing authData when authorization is required counts as an error, whatever status2
	    // holds.
	    if((true == authRequired) && (null == authData))
	    {	
	      return true;	
	    }	  	    
		boolean bRet=false;
		// Otherwise only status2 value 2 is reported as an error.
		if( 2 == status2 ) bRet=true;
		return bRet;
	}	

	public LoginInfoAuthData getAuthData()
	{
		return this.authData;
	}

	public String getPlanDescription()
	{	  
	  // A missing authData takes precedence over both planName and planCode.
	  if((true == authRequired) && (null == authData))
	  {
	    return "讀取授權資訊檔案失敗";		  
	  }
	  
	  String szMsg = "";
		// A non-empty planName overrides the planCode table, while a null or empty planName falls
		// through to it.
		if(null != planName && 0 != planName.length()) return planName;
		
    // planCode values 0 to 18 map to fixed texts. Any other value is shown in brackets, so
    // planCode 20 gives "[20]" and a negative byte such as -1 gives "[-1]".
    if(0 == this.planCode)
      szMsg = "一般客戶";
    else if(1 == this.planCode)
      szMsg = "DEMO客戶";
    else if(2 == this.planCode)
      szMsg = "一般客戶，距到期日不到一週";
    else if(3 == this.planCode)
      szMsg = "DEMO客戶，距到期日不到一週";
    else if(4 == this.planCode)
      szMsg = "一般客戶，距到期日不到兩週";
    else if(5 == this.planCode)
      szMsg = "DEMO客戶，距到期日不到兩週";
    else if(6 == this.planCode)
      szMsg = "一般客戶，距到期日不到四週";
    else if(7 == this.planCode)
      szMsg = "DEMO客戶，距到期日不到四週";
    else if(8 == this.planCode)
      szMsg = "未開通";
    else if(9 == this.planCode)
      szMsg = "帳號停用";
    else if(10 == this.planCode)
      szMsg = "帳號斷線";
    else if(11 == this.planCode)
      szMsg = "帳號無效";
    else if(12 == this.planCode)
      szMsg = "密碼無效";
    else if(13 == this.planCode)
      szMsg = "帳號過期";
    else if(14 == this.planCode)
      szMsg = "重覆登入";
    else if(15 == this.planCode)
      szMsg = "產品別錯誤";
    else if(16 == this.planCode)
      szMsg = "DB ERROR";
    else if(17 == this.planCode)
      szMsg= "帳號狀態異常";
    else if(18==this.planCode)
      szMsg= "該帳號連線已達上限";  
    else
      szMsg= "[" + this.planCode + "]";
	  
	  return szMsg;
	}
	
    public ArrayList<Byte> getAuthBytes()
    {
        // Returns a new empty list rather than null, so callers can iterate without checking for
        // missing auth data.
        if(null==this.authData)
        {
            ArrayList<Byte> empty=new ArrayList<Byte>();
            return empty;
        }
        return this.authData.getActiveServiceIds();
    }


	public void formatIpAddress(byte[] buff, int offset, int length)
	{
		// Returns without change unless offset plus length is less than the buffer length. For
		// example, a 10-byte buffer with offset 2 and length 4 passes, since 6 is less than 10.
		if(buff.length <= (offset + length)) return;
		String fmt = (4==length)?"%d":"%x";
		StringBuilder sb=new StringBuilder();
		for(int i=0; i<length; i++)
		{
			if(0!=i) sb.append(".");
			sb.append(String.format(fmt, buff[offset+i]));
		}
		ipText=sb.toString();
	}
	public void setAuthData(LoginInfoAuthData inputAuthData)
	{
	  this.authData =inputAuthData;
	}

	public LoginAuthInfo(int type) { super(type); }
}
