package layout;

import java.util.ArrayList;
import java.util.HashMap;

import chart.data.CategoryEntry;
import chart.data.CategoryGroup;

public class CategoryHelper
{
    private static final HashMap<Integer, ArrayList<String>> textCache = new HashMap();
    private static final HashMap<Integer, ArrayList<Byte>> byteCache = new HashMap();

    private static void addNonNull(ArrayList<CategoryGroup> paramArrayList, CategoryGroup paramCategoryGroup)
    {
        if ((paramArrayList != null) && (paramCategoryGroup != null))
            paramArrayList.add(paramCategoryGroup);
    }

    // Inserts a line break into the text according to the given field code
    public static String wrapText(byte paramByte, String paramString1, String paramString2)
    {
        if (paramString1.equals("-"))
            return paramString1;
        if ((16 == paramByte) || (122 == paramByte))
        {
            if (paramString1.startsWith("#"))
                return paramString2 + "\n" + paramString1;
            return paramString2 + "\n" + paramString1;
        }
        if (paramByte == 1)
        {
            int i;
            if ((true == paramString1.endsWith("&")) || (true == paramString1.endsWith("@")) || (true == paramString1.endsWith("00")))
                i = paramString2.length() - 2;
            else
                i = paramString2.length() - 4;
            if ((i > 0) && (i < paramString2.length()))
                paramString2 = paramString2.substring(0, i) + "\n" + paramString2.substring(i);
            return paramString2;
        }
        if ((109 == paramByte) || (106 == paramByte))
        {
            int i = paramString2.indexOf(";");
            if (i < 0)
                return paramString2;
            return paramString2.substring(0, i) + "\n" + paramString2.substring(i);
        }
        if (21 == paramByte)
            return paramString2 + "\n" + paramString1;
        return paramString2;
    }

    public static String getCategoryName(int paramInt)
    {
        switch (paramInt)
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

    public static ArrayList<CategoryGroup> buildCategories()
    {
        ArrayList localArrayList = new ArrayList();
        addNonNull(localArrayList, createCategoryGroup(0));
        addNonNull(localArrayList, createCategoryGroup(16));
        addNonNull(localArrayList, createCategoryGroup(32));
        addNonNull(localArrayList, createCategoryGroup(48));
        addNonNull(localArrayList, createCategoryGroup(64));
        addNonNull(localArrayList, createCategoryGroup(80));
        return localArrayList;
    }

    private static CategoryEntry createCategoryEntry(int paramInt)
    {
        return new CategoryEntry(paramInt, getCategoryName(paramInt));
    }

    private static CategoryGroup createCategoryGroup(int paramInt)
    {
        CategoryGroup localCategoryGroup = new CategoryGroup(paramInt, getCategoryName(paramInt));
        CategoryEntry localObject;
        switch (paramInt)
        {
        case 0:
        case 16:
        case 32:
            localObject = createCategoryEntry(paramInt);
            break;
        case 48:
            localCategoryGroup.addItem(createCategoryEntry(49));
            localObject = createCategoryEntry(50);
            break;
        case 64:
            localCategoryGroup.addItem(createCategoryEntry(65));
            localObject = createCategoryEntry(66);
            break;
        case 80:
            localObject = createCategoryEntry(82);
            break;
        case 82:
            localObject = createCategoryEntry(paramInt);
            break;
        default:
            return null;
        }
        localCategoryGroup.addItem(localObject);
        return localCategoryGroup;
    }

    public static ArrayList<String> getNotifyTexts(int paramInt)
    {
        if (textCache.containsKey(paramInt))
            return (ArrayList)textCache.get(paramInt);
        ArrayList localArrayList = new ArrayList();
        switch (paramInt)
        {
        case 16:
            localArrayList = null;
            break;
        case 32:
            localArrayList.add("去 ETF追蹤地區 發現更多內容");
            break;
        case 80:
            localArrayList = null;
            break;
        case 82:
            localArrayList.add("去 概念股報價 發現更多內容");
            break;
        case 48:
            localArrayList.add("去 期貨近月 發現更多內容");
            break;
        case 49:
            localArrayList.add("去 期貨近月 發現更多內容");
            break;
        case 50:
            localArrayList.add("去 選擇權報價 發現更多內容");
            break;
        case 64:
        case 65:
        case 66:
            localArrayList.add("去 權證排行 發現更多內容");
            break;
        default:
            break;
        }
        textCache.put(Integer.valueOf(paramInt), localArrayList);
        return localArrayList;
    }

    public static ArrayList<Byte> getNotifyCodes(int paramInt)
    {
        if (byteCache.containsKey(Integer.valueOf(paramInt)))
            return (ArrayList)byteCache.get(Integer.valueOf(paramInt));
        ArrayList localArrayList = new ArrayList();
        switch (paramInt)
        {
        case 0:
            localArrayList.add(Byte.valueOf((byte)16));
            localArrayList.add(Byte.valueOf((byte)122));
            localArrayList.add(Byte.valueOf((byte)21));
            localArrayList.add(Byte.valueOf((byte)22));
            localArrayList.add(Byte.valueOf((byte)1));
            localArrayList.add(Byte.valueOf((byte)109));
            break;
        case 16:
            localArrayList.add(Byte.valueOf((byte)16));
            localArrayList.add(Byte.valueOf((byte)122));
            localArrayList.add(Byte.valueOf((byte)21));
            localArrayList.add(Byte.valueOf((byte)22));
            break;
        case 32:
            localArrayList.add(Byte.valueOf((byte)16));
            localArrayList.add(Byte.valueOf((byte)122));
            localArrayList.add(Byte.valueOf((byte)21));
            break;
        case 80:
        case 82:
            localArrayList.add(Byte.valueOf((byte)16));
            break;
        case 48:
            localArrayList.add(Byte.valueOf((byte)1));
            localArrayList.add(Byte.valueOf((byte)109));
            break;
        case 49:
            localArrayList.add(Byte.valueOf((byte)1));
            break;
        case 50:
            localArrayList.add(Byte.valueOf((byte)109));
            break;
        case 64:
        case 65:
        case 66:
            localArrayList.add(Byte.valueOf((byte)16));
            localArrayList.add(Byte.valueOf((byte)22));
            break;
        default:
            break;
        }
        byteCache.put(Integer.valueOf(paramInt), localArrayList);
        return localArrayList;
    }
}
