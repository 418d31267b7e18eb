/*
 * Maps numeric category codes to display names, grouped menu entries, hint texts and lists of
 * service ids. It also splits symbol names into two display lines according to the service id.
 * buildCategories creates the top-level groups with their child entries. getNotifyTexts and
 * getNotifyCodes compute each code's list once and keep it in static maps shared by all callers,
 * so the lists they return are the cached objects themselves.
 */
package layout;

import java.util.ArrayList;
import java.util.HashMap;

import chart.data.CategoryEntry;
import chart.data.CategoryGroup;

public class CategoryHelper
{
    /**
     * Keyed by category code, filled lazily and never cleared. HashMap is unsynchronized, so
     * concurrent first calls can race.
     */
    private static final HashMap<Integer, ArrayList<String>> textCache = new HashMap();
    private static final HashMap<Integer, ArrayList<Byte>> byteCache = new HashMap();

    /**
     * Lets buildCategories skip any code for which createCategoryGroup returns null.
     */
    private static void addNonNull(ArrayList<CategoryGroup> groups, CategoryGroup group)
    {
        if ((groups != null) && (group != null))
            groups.add(group);
    }

    // Inserts a line break into the text according to the given field code
    public static String wrapText(byte serviceId, String symbolId, String symbolName)
    {
        // "-" is returned unchanged whatever the service id.
        if (symbolId.equals("-"))
            return symbolId;
        // For 16 and 122 the name goes on the first line and the id on the second, whether or not
        // the id starts with "#".
        if ((16 == serviceId) || (122 == serviceId))
        {
            if (symbolId.startsWith("#"))
                return symbolName + "\n" + symbolId;
            return symbolName + "\n" + symbolId;
        }
        // For service 1, the last two characters of the name move to the second line when the id
        // ends in "&", "@" or "00"; otherwise the last four move. For example, a six-character
        // name with an id ending "00" splits after four characters. A name too short for a
        // positive split point is returned whole.
        if (serviceId == 1)
        {
            int i;
            if ((true == symbolId.endsWith("&")) || (true == symbolId.endsWith("@")) || (true == symbolId.endsWith("00")))
                i = symbolName.length() - 2;
            else
                i = symbolName.length() - 4;
            if ((i > 0) && (i < symbolName.length()))
                symbolName = symbolName.substring(0, i) + "\n" + symbolName.substring(i);
            return symbolName;
        }
        // Breaks before the first ";", which stays at the start of the second line. A name without
        // ";" is returned unchanged.
        if ((109 == serviceId) || (106 == serviceId))
        {
            int i = symbolName.indexOf(";");
            if (i < 0)
                return symbolName;
            return symbolName.substring(0, i) + "\n" + symbolName.substring(i);
        }
        if (21 == serviceId)
            return symbolName + "\n" + symbolId;
        return symbolName;
    }

    /**
     * Codes without a case map to "-". Codes 80 and 82 share one name.
     */
    public static String getCategoryName(int categoryCode)
    {
        switch (categoryCode)
        {
        case 0:
            return "綜合";
        case 16:
            return "個股";
        case 32:
            return "ETF";
        case 80:
        case 82:
            return "概念";
        case 48:
            return "期權";
        case 49:
            return "期貨";
        case 50:
            return "選擇權";
        case 64:
            return "權證";
        case 65:
            return "權證認購";
        case 66:
            return "認售權證";
        default:
            return "-";
        }
    }

    /**
     * Groups are added in the fixed order 0, 16, 32, 48, 64, 80. Codes 49, 50, 65, 66 and 82
     * appear only as children.
     */
    public static ArrayList<CategoryGroup> buildCategories()
    {
        ArrayList categories = new ArrayList();
        addNonNull(categories, createCategoryGroup(0));
        addNonNull(categories, createCategoryGroup(16));
        addNonNull(categories, createCategoryGroup(32));
        addNonNull(categories, createCategoryGroup(48));
        addNonNull(categories, createCategoryGroup(64));
        addNonNull(categories, createCategoryGroup(80));
        return categories;
    }

    private static CategoryEntry createCategoryEntry(int categoryCode)
    {
        return new CategoryEntry(categoryCode, getCategoryName(categoryCode));
    }

    /**
     * Codes 0, 16 and 32 get themselves as their single child. Code 48 gets 49 and 50, 64 gets 65
     * and 66, and 80 gets only 82. Any other code returns null and builds no group.
     */
    private static CategoryGroup createCategoryGroup(int categoryCode)
    {
        CategoryGroup group = new CategoryGroup(categoryCode, getCategoryName(categoryCode));
        CategoryEntry entry;
        switch (categoryCode)
        {
        case 0:
        case 16:
        case 32:
            entry = createCategoryEntry(categoryCode);
            break;
        case 48:
            group.addItem(createCategoryEntry(49));
            entry = createCategoryEntry(50);
            break;
        case 64:
            group.addItem(createCategoryEntry(65));
            entry = createCategoryEntry(66);
            break;
        case 80:
            entry = createCategoryEntry(82);
            break;
        case 82:
            entry = createCategoryEntry(categoryCode);
            break;
        default:
            return null;
        }
        group.addItem(entry);
        return group;
    }

    public static ArrayList<String> getNotifyTexts(int categoryCode)
    {
        // containsKey is used instead of a null check on get, so a cached null for 16 or 80 is
        // returned without recomputing.
        if (textCache.containsKey(categoryCode))
            return textCache.get(categoryCode);
        // The result is cached even when it is null (16, 80) or empty (0 and unlisted codes).
        // Callers must therefore handle both cases, and any change to a returned list alters the
        // cache.
        ArrayList texts = new ArrayList();
        switch (categoryCode)
        {
        case 16:
            texts = null;
            break;
        case 32:
            texts.add("去 ETF追蹤地區 發現更多內容");
            break;
        case 80:
            texts = null;
            break;
        case 82:
            texts.add("去 概念股報價 發現更多內容");
            break;
        case 48:
            texts.add("去 期貨近月 發現更多內容");
            break;
        case 49:
            texts.add("去 期貨近月 發現更多內容");
            break;
        case 50:
            texts.add("去 選擇權報價 發現更多內容");
            break;
        case 64:
        case 65:
        case 66:
            texts.add("去 權證排行 發現更多內容");
            break;
        default:
            break;
        }
        textCache.put(Integer.valueOf(categoryCode), texts);
        return texts;
    }

    /**
     * Uses the same caching as getNotifyTexts but never yields null; unlisted codes get a cached
     * empty list. The ids are the service ids wrapText handles. For example, code 0 returns 16's
     * four ids followed by 1 and 109.
     */
    public static ArrayList<Byte> getNotifyCodes(int categoryCode)
    {
        if (byteCache.containsKey(Integer.valueOf(categoryCode)))
            return byteCache.get(Integer.valueOf(categoryCode));
        ArrayList codes = new ArrayList();
        switch (categoryCode)
        {
        case 0:
            codes.add(Byte.valueOf((byte)16));
            codes.add(Byte.valueOf((byte)122));
            codes.add(Byte.valueOf((byte)21));
            codes.add(Byte.valueOf((byte)22));
            codes.add(Byte.valueOf((byte)1));
            codes.add(Byte.valueOf((byte)109));
            break;
        case 16:
            codes.add(Byte.valueOf((byte)16));
            codes.add(Byte.valueOf((byte)122));
            codes.add(Byte.valueOf((byte)21));
            codes.add(Byte.valueOf((byte)22));
            break;
        case 32:
            codes.add(Byte.valueOf((byte)16));
            codes.add(Byte.valueOf((byte)122));
            codes.add(Byte.valueOf((byte)21));
            break;
        case 80:
        case 82:
            codes.add(Byte.valueOf((byte)16));
            break;
        case 48:
            codes.add(Byte.valueOf((byte)1));
            codes.add(Byte.valueOf((byte)109));
            break;
        case 49:
            codes.add(Byte.valueOf((byte)1));
            break;
        case 50:
            codes.add(Byte.valueOf((byte)109));
            break;
        case 64:
        case 65:
        case 66:
            codes.add(Byte.valueOf((byte)16));
            codes.add(Byte.valueOf((byte)22));
            break;
        default:
            break;
        }
        byteCache.put(Integer.valueOf(categoryCode), codes);
        return codes;
    }
}
