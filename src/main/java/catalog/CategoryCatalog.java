/*
 * Builds a fixed, in-memory table of level 1 and level 2 categories when constructed, then answers
 * two lookups against it. The constructor creates empty collections and runs the two loaders. Each
 * loader creates Category objects one by one and files each into its own mix of an id map, ordered
 * lists and a code-translation map. findById reads the id map and findCode reads the translation
 * map, and both return null for input that was not registered. Nothing in the shown code adds or
 * removes entries after construction, so the lookups see only what the loaders stored.
 */
package catalog;

import java.util.ArrayList;
import java.util.HashMap;

public class CategoryCatalog {
	/**
	 * Keyed by a numeric id chosen in each loader block; no stored value is null, so a null from
	 * findById means the id was never registered. Several categories get no id (for example #001,
	 * #026 and #032) and sit only in the lists.
	 */
	private HashMap<Integer, Category> categoriesById;
	/**
	 * Maps a source code to a target string whose trailing number is a key of categoriesById, e.g.
	 * "#039" to "10_S2_44", where 44 holds that same category. Several keys can share one target:
	 * "#003" and "#011" both give "10_S1_1".
	 */
	private HashMap<String, String> codeMapping;
	/**
	 * Filled only by loadPrimaryCategories, in insertion order, with eight level 1 entries; three
	 * of them (#003, #004, #005) appear in no other list and have no id.
	 */
	private ArrayList<Category> featuredCategories;
	/**
	 * Level 1 entries in load order; #003, #004, #005 and #025 are left out of it.
	 */
	private ArrayList<Category> primaryCategories;	//上市分類
	/**
	 * Level 2 entries in load order; the categories with ids 74 to 77 are created but not added
	 * here.
	 */
	private ArrayList<Category> secondaryCategories; //上櫃分類

	
	public CategoryCatalog() {
		// The collections must exist before the loaders run, since both loaders add to them
		// straight away.
		categoriesById = new HashMap<>();
		codeMapping = new HashMap<String, String>();
		featuredCategories = new ArrayList<Category>();
		primaryCategories = new ArrayList<Category>();
		secondaryCategories = new ArrayList<Category>();
		
		// Initialize all categories.
		loadPrimaryCategories();
		// Runs after the level 1 load; the two loaders use disjoint ids and disjoint code keys, so
		// swapping the calls would leave every map and list with the same contents.
		loadSecondaryCategories();
	}
	
	/**
	 * Returns the Category stored under the id, or null when no loader registered it; for example
	 * 44 gives the #039 entry, while 7 and 13 give null because no block puts them.
	 */
	public Category findById(int id)
	{
		Integer key = new Integer(id);
		if (categoriesById.containsKey(key))
		{
			return categoriesById.get(key);
		}
		else
		{	
			return null;
		}
	}
	
	/**
	 * Translates a code through codeMapping, returning null for null input or an unknown key.
	 * "#040" gives "10_S2_45"; an entry built with a null code, such as "10_S2_42", is keyed by
	 * its own target and comes back unchanged; "#001" gives null because its block adds no
	 * mapping.
	 */
	public String findCode(String value)
	{
		// Returns before the map is touched; the map holds no null key, so the answer would be
		// null either way.
		if(value==null)
			return null;
		return codeMapping.get(value);
	}

	/**
	 * Registers the level 2 categories; each block builds one Category and then separately decides
	 * whether it gets an id, a place in secondaryCategories and a codeMapping entry, so dropping
	 * one of those lines removes the category from that lookup alone.
	 */
	protected void loadSecondaryCategories()
	{
		// Reused for every block; the maps and list keep the reference already stored, so
		// reassigning c leaves earlier entries untouched.
		Category c;
		
		// #026 goes into the list only: it has no id and no mapping, so neither findById nor
		// findCode can reach it.
		c = new Category("#026", "櫃檯指數", (byte)2);
		secondaryCategories.add(c);
		
		// With a null code there is nothing to key the mapping on, so the target string doubles as
		// its own key.
		c = new Category(null, "櫃食品", (byte)2);
		categoriesById.put(new Integer(42), c);
		secondaryCategories.add(c);
		codeMapping.put("10_S2_42","10_S2_42");
		
		c = new Category(null, "櫃塑膠", (byte)2);
		categoriesById.put(new Integer(43), c);
		secondaryCategories.add(c);
		codeMapping.put("10_S2_43","10_S2_43");
		
		c = new Category("#039", "櫃紡織", (byte)2);
		categoriesById.put(new Integer(44), c);
		secondaryCategories.add(c);
		codeMapping.put("#039", "10_S2_44");
		
		c = new Category("#040", "櫃電機", (byte)2);
		categoriesById.put(new Integer(45), c);
		secondaryCategories.add(c);
		codeMapping.put("#040", "10_S2_45");
		
		// #032, like #026, is listed but gets no id or mapping.
		c = new Category("#032", "櫃電子", (byte)2);
		secondaryCategories.add(c);
		
		c = new Category("#031", "櫃鋼鐵", (byte)2);
		categoriesById.put(new Integer(50), c);
		secondaryCategories.add(c);
		codeMapping.put("#031", "10_S2_50");
		
		c = new Category("#030", "櫃化學", (byte)2);
		categoriesById.put(new Integer(61), c);
		secondaryCategories.add(c);
		codeMapping.put("#030", "10_S2_61");
		
		c = new Category("#036", "櫃生技", (byte)2);
		categoriesById.put(new Integer(62), c);
		secondaryCategories.add(c);
		codeMapping.put("#036", "10_S2_62");
		
		// Ids are not assigned in ascending order (54 comes after 62); list order follows these
		// blocks, not the ids.
		c = new Category("#033", "櫃營建", (byte)2);
		categoriesById.put(new Integer(54), c);
		secondaryCategories.add(c);
		codeMapping.put("#033", "10_S2_54");
		
		c = new Category("#034", "櫃航運", (byte)2);
		categoriesById.put(new Integer(55), c);
		secondaryCategories.add(c);
		codeMapping.put("#034", "10_S2_55");
		
		c = new Category(null, "櫃金融 ", (byte)2);
		categoriesById.put(new Integer(57), c);
		secondaryCategories.add(c);
		codeMapping.put("10_S2_57", "10_S2_57");
		
		c = new Category("#111", "櫃其他", (byte)2);
		categoriesById.put(new Integer(60), c);
		secondaryCategories.add(c);
		codeMapping.put("#111", "10_S2_60");
		
		// Key and target are the same string, and the id 92 matches its trailing number.
		c = new Category("10_S1_92", "戰略新板", (byte)2);
		categoriesById.put(new Integer(92), c);
		secondaryCategories.add(c);
		codeMapping.put("10_S1_92", "10_S1_92");
		
		c = new Category("#102", "櫃半導體", (byte)2);
		categoriesById.put(new Integer(64), c);
		secondaryCategories.add(c);
		codeMapping.put("#102", "10_S2_64");
		
		c = new Category("#103", "櫃電腦", (byte)2);
		categoriesById.put(new Integer(65), c);
		secondaryCategories.add(c);
		codeMapping.put("#103", "10_S2_65");
		
		c = new Category("#104", "櫃光電", (byte)2);
		categoriesById.put(new Integer(66), c);
		secondaryCategories.add(c);
		codeMapping.put("#104", "10_S2_66");
		
		c = new Category("#045", "櫃通訊", (byte)2);
		categoriesById.put(new Integer(67), c);
		secondaryCategories.add(c);
		codeMapping.put("#045", "10_S2_67");
		
		c = new Category("#105", "櫃電零", (byte)2);
		categoriesById.put(new Integer(68), c);
		secondaryCategories.add(c);
		codeMapping.put("#105", "10_S2_68");
		
		c = new Category("#106", "櫃電通", (byte)2);
		categoriesById.put(new Integer(69), c);
		secondaryCategories.add(c);
		codeMapping.put("#106", "10_S2_69");
		
		c = new Category("#053", "櫃資訊", (byte)2);
		categoriesById.put(new Integer(70), c);
		secondaryCategories.add(c);
		codeMapping.put("#053", "10_S2_70");
		
		c = new Category("#110", "櫃他電", (byte)2);
		categoriesById.put(new Integer(71), c);
		secondaryCategories.add(c);
		codeMapping.put("#110", "10_S2_71");
		
		c = new Category("#109", "櫃文創", (byte)2);
		categoriesById.put(new Integer(78), c);
		secondaryCategories.add(c);
		codeMapping.put("#109", "10_S2_78");
		
		// Ids 74 to 77 are registered only in categoriesById: these four categories are in no list
		// and have no mapping.
		c = new Category(null, "櫃認購", (byte)2);
		categoriesById.put(new Integer(74), c);
		
		c= new Category(null, "櫃認售", (byte)2);
		categoriesById.put(new Integer(75), c);
		
		c = new Category(null, "櫃牛證", (byte)2);
		categoriesById.put(new Integer(76), c);
		
		c = new Category(null, "櫃熊證", (byte)2);
		categoriesById.put(new Integer(77), c);
		
		// Id 51 is loaded after 77, so it lands late in secondaryCategories despite its lower id.
		c = new Category(null, "櫃橡膠", (byte)2);
		categoriesById.put(new Integer(51), c);
		secondaryCategories.add(c);
		codeMapping.put("10_S2_51", "10_S2_51");
		
		c = new Category("#115", "櫃居家生活", (byte)2);
		categoriesById.put(new Integer(58), c);
		secondaryCategories.add(c);
		codeMapping.put("#115", "10_S2_58");
		
		c = new Category(null, "櫃油電", (byte)2);
		categoriesById.put(new Integer(63), c);
		secondaryCategories.add(c);
		codeMapping.put("10_S2_63", "10_S2_63");
		
		c = new Category(null, "櫃農科", (byte)2);
		categoriesById.put(new Integer(84), c);
		secondaryCategories.add(c);
		codeMapping.put("10_S2_84", "10_S2_84");
		
		c = new Category("#046", "櫃觀光餐旅", (byte)2);
		categoriesById.put(new Integer(56), c);
		secondaryCategories.add(c);
		codeMapping.put("#046", "10_S2_56");
		
		c = new Category(null, "櫃電器", (byte)2);
		categoriesById.put(new Integer(46), c);
		secondaryCategories.add(c);
		codeMapping.put("10_S2_46", "10_S2_46");
		
		c = new Category("#113", "櫃數位雲端", (byte)2);
		categoriesById.put(new Integer(85), c);
		secondaryCategories.add(c);
		codeMapping.put("#113", "10_S2_85");
		
		c = new Category("#112", "櫃綠能環保", (byte)2);
		categoriesById.put(new Integer(97), c);
		secondaryCategories.add(c);
		codeMapping.put("#112", "10_S2_97");
		
		c = new Category("#114", "櫃運動休閒", (byte)2);
		categoriesById.put(new Integer(98), c);
		secondaryCategories.add(c);
		codeMapping.put("#114", "10_S2_98");
	}

	/**
	 * Registers the level 1 categories with the same block pattern, and is the only method that
	 * fills featuredCategories.
	 */
	protected void loadPrimaryCategories() {
		// Reused across blocks in the same way as in loadSecondaryCategories.
		Category c;

		// #001 is featured and listed but has no id or mapping, so findCode("#001") returns null.
		c = new Category("#001", "加權", (byte)1);
		featuredCategories.add(c);
		primaryCategories.add(c);

		// #003 is featured only and maps to the same target as #011 below; the same pairing holds
		// for #004 with #012 and #005 with #013.
		c = new Category("#003", "泥窯", (byte)1);
		featuredCategories.add(c);
		codeMapping.put("#003", "10_S1_1");

		// #011 owns id 1, the id named by the shared target "10_S1_1".
		c = new Category("#011", "水泥", (byte)1);
		categoriesById.put(new Integer(1), c);
		primaryCategories.add(c);
		codeMapping.put("#011", "10_S1_1");


		c = new Category("#007", "食品", (byte)1);
		categoriesById.put(new Integer(2), c);
		featuredCategories.add(c);
		primaryCategories.add(c);
		codeMapping.put("#007", "10_S1_2");

		c = new Category("#004", "塑化", (byte)1);
		featuredCategories.add(c);
		codeMapping.put("#004", "10_S1_3");

		c = new Category("#012", "塑膠", (byte)1);
		categoriesById.put(new Integer(3), c);
		primaryCategories.add(c);
		codeMapping.put("#012", "10_S1_3");


		c = new Category("#008", "紡織", (byte)1);
		categoriesById.put(new Integer(4), c);
		featuredCategories.add(c);
		primaryCategories.add(c);
		codeMapping.put("#008", "10_S1_4");

		c = new Category("#005", "機電", (byte)1);
		featuredCategories.add(c);
		codeMapping.put("#005", "10_S1_5");

		c = new Category("#013", "電機機械", (byte)1);
		categoriesById.put(new Integer(5), c);
		primaryCategories.add(c);
		codeMapping.put("#013", "10_S1_5");

		c = new Category("#014", "電器電纜", (byte)1);
		categoriesById.put(new Integer(6), c);
		primaryCategories.add(c);
		codeMapping.put("#014", "10_S1_6");

		// #015 is listed without an id or mapping, which leaves id 7 unused.
		c = new Category("#015", "化生", (byte)1);
		primaryCategories.add(c);

		c = new Category("#016", "玻璃", (byte)1);
		categoriesById.put(new Integer(8), c);
		primaryCategories.add(c);
		codeMapping.put("#016", "10_S1_8");

		c = new Category("#009", "造紙", (byte)1);
		categoriesById.put(new Integer(9), c);
		featuredCategories.add(c);
		primaryCategories.add(c);
		codeMapping.put("#009", "10_S1_9");

		c = new Category("#017", "鋼鐵", (byte)1);
		categoriesById.put(new Integer(10), c);
		primaryCategories.add(c);
		codeMapping.put("#017", "10_S1_10");

		c = new Category("#018", "橡膠", (byte)1);
		categoriesById.put(new Integer(11), c);
		primaryCategories.add(c);
		codeMapping.put("#018", "10_S1_11");

		c = new Category("#019", "汽車", (byte)1);
		categoriesById.put(new Integer(12), c);
		primaryCategories.add(c);
		codeMapping.put("#019", "10_S1_12");

		c = new Category("#006", "營建", (byte)1);
		categoriesById.put(new Integer(14), c);
		featuredCategories.add(c);
		primaryCategories.add(c);
		codeMapping.put("#006", "10_S1_14");

		c = new Category("#021", "航運", (byte)1);
		categoriesById.put(new Integer(15), c);
		primaryCategories.add(c);
		codeMapping.put("#021", "10_S1_15");

		c = new Category("#022", "觀光", (byte)1);
		categoriesById.put(new Integer(16), c);
		primaryCategories.add(c);
		codeMapping.put("#022", "10_S1_16");

		c = new Category("#010", "金融", (byte)1);
		categoriesById.put(new Integer(17), c);
		primaryCategories.add(c);
		codeMapping.put("#010", "10_S1_17");

		c = new Category("#023", "百貨貿易", (byte)1);
		categoriesById.put(new Integer(18), c);
		primaryCategories.add(c);
		codeMapping.put("#023", "10_S1_18");

		// #025 takes id 19 but no list place or mapping, so findById(19) finds it while
		// findCode("#025") returns null.
		c = new Category("#025", "綜合", (byte)1);
		categoriesById.put(new Integer(19), c);
		
		c = new Category("#024", "其他", (byte)1);
		categoriesById.put(new Integer(20), c);
		primaryCategories.add(c);
		codeMapping.put("#024", "10_S1_20");
		
		c = new Category("#068", "化學", (byte)1);
		categoriesById.put(new Integer(21), c);
		primaryCategories.add(c);
		codeMapping.put("#068", "10_S1_21");
		
		c = new Category("#069", "生技醫療", (byte)1);
		categoriesById.put(new Integer(22), c);
		primaryCategories.add(c);
		codeMapping.put("#069", "10_S1_22");
		
		c = new Category("#070", "油電燃氣", (byte)1);
		categoriesById.put(new Integer(23), c);
		primaryCategories.add(c);
		codeMapping.put("#070", "10_S1_23");
		
		c = new Category("#071", "半導體", (byte)1);
		categoriesById.put(new Integer(24), c);
		primaryCategories.add(c);
		codeMapping.put("#071", "10_S1_24");
		
		c = new Category("#072", "電腦週邊", (byte)1);
		categoriesById.put(new Integer(25), c);
		primaryCategories.add(c);
		codeMapping.put("#072", "10_S1_25");
		
		c = new Category("#073", "光電", (byte)1);
		categoriesById.put(new Integer(26), c);
		primaryCategories.add(c);
		codeMapping.put("#073", "10_S1_26");
		
		c = new Category("#074", "通訊網路", (byte)1);
		categoriesById.put(new Integer(27), c);
		primaryCategories.add(c);
		codeMapping.put("#074", "10_S1_27");
		
		c = new Category("#075", "電零組件", (byte)1);
		categoriesById.put(new Integer(28), c);
		primaryCategories.add(c);
		codeMapping.put("#075", "10_S1_28");
		
		c = new Category("#076", "電子通路", (byte)1);
		categoriesById.put(new Integer(29), c);
		primaryCategories.add(c);
		codeMapping.put("#076", "10_S1_29");
		
		c = new Category("#077", "資訊服務", (byte)1);
		categoriesById.put(new Integer(30), c);
		primaryCategories.add(c);
		codeMapping.put("#077", "10_S1_30");
		
		c = new Category("#078", "其他電子", (byte)1);
		categoriesById.put(new Integer(31), c);
		primaryCategories.add(c);
		codeMapping.put("#078", "10_S1_31");
		
		// The code is already in target form, so it maps to itself under id 91.
		c = new Category("10_S1_91", "創新板", (byte)1);
		categoriesById.put(new Integer(91), c);
		primaryCategories.add(c);
		codeMapping.put("10_S1_91", "10_S1_91");
		
		c = new Category("#080", "綠能環保", (byte)1);
		categoriesById.put(new Integer(93), c);
		primaryCategories.add(c);
		codeMapping.put("#080", "10_S1_93");
		
		c = new Category("#081", "數位雲端", (byte)1);
		categoriesById.put(new Integer(94), c);
		primaryCategories.add(c);
		codeMapping.put("#081", "10_S1_94");
		
		c = new Category("#082", "運動休閒", (byte)1);
		categoriesById.put(new Integer(95), c);
		primaryCategories.add(c);
		codeMapping.put("#082", "10_S1_95");
		
		c = new Category("#083", "居家生活", (byte)1);
		categoriesById.put(new Integer(96), c);
		primaryCategories.add(c);
		codeMapping.put("#083", "10_S1_96");
		
		// Ids 34 to 37 go into categoriesById only, mirroring ids 74 to 77 in the level 2 loader.
		c = new Category(null, "市認購", (byte)1);
		categoriesById.put(new Integer(34), c);
		
		c = new Category(null, "市認售", (byte)1);
		categoriesById.put(new Integer(35), c);
		
		c = new Category(null, "市牛證", (byte)1);
		categoriesById.put(new Integer(36), c);
		
		c = new Category(null, "市熊證", (byte)1);
		categoriesById.put(new Integer(37), c);
	}

}
