/*
 * Holds one level of a selection tree as plain string fields, plus four nested lists of the same
 * type that hold the next level's choices. All string fields start as empty strings and all lists
 * start as null until their setters are called.
 */
package melreRen.object.CommsList;

import java.io.Serializable;
import java.util.ArrayList;

public class CommsItem implements Serializable
{

	/**
	 * Getters return "" rather than null for any field that was never set.
	 */
	private String m_strExh="";
	private String m_strExhTxt="";
	private String m_strCurr="";
	private String m_strCurrTxt="";
	private String m_strComm_kind="";
	private String m_strStk="";
	private String m_strStk_src="";
	private String m_strStk_nm="";
	private String m_strBaseUnit="";

	private String m_strYm="";

	private String m_strPrc="";
	private String m_strCp="";
	/**
	 * Each of the four lists stays null until set, so callers must check for null before
	 * iterating.
	 */
	private ArrayList<CommsItem> m_CommsInfo=null;
	private ArrayList<CommsItem> m_CommsYm=null;
	private ArrayList<CommsItem> m_CommsPrc=null;
	private ArrayList<CommsItem> m_CommsCp=null;


	public CommsItem() {

	}

	/**
	 * Stores the caller's list reference as it is. Later changes made through either reference are
	 * seen by both.
	 */
	public void vSetCommsInfo(ArrayList<CommsItem> strCommsInfo)
	{
		m_CommsInfo = strCommsInfo;
	}

	/**
	 * Returns the stored list itself, not a copy.
	 */
	public ArrayList<CommsItem> GetAlCommsinfo()
	{
		return m_CommsInfo;
	}

	public void vSetCommYm(ArrayList<CommsItem> strCommYm)
	{
		m_CommsYm = strCommYm;
	}

	public ArrayList<CommsItem> GetAlCommYm()
	{
		return m_CommsYm;
	}

	public  void vSetCommPrc(ArrayList<CommsItem> strCommPrc)
	{
		m_CommsPrc = strCommPrc;
	}

	public ArrayList<CommsItem> GetAlCommPrc()
	{
		return m_CommsPrc;
	}

	public void vSetCommCp(ArrayList<CommsItem> strCommCp)
	{
		m_CommsCp = strCommCp;
	}

	public ArrayList<CommsItem> GetAlCommCp()
	{
		return m_CommsCp;
	}





	/**
	 * Each string setter stores its argument directly; passing null replaces the "" default with
	 * null.
	 */
	public void vSetExh(String swk_comm_exh)
	{
		m_strExh = swk_comm_exh;
	}

	public String GetstrExh()
	{
		return m_strExh;
	}

	public void vSetExhTxt(String swk_comm_exh_txt)
	{
		m_strExhTxt = swk_comm_exh_txt;
	}

	public String GetstrExhTxt()
	{
		return m_strExhTxt;
	}

	public void vSetCurr(String swk_comm_cur)
	{
		m_strCurr = swk_comm_cur;
	}

	public String GetstrCurr()
	{
		return m_strCurr;
	}

	public void vSetCurrTxt(String swk_comm_cur_txt)
	{
		m_strCurrTxt = swk_comm_cur_txt;
	}

	public String GetstrCurrTxt()
	{
		return m_strCurrTxt;
	}

	public void vSetCommkind(String swk_comm_kind)
	{
		m_strComm_kind = swk_comm_kind;
	}

	public String GetstrCommkind()
	{
		return m_strComm_kind;
	}

	public void vSetStk(String swk_comm_stk_cd)
	{
		m_strStk = swk_comm_stk_cd;
	}

	public String GetstrStk()
	{
		return m_strStk;
	}

	public void vSetStkSrc(String swk_comm_stk_cd_src)
	{
		m_strStk_src = swk_comm_stk_cd_src;
	}

	public String GetstrStkSrc()
	{
		return m_strStk_src;
	}

	public void vSetStknm(String swk_comm_stk_nm_src)
	{
		m_strStk_nm = swk_comm_stk_nm_src;
	}

	public String GetstrStknm()
	{
		return m_strStk_nm;
	}

	public void vSetBaseUnit(String swk_comm_base_unit_src)
	{
		m_strBaseUnit = swk_comm_base_unit_src;
	}

	public String GetstrBaseUnit()
	{
		return m_strBaseUnit;
	}

	public void vSetYm(String swk_comm_base_date_ym_yymm)
	{
		m_strYm = swk_comm_base_date_ym_yymm;
	}

	public String GetstrYm()
	{
		return m_strYm;
	}


	public void vSetPrc(String swk_comm_grd_prc_src)
	{
		m_strPrc = swk_comm_grd_prc_src;
	}

	public String GetstrPrc()
	{
		return m_strPrc;
	}


	public void vSetCp(String swk_comm_pcs_dsc_cd_src)
	{
		m_strCp = swk_comm_pcs_dsc_cd_src;
	}

	public String GetstrCp()
	{
		return m_strCp;
	}

}
