/*
 * Finds the device's position from its serving cell tower. The constructor reads vendor-specific
 * system properties for the cell ID, location area code, network code, country code and signal,
 * and converts them to integers. It then either starts a background thread or tells the
 * PoiMapCanvas listener to fall back to startLocating. The thread's run posts the tower data as
 * JSON through NetworkLoader.postForm. When the reply carries a latlon object with both
 * coordinates, it calls listener.recenter; otherwise it calls startLocating.
 */
import org.json.JSONArray;
import org.json.JSONObject;

// CID 定位
public final class CellLocator implements Runnable{
	/**
	 * Raw property text as read from the device; the cell ID, LAC and signal are hex text, while
	 * MNC and MCC are decimal text.
	 */
	private String cellIdText="";
	private String lacText="";
	private String mncText="";
	private String mccText="";
	
	// 手機訊號
	private String signalText="";
	
	/**
	 * run sets these to "" when the server reply lacks a value, and an empty value is what selects
	 * the startLocating fallback.
	 */
	private String longitude="0";
	private String latitude="0";
	
	
	/**
	 * Receives the outcome: recenter on success, or startLocating when no cell ID was found or the
	 * lookup gave no coordinates.
	 */
	private PoiMapCanvas listener;
	
	// 基站 Cell ID	
	private int cellId=0;
	
	// Location Area Code	
	private int locationAreaCode=0;
	
	// Mobile Network Code
	private int mobileNetworkCode=0;
	
	//Mobile Country Code
	private int mobileCountryCode=0;
	
	/**
	 * The integer fields stay 0 for any value that failed to parse, and run sends them as they
	 * are.
	 */
	private int signalStrength=0;
	
	
	private Thread thread;
	
	/**
	 * Supplies the login ID and validation code for each request; run dereferences it, and the
	 * no-argument constructor leaves it null.
	 */
	private AppConfig config;
	
	public CellLocator(){
	}
	
	/**
	 * All reading and parsing happens on the calling thread before the lookup starts.
	 */
	public CellLocator(PoiMapCanvas listener,AppConfig config){
		this.listener=listener;
		this.config=config;
		
		cellIdText=this.readCellId();
		lacText=this.readLocationAreaCode();
		mncText=this.readMobileNetworkCode();
		mccText=this.readMobileCountryCode();
		// signal strength
		signalText=null;
		// The signal text comes only from the com.nokia.mid.networksignal property; where that is
		// absent it stays null.
		if (signalText == null || "".equals(signalText) || signalText.equals(null)){
			signalText = System.getProperty("com.nokia.mid.networksignal");
		}
		
		
		try{
			Thread.sleep(500);
		}catch(Exception e){}
		
		
		// One try covers all five parses in order, so the first failure leaves that field and
		// every later one at 0. For example, a null LAC makes hexToInt throw, so LAC, MNC, MCC and
		// signal all stay 0 while cellId keeps its value.
		try{
			// 基站 Cell ID
			cellId=Integer.parseInt(hexToInt(cellIdText));
			
			// Location Area Code
			locationAreaCode=Integer.parseInt(hexToInt(lacText));
			
			// Mobile Network Code, reported in decimal
			mobileNetworkCode=Integer.parseInt(mncText);
			
			//Mobile Country Code, reported in decimal
			mobileCountryCode=Integer.parseInt(mccText);
			
			// signal strength
			signalStrength=Integer.parseInt(hexToInt(signalText));
		}catch(Exception e){
			
		}
		
		// Only a null cell ID skips the network lookup; an empty string still starts the thread,
		// with cellId 0.
		if(cellIdText!=null){
			thread=new Thread(this);
			try{
				thread.start();
			}catch(Exception e){
			
			}
		}else{
			listener.startLocating();
		}
	}

	
	/**
	 * Runs on the thread started by the constructor; a failure at any stage is swallowed and ends
	 * as empty coordinates rather than an exception.
	 */
	public final void run(){
		String returnFromParseString="";
		
		NetworkLoader nl=new NetworkLoader();
		
		String validationCode=config.getValidationCode();
		String tmpLoginId=config.getLoginId();
		
		String httpURL = "http://wap.locator.example/wsco2.srv";
		
		// 基地台資料
    	JSONObject cmObj=new JSONObject();
		// 基地台物件 Array
		JSONArray ggeoCellTowerList = new JSONArray();
		// 基地台物件
		JSONObject cellTowerObj = new JSONObject();
		// The request holds one tower in ggeoCellTowerList plus method, credentials, client type
		// and the compact flag; if a put throws, the object is sent with only the keys added
		// before it.
		try{
		cellTowerObj.put("cellId",cellId);
		cellTowerObj.put("locationAreaCode",locationAreaCode);
		cellTowerObj.put("mobileCountryCode", mobileCountryCode);
		cellTowerObj.put("mobileNetworkCode", mobileNetworkCode);
		cellTowerObj.put("signal_strength", signalStrength);
		
		ggeoCellTowerList.put(cellTowerObj);
		
		cmObj.put("ggeoCellTowerList", ggeoCellTowerList);

		cmObj.put("method", "ggeolocationQuery");
		cmObj.put("loginId", tmpLoginId);
		cmObj.put("validationCode", validationCode);
		cmObj.put("wscoClientType", "J2ME_MIDP_2_0");
		cmObj.put("compact", true);
	    
		}catch(Exception E){
		}
		
		try{
			// The JSON text goes into a single form field named data; postForm returns null for
			// any status other than 200 or 302.
			String frameStr="data="+cmObj.toString();
			returnFromParseString=nl.postForm(httpURL,frameStr);
		}catch(Exception e){}
		
		// Trace of a failed request: the reply text stays "" or is null, the JSONObject
		// constructor throws and jobj stays null. getJSONObject then throws and jlatlon remains
		// empty, so both coordinates become "" and startLocating is called.
		JSONObject jobj = null;
		try{
			jobj = new JSONObject(returnFromParseString);
		}catch(Exception e){}
		
		JSONObject jlatlon = new JSONObject();
		try{
			jlatlon=jobj.getJSONObject("latlon");
		}catch(Exception e){}
		
		try{
			longitude = String.valueOf(jlatlon.get("longitude"));
		}catch(Exception e){
			longitude = "";
		}

		try{
			latitude = String.valueOf(jlatlon.get("latitude"));
		}catch(Exception e){
			latitude = "";
		}
		try{
			String.valueOf(jlatlon.get("accuracy"));
		}catch(Exception e){}
		
		// Both coordinates must be non-empty to recenter, and longitude goes first; latitude
		// "25.03" with longitude "121.56" gives recenter(121.56f, 25.03f).
		if(!"".equals(latitude) && !"".equals(longitude)){
			listener.recenter(Float.parseFloat(longitude),Float.parseFloat(latitude));
		}else{
			listener.startLocating();
		}
		
	}
	
	/**
	 * Scratch slot shared by the four read methods; each resets it to null and then tries property
	 * names in a fixed order, keeping the first non-null, non-empty value.
	 */
	private String probedValue;
	
	/*
    * get the Cell-Id code from the mobile device
    */
	public final String readCellId() {
		// Returns the first value found, or the last lookup's null or empty result when no name
		// has a value.
		probedValue = null;
		// Try to read the value of the property with the given key name
		if (probedValue == null || "".equals(probedValue) || probedValue.equals(null)) {
			probedValue = System.getProperty("CellID");
		}
		
        if (probedValue == null || "".equals(probedValue) || probedValue.equals(null))
            System.getProperty("phone.cid");
		
		if (probedValue == null || "".equals(probedValue) || probedValue.equals(null)) {
        	probedValue = System.getProperty("com.nokia.mid.cellid");
        }
		
		if (probedValue == null || "".equals(probedValue) || probedValue.equals(null)) {
        	probedValue = System.getProperty("Cell-ID");
        }

		if (probedValue == null || "".equals(probedValue) || probedValue.equals(null)) {
        	probedValue = System.getProperty("phone.cid");
        }
		
		if (probedValue == null || "".equals(probedValue) || probedValue.equals(null)) {
        	probedValue = System.getProperty("com.samsung.cellid");
        }
		
		if (probedValue == null || "".equals(probedValue) || probedValue.equals(null)) {
        	probedValue = System.getProperty("com.sonyericsson.net.cellid");
        }
		
		if (probedValue == null || "".equals(probedValue) || probedValue.equals(null)) {
        	probedValue = System.getProperty("com.siemens.cellid");
        }
		
		if (probedValue == null || "".equals(probedValue) || probedValue.equals(null)) {
        	probedValue = System.getProperty("cid");
        }

        return probedValue;
    }
	
	
	/** Read the Location Area Code from the vendor specific system properties. */
	public final String readLocationAreaCode() {
		// Names are tried in the listed order and the first non-empty value wins; a device
		// exposing both com.nokia.mid.lac and LAC returns the Nokia value.
		probedValue = null;
		
		
        if (probedValue == null || "".equals(probedValue) || probedValue.equals(null)) {
            probedValue = System.getProperty("com.nokia.mid.lac");
        }
        
        if (probedValue == null || "".equals(probedValue) || probedValue.equals(null)) {
            probedValue = System.getProperty("phone.lac");
        }
        
        if (probedValue == null || "".equals(probedValue) || probedValue.equals(null)) {
            probedValue = System.getProperty("LocAreaCode");
        }
        
        if (probedValue == null || "".equals(probedValue) || probedValue.equals(null)) {
            probedValue = System.getProperty("com.samsung.lac");
        }
        
        if (probedValue == null || "".equals(probedValue) || probedValue.equals(null)) {
            probedValue = System.getProperty("com.sonyericsson.net.lac");
        }
        
        if (probedValue == null || "".equals(probedValue) || probedValue.equals(null)) {
            probedValue = System.getProperty("com.siemens.lac");
        }
        
        if (probedValue == null || "".equals(probedValue) || probedValue.equals(null)) {
            probedValue = System.getProperty("lac");
        }
        
        if (probedValue == null || "".equals(probedValue) || probedValue.equals(null)) {
            probedValue = System.getProperty("LAC");
        }
        
        if (probedValue == null || "".equals(probedValue) || probedValue.equals(null)) {
            probedValue = System.getProperty("Location-Area-Code");
        }
        
        if (probedValue == null || "".equals(probedValue) || probedValue.equals(null)) {
            probedValue = System.getProperty("LocationAreaCode");
        }
        

        return probedValue;
    }
	

	/** Read the Mobile Network Code from the vendor specific system properties. */
	
	public final String readMobileNetworkCode() {
		// The constructor parses this result as decimal, unlike the cell ID and LAC.
		probedValue = null;

		
		if (probedValue == null || "".equals(probedValue) || probedValue.equals(null)) {
			probedValue = System.getProperty("phone.mnc");
		}
		 
		if (probedValue == null || "".equals(probedValue) || probedValue.equals(null)) {
		   probedValue = System.getProperty("com.sonyericsson.net.mnc");
		}
		  
		if (probedValue == null || "".equals(probedValue) || probedValue.equals(null)) {
		   probedValue = System.getProperty("mnc");
		}
		  
		if (probedValue == null || "".equals(probedValue) || probedValue.equals(null)) {
		  probedValue = System.getProperty("com.nokia.mid.networkid");
		}
		  
		return probedValue;
 	}
	

	/** Read the Mobile Country Code from the vendor specific system properties. */
	public final String readMobileCountryCode() {
		// Only three property names are tried; a null result makes Integer.parseInt throw in the
		// constructor, which leaves the country code and signal at 0.
		probedValue = null;

		
		if (probedValue == null || "".equals(probedValue) || probedValue.equals(null)) {
			probedValue = System.getProperty("com.sonyericsson.net.cmcc");
		}
		
			
		if (probedValue == null || "".equals(probedValue) || probedValue.equals(null)) {
			probedValue = System.getProperty("com.nokia.mid.cmcc");
		}
		
		if (probedValue == null || "".equals(probedValue) || probedValue.equals(null)) {
			probedValue = System.getProperty("com.nokia.mid.countrycode");
		}
		
		return probedValue;
 	}
	
	/**   
	    *    *   16进制转成10进制   
	    */   
	private static String hexToInt(String s)   
	{   
	    // Turns hex text into decimal text by adding up the digits, each shifted left 4 bits for
	    // every position after it.
	    int i;   
	    int n = 0;   
	    String retString = null;   
	       
	    // An empty string makes r[len - 1] index -1 and throw, a null string throws at length(),
	    // and a non-hex character throws from parseInt; each of these reaches the constructor's
	    // catch.
	    int len = s.length();   
	    int[] r = new int[len];   
	    for (i = 0; i < len; i++)   
	    {   
	   
	     if(s.substring(i, i + 1).equals("A") || s.substring(i, i + 1).equals("a"))   
	     r[i] = 10;   
	    else if(s.substring(i, i + 1).equals("B") || s.substring(i, i + 1).equals("b"))   
	     r[i] = 11;   
	    else if(s.substring(i, i + 1).equals("C") || s.substring(i, i + 1).equals("c"))   
	     r[i] = 12;   
	    else if(s.substring(i, i + 1).equals("D") || s.substring(i, i + 1).equals("d"))   
	     r[i] = 13;   
	    else if(s.substring(i, i + 1).equals("E") || s.substring(i, i + 1).equals("e"))   
	     r[i] = 14;   
	    else if(s.substring(i, i + 1).equals("F") || s.substring(i, i + 1).equals("f"))   
	     r[i] = 15;   
	    else    
	     r[i] = Integer.parseInt(s.substring(i, i + 1));   
	    }   
	       
	    // Example "1A2": r becomes [1, 10, 2], the first digit is shifted twice (256) and the
	    // second once (160), and with the last digit added this gives 418. Eight digits with a
	    // leading digit of 8 or more wrap negative, and a ninth digit shifts the leading one out
	    // entirely.
	    for (i = 0; i < len - 1; i++)   
	   {   
	     for (int j = 0; j < (len - 1 - i); j++)   
	    {   
	      r[i] = (r[i] << 4);//左移4位   
	    }   
	     n = n + r[i];   
	  }   
	    // The last digit is added outside the loop because it takes no shift.
	    n = n + r[len - 1];   
	       retString = String.valueOf(n);   
	      return retString;   
	}   
}
