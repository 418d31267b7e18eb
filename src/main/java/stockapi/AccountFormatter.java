/*
 * Builds the endpoint address strings that the stock data requests use. Private helpers assemble
 * each host from short literal fragments plus the scheme, prefix and domain parts inherited from
 * UrlFragments. The other methods then append a page path, a fixed query and, where given, values
 * from the caller. Caller values are inserted with String.format exactly as given, with no URL
 * encoding. Two methods instead read an address from a named setting and fall back to a fixed one.
 */
package stockapi;

import app.endpoints.UrlFragments;

public class AccountFormatter extends UrlFragments {
   /**
    * The symbol becomes the p1 query value. This method and the other GetInfo methods all share
    * the mobile host and the aspx suffix.
    */
   static String relativeSymbolUrl(String symbol) {
      return String.format("%s/ipad/GetInfo.%s?f=j&t=s&c=120&u=RelativeSymbolTaiwan&d=apdb&p1=%s", mobileHostUrl(), UrlFragments.aspxSuffix(), symbol);
   }

   static String simpleSinRatQUrl(String symbol) {
      return String.format("%s/ipad/GetInfo.%s?f=j&u=SimpleSinRatQ&p1=%s", mobileHostUrl(), UrlFragments.aspxSuffix(), symbol);
   }

   /**
    * Shared base for the product pages. Each page method appends stockPathSegment and then its own
    * suffix.
    */
   private static String productBaseUrl() {
      return String.format("%s%sp%s%si%s", elementsHostUrl(), "/", "ro", "duct/", "WOW/");
   }

   public static String stockIdBUrl() {
      // The three stock id methods differ only in the A, B or C fragment. The query ends at its
      // equals sign, so the id has to be appended to the returned string.
      return String.format("%s%s%s%s.%s?%s%s%s%s", productBaseUrl(), stockPathSegment(), "_00", "61_B", UrlFragments.aspxSuffix(), "Tws", "tock", "Id", "=");
   }

   public static String stockIdAUrl() {
      return String.format("%s%s%s%s.%s?%s%s%s%s", productBaseUrl(), stockPathSegment(), "_00", "61_A", UrlFragments.aspxSuffix(), "Tws", "tock", "Id", "=");
   }

   public static String stockIdCUrl() {
      return String.format("%s%s%s%s.%s?%s%s%s%s", productBaseUrl(), stockPathSegment(), "_00", "61_C", UrlFragments.aspxSuffix(), "Tws", "tock", "Id", "=");
   }

   public static String b2bHostUrl(boolean secure) {
      return String.format("%s://%sb.%s-%s.%s.%s", UrlFragments.httpsScheme(), "b2", "money", "link", UrlFragments.comDomain(), UrlFragments.twDomain());
   }

   private static String elementsHostUrl() {
      return String.format("%s://%sm%s.%se%s%s%s.%s.%s", UrlFragments.httpScheme(), "ele", "ents", "mon", "y-li", "n", "k", UrlFragments.comDomain(), UrlFragments.twDomain());
   }

   private static String mobileHostUrl() {
      return String.format("%s://%s.m%sne%s-li%sk.%s.%s", UrlFragments.httpScheme(), UrlFragments.wwwPrefix(), "o", "y", "n", UrlFragments.comDomain(), UrlFragments.twDomain());
   }

   private static String stockPathSegment() {
      return String.format("%sto%s%s", "tws", "c", "k");
   }

   private static String wwwHostUrl() {
      return String.format("%s://w%s.mo%s%s%snk.%s.%s/", UrlFragments.httpScheme(), "w2", "ney", "-", "li", UrlFragments.comDomain(), UrlFragments.twDomain());
   }

   public static String downloadUrl() {
      return String.format("%s://b2%s.m%sey-l%sk.%s.%s/%s/%si/do%soad", UrlFragments.httpScheme(), "b", "on", "in", UrlFragments.comDomain(), UrlFragments.twDomain(), "MBroker", "ap", "wnl");
   }

   public static String chartImageUrl() {
      return String.format("%ss://%slements.m%sn%sy%sli%sk.com.tw/%sB/t%sock/%situt%sal_chart1.%s?ver=dark", UrlFragments.httpScheme(), "pe", "o", "e", "-", "n", "B2", "wst", "inst", "ion", UrlFragments.aspxSuffix(), "dark");
   }

   public static String etfUrl() {
      // Appends the ETF path to the www host, whose string already ends in a slash.
      return String.format("%s/%s/", wwwHostUrl(), "ETF");
   }

   public static String afterHoursUrl(boolean secure) {
      // secure chooses between two different hosts, and both branches use the https scheme.
      if (secure) {
         return String.format("%s://aft%shouri%so.mo%sey-%snk.c%s.t%s/Afte%sourInfo/usa/log%s", UrlFragments.httpsScheme(), "er", "nf", "n", "li", "om", "w", "rH", "in");
      } else {
         return String.format("%s://%smp-%stn.%sga%sme.c%s.t%s/%ste%sou%snf%s/%sa/%sg%s", UrlFragments.httpsScheme(), "co", "se", "me", "ti", "om", "w", "Af", "rH", "rI", "o", "us", "lo", "in");
      }
   }

   public static String keyinUrl(String slot) {
      // Slots 1 to 3 and slots 4 to 7 lead to two different pages, each with the slot after a
      // fixed query prefix. Slots open01 to open04 become the whole query value. Any other slot
      // falls back to the first form with 1, so keyinUrl("9") equals keyinUrl("1"). A null slot
      // throws NullPointerException.
      if (!slot.equals("1") && !slot.equals("2") && !slot.equals("3")) {
         if (!slot.equals("4") && !slot.equals("5") && !slot.equals("6") && !slot.equals("7")) {
            return !slot.equals("open01") && !slot.equals("open02") && !slot.equals("open03") && !slot.equals("open04")
               ? String.format("%sKe%sin.%ssp?a%st=c%sp0%s&T=i%sow", mobileHostUrl(), "v", "a", "c", "m", 1, "w")
               : String.format("%s/stxba/p/pages/ke%sin.%ssp?a%st=%s&T=i%sow", mobileHostUrl(), "v", "a", "c", slot, "w");
         } else {
            return String.format("%s/stxba/p/pages/y%sh.%ssp?a%st=c%sp0%s&T=i%sow", mobileHostUrl(), "e", "a", "c", "m", slot, "w");
         }
      } else {
         return String.format("%s/stxba/p/pages/ke%sin.%ssp?a%st=c%sp0%s&T=i%sow", mobileHostUrl(), "v", "a", "c", "m", slot, "w");
      }
   }

   public static String checkUrl() {
      // A fixed address with no parameters, whose host is built inline rather than through a
      // helper.
      return String.format(
         "%s/st%sck/?137%s4884%s3",
         String.format("%s://%s.c%ssh%sv.%s.%s", UrlFragments.httpScheme(), UrlFragments.wwwPrefix(), "a", "t", UrlFragments.comDomain(), UrlFragments.twDomain()),
         "o",
         "6",
         "9"
      );
   }

   public static String mlPageUrl() {
      // The ml, wml, per, eps, s and ws page methods share one path and differ only in the final
      // query fragment.
      return String.format("%s%s_%s%s%s%s%s.%s?P%sS%s", productBaseUrl(), stockPathSegment(), "0", "0", "0", "9", "_7", UrlFragments.aspxSuffix(), "age=", "ML");
   }

   public static String wmlPageUrl() {
      return String.format("%s%s_%s%s%s%s%s.%s?P%s%s", productBaseUrl(), stockPathSegment(), "0", "0", "0", "9", "_7", UrlFragments.aspxSuffix(), "age=", "WML");
   }

   public static String newsContentUrl(String date, String source, String serial) {
      // date, source and serial fill three query values in that order, without encoding.
      return String.format(
         "%s%s%s%s/%s%s%s.%s?%s%s=%s&%s%s%s=%s&%s%s=%s",
         wwwHostUrl(),
         "Realt",
         "imeN",
         "ews",
         "New",
         "sCont",
         "ent",
         UrlFragments.aspxSuffix(),
         "NewsD",
         "ate",
         date,
         "Ne",
         "wsS",
         "rc",
         source,
         "NewsSr",
         "cSn",
         serial
      );
   }

   public static String newsServiceUrl() {
      // Built on the personal host rather than the www host that newsContentUrl uses.
      return String.format("%sse%sice/Ai%swsSer%seS.%s?re%sr=@%se&Nt%se=0%s1", personalHostUrl(), "rv", "ne", "vic", UrlFragments.aspxSuffix(), "fe", "lin", "yp", "01");
   }

   public static String perPageUrl() {
      return String.format("%s%s_%s%s%s%s%s.%s?P%s%s", productBaseUrl(), stockPathSegment(), "0", "0", "0", "9", "_7", UrlFragments.aspxSuffix(), "age=", "PER");
   }

   private static String personalHostUrl() {
      return String.format("%s://pe%sme%ss.m%se%s-%snk.%s.%s/", UrlFragments.httpScheme(), "le", "nt", "on", "y", "li", UrlFragments.comDomain(), UrlFragments.twDomain());
   }

   public static String epsPageUrl() {
      return String.format("%s%s_%s%s%s%s%s.%s?P%s%s", productBaseUrl(), stockPathSegment(), "0", "0", "0", "9", "_7", UrlFragments.aspxSuffix(), "age=", "EPS");
   }

   public static String fileIdUrl() {
      // Uses the same base and path start as the page methods, but a different suffix and no query
      // string.
      return String.format("%s%s_%s%s%s%s%s.%s", productBaseUrl(), stockPathSegment(), "0", "0", "0", "9", "_1", UrlFragments.aspxSuffix());
   }

   public static String sPageUrl() {
      return String.format("%s%s_%s%s%s%s%s.%s?P%sS%s", productBaseUrl(), stockPathSegment(), "0", "0", "0", "9", "_7", UrlFragments.aspxSuffix(), "age=", "S");
   }

   public static String wsPageUrl() {
      return String.format("%s%s_%s%s%s%s%s.%s?P%s%s", productBaseUrl(), stockPathSegment(), "0", "0", "0", "9", "_7", UrlFragments.aspxSuffix(), "age=", "WS");
   }

   static String companyBasicUrl(String symbol) {
      return String.format("%s/ipad/GetInfo.%s?f=j&u=CompanyBasic&c=120&t=s&p1=%s", mobileHostUrl(), UrlFragments.aspxSuffix(), symbol);
   }

   /**
    * The video channel page comes from a setting that a run points at this machine.
    */
   public static String getVideoChannelUrl() {
      // The fallback is the https host built from only the shared prefix and domain parts.
      return setting("videoChannelUrl", String.format("%s://%s.%s.%s/", httpsScheme(), wwwPrefix(), comDomain(), twDomain()));
   }

   /**
    * The home page's institutional amount page also comes from a setting that a run points at this
    * machine.
    */
   public static String getCorporationAmountUrl() {
      // Uses the same fallback as the video channel address, under a different setting key.
      return setting("corporationAmountUrl", String.format("%s://%s.%s.%s/", httpsScheme(), wwwPrefix(), comDomain(), twDomain()));
   }

   public static String frnStockUrl(String symbol) {
      // p2 is fixed at 1, so only the symbol varies.
      return String.format("%s/ipad/GetInfo.%s?f=j&u=FRN3Stock&d=stock&t=si&p1=%s&p2=1", mobileHostUrl(), UrlFragments.aspxSuffix(), symbol);
   }
}
