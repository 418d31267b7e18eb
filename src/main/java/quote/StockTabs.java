/*
 * Maps a symbol to the numeric tab IDs shown for it, and each ID to its display title. Every
 * selector takes bUSParam, the symbol code and symbolAttribute. Most branch on bUSParam first,
 * then on the index from SymbolColors.getLevelIndex or on SymbolColors.isFlagged. getTabIds builds
 * the ordered tab list, and getTabIdByCode maps one module code such as "T05" to a single ID, or
 * -1, using the same branch order. getTitle turns any ID into its label, so an ID without a case
 * there shows "未定義".
 */
package quote;

import java.util.ArrayList;
import java.util.List;

import app.colors.SymbolColors;

public class StockTabs
{
    /**
     * Builds the tab IDs in display order. bUSParam is tested first against 16, 122, 109, 14, 1
     * and 8. Only when it matches none of them does index 3 decide, then 101, and every remaining
     * input gets just the minute-detail tab 9. For example, bUSParam 16 with index 6 gives twenty
     * IDs, starting 6, 1, 54, 33, 9, 32.
     */
    public static ArrayList<Integer> getTabIds(byte bUSParam, String code, int symbolAttribute)
    {
        ArrayList<Integer> ret = new ArrayList<>();//tabNo

        // Computed once before branching, though the 109, 14, 1, 8 and fallback branches never
        // read it.
        final int index = SymbolColors.getLevelIndex(bUSParam, code, symbolAttribute);

        // Indexes 0, 1, 2 and 4 each get a fixed short list. Any other index goes to the final
        // else, whose list always starts with 6 (最佳五檔) and 1 (行情報價).
        if (16 == bUSParam)
        {
            // Index 0 is the only list with 26 (台指期貨). It and index 1 use quote variants 4 and 5;
            // index 2 uses 3.
            if(index == 0)
            {
                ret.add(4);//行情報價
                ret.add(25);//value volume
                ret.add(26);//Fut and option
                ret.add(10);//minute detail
                ret.add(32);//Related warrant
            }
            else if(index == 1)
            {
                ret.add(5);//行情報價
                ret.add(25);//value volume
                ret.add(10);//minute detail
                ret.add(32);//Related warrant
            }
            else if(index == 2)
            {
                ret.add(3); // 行情報價
                ret.add(10); // minute detail
                ret.add(32); //Related warrant
            }
            else if(index == 4)
            {
                ret.add(31);//權證資訊
                ret.add(6); //五檔
                ret.add(1); // 行情報價
                ret.add(33); // 分價量表
                ret.add(9); // 分時明細
                ret.add(34);//公告資訊
            }
            else
            {
                ret.add(6); //五檔
                ret.add(1); // 行情報價

                // Index 6 puts 38 (ETF資訊) where the other indexes put 12 and then ends with 39. It
                // leaves out the financial tabs 18, 15, 16 and 28 and also 34 and 43.
                // getTabIdByCode returns -1 for T20 and T32 when the index is 6.
                if(index == 6)
                {
                    ret.add(54); // 透視主力
                    ret.add(33); // Price
                    ret.add(9); // 分時明細
                    ret.add(32); //Related warrant

                    ret.add(38); // ETF
                    ret.add(13); // News
                    ret.add(8); // 盤後零股
                    ret.add(20); // Foreign
                    ret.add(21); // 投信
                    ret.add(22); // 自營商
                    ret.add(23); // Margin
                    ret.add(24); // SB
                    ret.add(29); // 券商買超
                    ret.add(30); // 券商賣超
                    ret.add(11); // 個股行事曆

                    ret.add(39); // 配息
                    ret.add(41); // 個股強弱
                    ret.add(42); // Market
                }
                else
                {
                    ret.add(54); // 透視主力
                    ret.add(33); // Price
                    ret.add(9); // 分時明細
                    ret.add(32); //Related warrant

                    ret.add(12); // 上下遊
                    ret.add(13); // News
                    ret.add(8); // 盤後零股
                    ret.add(20); // Foreign
                    ret.add(21); // 投信
                    ret.add(22); // 自營商
                    ret.add(23); // Margin
                    ret.add(24); // SB
                    ret.add(29); // 券商買超
                    ret.add(30); // 券商賣超
                    ret.add(11); // 個股行事曆

                    ret.add(18); // Fin
                    ret.add(15); // 財務診斷
                    ret.add(16); // Base
                    ret.add(28); // 股利政策

                    ret.add(34); // 公告資訊
                    ret.add(41); // 個股強弱
                    ret.add(42); // Market
                    ret.add(43); // 股力分析
                }
            }
        }
        else if(122 == bUSParam)
        {
            // An unflagged symbol gets the full list starting with 6 and 1. A flagged one gets
            // only 3 and 10, the same short pair that the index-3 fallback and 101 use.
            if(!SymbolColors.isFlagged(bUSParam, code))
            {
                ret.add(6); //五檔

                ret.add(1); // 行情報價
                ret.add(33); // 分價量表
                ret.add(9); // 分時明細

                ret.add(11); // 個股行事曆
                ret.add(13); // News

                ret.add(16); // Base
                ret.add(28); // 股利政策

                ret.add(34); // 公告資訊
            }
            else
            {
                ret.add(3); // 行情報價
                ret.add(10); // minute detail
            }
        }
        else if(109 == bUSParam)
        {
            ret.add(7); //最佳量價
            ret.add(2); // 行情報價

            // code must contain ';'; otherwise indexOf returns -1 and substring throws
            // StringIndexOutOfBoundsException. Only the part before the first ';' is checked:
            // "ABC00;1" gives "ABC00", so 33 is skipped and the result is 7, 2, 27, 9.
            String realCode = code.substring(0, code.indexOf(";"));
            if (!realCode.endsWith("00"))
            {
                ret.add(33); // 分價量表
            }
            ret.add(27); //波動率
            ret.add(9); // 分時明細
        }
        else if(14 == bUSParam)
        {
            ret.add(7); //最佳量價
            ret.add(2); // 行情報價

            // Same steps and the same ';' requirement as the 109 branch, so both values produce
            // identical lists.
            String realCode = code.substring(0, code.indexOf(";"));
            if (!realCode.endsWith("00"))
            {
                ret.add(33); // 分價量表
            }
            ret.add(27); //波動率
            ret.add(9); // 分時明細
        }
        else if(1 == bUSParam)
        {
            ret.add(7); //最佳量價
            ret.add(2); // 行情報價

            // For 1 and 8 the whole code is tested without a ';' split, and no 27 (波動率) tab is
            // added.
            if (!code.endsWith("00"))
            {
                ret.add(33); // 分價量表
            }
            ret.add(9); // 分時明細
        }
        else if(8 == bUSParam)
        {
            ret.add(7); //最佳量價
            ret.add(2); // 行情報價

            if (!code.endsWith("00"))
            {
                ret.add(33); // 分價量表
            }
            ret.add(9); // 分時明細
        }
        else if(index == 3)
        {
            // Reached only when bUSParam is none of 16, 122, 109, 14, 1 and 8. The full list needs
            // a nonzero symbolAttribute and a code not starting with '#'; otherwise only 3 and 10
            // are shown.
            if (symbolAttribute != 0 && !code.startsWith("#"))
            {
                ret.add(1); // 行情報價
                ret.add(9); // 分時明細
                // bUSParam 21 gets 52 (NASNews) after 14; any other value gets 14 alone.
                if (21 == bUSParam)
                {
                    ret.add(14); // 個股新聞
                    ret.add(52); // NASNews
                }
                else
                {
                    ret.add(14); // 個股新聞
                }

                // IDs 45 to 51 appear only in this branch. They duplicate titles used elsewhere
                // (45 股利政策, 50 股力分析, 51 公司基本), and getTabIdByCode returns 45 and 50 for T20 and
                // T32 on this same path.
                ret.add(45); // 股利政策
                ret.add(46); // Income
                ret.add(47); // EPS
                ret.add(48); // Profit
                ret.add(49); // Asset
                ret.add(50); // 股力分析
                ret.add(51); // Base
            }
            else
            {
                ret.add(3); // 行情報價
                ret.add(10); // minute detail
            }
        }
        else if (101 == bUSParam)
        {

            // Because 101 is checked after index 3, a 101 symbol whose index is 3 takes the
            // index-3 branch instead.
            ret.add(3); // 行情報價
            ret.add(10); // minute detail
        }
        else
        {
            ret.add(9); // 分時明細
        }

        // The list is never empty, since every branch adds at least one ID, and each call returns
        // a new list.
        return ret;
    }

    /**
     * Maps a module code to one tab ID for this symbol. Where several IDs share a title, such as 1
     * to 5 for 行情報價, it picks one by following getTabIds' branch order. Switching on a null String
     * throws NullPointerException.
     */
    public static int getTabIdByCode(byte bUSParam, String code, String moduleCode, int symbolAttribute)
    {
        final int index = SymbolColors.getLevelIndex(bUSParam, code, symbolAttribute);

        switch (moduleCode)
        {
            case "T01": // Stock Info
                // Matches the quote variant that getTabIds lists: 4, 5 or 3 for indexes 0, 1 and
                // 2. Every other index, including 4 and 6, gives 1.
                if (16 == bUSParam)
                {
                    if(index == 0)
                    {
                        return 4;
                    }
                    else if(1 == index)
                    {
                        return 5;
                    }
                    else if(index == 2)
                    {
                        return 3;
                    }
                    else
                    {
                        return 1;
                    }
                }
                else if(122 == bUSParam)
                {
                    if(SymbolColors.isFlagged(bUSParam, code))
                    {
                        return 3;
                    }
                    else
                    {
                        return 1;
                    }
                }
                else if(109 == bUSParam || 1 == bUSParam || 8 == bUSParam || 14 == bUSParam)
                {
                    // These four values have lists starting with 7 and 2, so ID 2 is their quote
                    // tab.
                    return 2;
                }
                else if(3 == index)
                {
                    if (0 != symbolAttribute && !code.startsWith("#"))
                    {
                        return 1;
                    }
                    else
                    {
                        return 3;
                    }
                }
                else if(101 == bUSParam)
                {
                    return 3;
                }
                // Inputs outside all the branches above, for example bUSParam 21 with an index
                // other than 3, get only tab 9 from getTabIds and so have no quote tab here.
                return -1;

            case "T02": // 最佳五檔
                // This and every case below without branching returns its ID for any symbol,
                // whether or not getTabIds lists that ID for it.
                return 6;

            case "T03": // 最佳量價
                return 7;

            case "T04": // 盤後零股
                return 8;

            case "T05": //分時明細
                // Returns 10 where getTabIds lists 10 (16 with indexes 0 to 2, flagged 122, the
                // short index-3 pair, 101) and 9 everywhere else.
                if(16 == bUSParam)
                {
                    if(index == 0 || 1 == index || 2 == index)
                    {
                        return 10;
                    }
                    else
                    {
                        return 9;
                    }
                }
                else if(122 == bUSParam)
                {
                    if(SymbolColors.isFlagged(bUSParam, code))
                    {
                        return 10;
                    }
                    else
                    {
                        return 9;
                    }
                }
                else if( !(109 == bUSParam || 1 == bUSParam || 8 == bUSParam  || 14 == bUSParam) )
                {
                    // The same index-3 rule and the same 101 check as getTabIds. Any value
                    // reaching neither return falls through to 9, which matches getTabIds'
                    // fallback list.
                    if(3 == index)
                    {
                        if (0 != symbolAttribute && !code.startsWith("#"))
                        {
                            return 9;
                        }
                        else
                        {
                            return 10;
                        }
                    }
                    else if(101 == bUSParam)
                    {
                        return 10;
                    }
                }

                // Shared default for 109, 1, 8 and 14 and for any value not decided above.
                return 9;

            case "T06": // 個股行事曆
                return 11;

            case "T07": // 上下遊
                return 12;

            case "T08": // 個股新聞
                // Gives -1 exactly where the 16 or 122 lists have no news tab (indexes 0, 1, 2, 4,
                // or flagged). The index-3 path uses the 14 variant only when its full list
                // applies.
                if(16 == bUSParam)
                {
                    if(0 == index || 1 == index || 2 == index || 4 == index)
                    {
                        return -1;
                    }
                    else
                    {
                        return 13;
                    }
                }
                else if(122 == bUSParam)
                {
                    if(SymbolColors.isFlagged(bUSParam, code))
                    {
                        return -1;
                    }
                    else
                    {
                        return 13;//新聞
                    }
                }
                else if(3 == index)
                {
                    if (0 != symbolAttribute && !code.startsWith("#"))
                    {
                        return 14; // 個股新聞
                    }
                    else
                    {
                        return -1;
                    }
                }

                return -1;

            case "T09": // 財務診斷
                return 15;

            case "T10": // 基本資料
                return 16;

            case "T11": // 財務指標
                return 18;

            case "T12": //外資買賣
                return 20;

            case "T13": //投信買賣
                return 21;

            case "T14": //自營商買賣
                return 22;

            case "T15": //融資買賣
                return 23;

            case "T16": //融券買賣
                return 24;

            case "T17": // 買賣成量
                return 25;

            case "T18": //台指期貨
                return 26;

            case "T19": //波動率
                return 27;

            case "T20": //股利政策
                // Index 6 is excluded here as well as 0, 1, 2 and 4, because the index-6 list has
                // no 28.
                if(16 == bUSParam)
                {
                    if(0 == index || 1 == index || 2 == index || 4 == index
                       || 6 == index)
                    {
                        return -1;
                    }
                    else
                    {
                        return 28;
                    }
                }
                else if(122 == bUSParam)
                {
                    if(SymbolColors.isFlagged(bUSParam, code))
                    {
                        return -1;
                    }
                    else
                    {
                        return 28;
                    }
                }
                else if(3 == index)
                {
                    if (0 != symbolAttribute && !code.startsWith("#"))
                   {
                       return 45; // 股利政策
                   }
                   else
                   {
                       return -1;
                   }
                }
                return -1;

            case "T21": // 券商買超
                return 29;

            case "T22": // 券商賣超
                return 30;

            case "T23": // 權證資訊
                return 31;

            case "T24": // 相關權證
                return 32;

            case "T25": // 分價量表
                return 33;

            case "T26": // 公告資訊
                return 34;

            case "T27": // ETF 資訊
                return 38;

            case "T28": // 配息
                return 39;

            case "T29": // 基本分析
                return 40;

            case "T30": // 個股強弱
                return 41;

            case "T31": // 相對大盤
                return 42;

            case "T32": // 股力分析
                // bUSParam 122 is not tested in this case, so it is decided only by the index-3
                // check, like any other value except 16.
                if(16 == bUSParam)
                {
                    if(0 == index || 1 == index || 2 == index || 4 == index
                       || 6 == index)
                    {
                        return -1;
                    }
                    else
                    {
                        return 43;
                    }
                }
                else if(3 == index)
                {
                    if (0 != symbolAttribute && !code.startsWith("#"))
                    {
                        return 50; // 股力分析
                    }
                    else
                    {
                        return -1;
                    }
                }
                return -1;

            case "T33": // NAS 新聞
                return 52;

            case "T34": // 營收
                return 46;

            case "T35": // EPS
                return 47;

            case "T36": // 損益
                return 48;

            case "T37": // 資產負債表
                return 49;

            case "T38": // 公司基本
                return 51;

            case "T39": // 透視主力
                return 54;
        }
        // Unknown module codes return -1.
        return -1;
    }
    /**
     * Returns 55, 56 and 57 only for bUSParam 16 when the index is none of 0, 1, 2 or 4. Every
     * other input gives an empty list.
     */
    public static ArrayList<Integer> getMainForceIds(byte bUSParam, String code, int symbolAttribute)
    {
        ArrayList<Integer> ret = new ArrayList<>();//tabNo

        final int index = SymbolColors.getLevelIndex(bUSParam, code, symbolAttribute);
        if (16 == bUSParam)
        {
            if (index != 0 && 1 != index && 2 != index && 4 != index)
            {
                ret.add(55);  // 主力真假單
                ret.add(56);  // 主力吃貨量表
                ret.add(57);  // 主力明細
            }
        }
        else if(122 == bUSParam)
        {
            if (SymbolColors.isFlagged(bUSParam, code))
            {

            }
        }
        return ret;
    }

    /**
     * A flagged 122 symbol returns an empty list. Every other input returns only 0 (行情走勢).
     */
    public static ArrayList<Integer> getFlagIds(byte bUSParam, String code, int symbolAttribute)
    {
        ArrayList<Integer> ret = new ArrayList<>();//tabNo

        final int index = SymbolColors.getLevelIndex(bUSParam, code, symbolAttribute);

        if (16 == bUSParam)
        {

        }
        else if(122 == bUSParam)
        {
            if (SymbolColors.isFlagged(bUSParam, code))
            {
                return ret;
            }
        }
        else if(109 == bUSParam || 1 == bUSParam || 8 == bUSParam || 14 == bUSParam)
        {

        }
        else if(3 == index)
        {
            if (0 != symbolAttribute && !code.startsWith("#"))
            {

            }
        }

        ret.add(0); // 行情走勢

        return ret;
    }

    /**
     * Returns a new two-element list each call; its first title matches getTitle(54).
     */
    public static List<String> getDefaultTitles()
    {
        List<String> rets = new ArrayList<>();
        rets.add("透視主力");
        rets.add("我的庫存");
        return rets;
    }

    /**
     * Ignores all three parameters and always returns 0, 11, 1, 2, 3.
     */
    public static ArrayList<Integer> getBaseIds(byte bUSParam, String code, int index)
    {
        ArrayList<Integer> ret = new ArrayList<>();
        ret.add(0);
        ret.add(11);

        ret.add(1);
        ret.add(2);
        ret.add(3);

        return ret;
    }

    /**
     * Several IDs share a label: 1 to 5 show 行情報價, 9 and 10 分時明細, 13 and 14 個股新聞, 19, 43 and 50
     * 股力分析, 17 and 51 公司基本, 28 and 45 股利政策. IDs with no case, such as 35 to 37 and 44, keep "未定義".
     */
    public static String getTitle(int iTitle) {

        String title = "未定義";

        switch (iTitle)
        {
            case 0 :
                title = "行情走勢"; break;
            case 1 :
            case 2 :
            case 3 :
            case 4 :
            case 5 :
                title = "行情報價"; break;
            case 6 :
                title = "最佳五檔"; break;
            case 7 :
                title = "最佳量價"; break;
            case 8 :
                title = "盤後零股"; break;
            case 9:
            case 10:
                title = "分時明細"; break;
            case 11:
                title = "個股行事曆"; break;
            case 12:
                title = "上下游競爭"; break;
            case 13:
            case 14:
                title = "個股新聞"; break;
            case 15:
                title = "財務診斷"; break;
            case 16:
                title = "基本資料";
                break;
            case 17:
                title = "公司基本";
                break;
            case 18:
                title = "財務指標"; break;
            case 19:
                title = "股力分析"; break;
            case 20:
                title = "外資買賣"; break;
            case 21:
                title = "投信買賣"; break;
            case 22:
                title = "自營商買賣"; break;
            case 23:
                title = "融資買賣"; break;
            case 24:
                title = "融券買賣";
                break;
            case 25:
                title = "買賣成量"; break;
            case 26:
                title = "台指期貨"; break;
            case 27:
                title = "波動率"; break;
            case 28:
                title = "股利政策"; break;
            case 29:
                title = "券商買超"; break;
            case 30:
                title = "券商賣超"; break;
            case 31:
                title = "權證資訊"; break;
            case 32:
                title = "相關權證"; break;

            case 33:
                title="分價量表";
                break;
            case 34:
                title="公告資訊";
                break;

            case 38:
                title = "ETF資訊";
                break;
            case 39:
                title = "配息";
                break;
            case 40:
                title = "基本分析";
                break;
            case 41:
                title = "個股強弱";
                break;
            case 42:
                title = "相對大盤";
                break;
            case 43:
                title = "股力分析"; break;

            case 45:
                title = "股利政策"; break;
            case 46:
                title = "營收"; break;
            case 47:
                title = "EPS"; break;
            case 48:
                title = "損益表"; break;
            case 49:
                title = "資產負債表"; break;
            case 50:
                title = "股力分析"; break;
            case 51:
                title = "公司基本";
                break;
            case 52:
                title = "NASNews";
                break;
            case 53:
                title = "主力動作";
                break;
            case 54:
                title = "透視主力";
                break;
            case 55:
                title = "主力真假單"; break;
            case 56:
                title = "主力吃貨量表"; break;
            case 57:
                title = "主力明細"; break;
            case 500:
                title = "電話下單"; break;
            default: break;
        }
        return title;
    }
}
