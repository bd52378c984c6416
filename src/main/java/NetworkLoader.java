/*
 * Fetches map data over HTTP. loadImages downloads one binary response holding a series of images,
 * each followed by length-prefixed point records, and stores the decoded Image objects plus one
 * '#'-joined string per image. parseRecords runs after it on that state, splitting the strings
 * into six-field rows and projecting their coordinates through PoiMapCanvas; getImages returns the
 * images. postForm sends a form-encoded POST and returns the UTF-8 body, following 302 redirects.
 * urlEncode percent-encodes a string.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

public final class NetworkLoader implements Runnable {
	
	
	/**
	 * Set true whenever loadImages finishes, on success or failure, so it marks completion rather
	 * than success.
	 */
	boolean loaded=false;

	private ContentConnection connection;

	private InputStream inputStream;

	/**
	 * loadImages sizes this array to imageCount; slot i holds the image from the i-th block of the
	 * response.
	 */
	private Image[] images;
	
	private String[] records;
	
	private int imageCount;
	
	/**
	 * parseRecords fills this as [image][record][field] with six fields: id, name, x, y, module
	 * and address.
	 */
	private String[][][] parsedRecords;
	
	/**
	 * Used only to report a failed Connector.open; the no-argument constructor leaves it null.
	 */
	private AppConfig config;
	
	
	public NetworkLoader(AppConfig config){
		this.config=config;
	}
	
	
	public NetworkLoader(){
	}

	
	public final void run(){
		
		
	}
	
	
	/**
	 * 利用 ContentConnection 串流下載圖片，以 ByteArrayOutputStream 暫存之後再輸出
	 */
	public final int loadImages(int imageCount,String url) throws IOException {
		this.imageCount=imageCount;
		/*** 回傳值: 最後一張圖片區塊開頭的 4 bytes, 失敗時為 500*/
		int httpstatus=0;
		/*** 目前讀取位置*/
		int imgStart=0;
		int imgLength=0;
		/*** 圖片頭部資訊的長度*/
		int headerLength=0;
		/*** 外掛資料 總長度*/
		int countTotal=0;
		int len=0;
		
		byte[] b2acc;
		byte[] buffer;

		
		this.images=new Image[imageCount];
		loaded=false;
		
		// 利用 ContentConnection 串流下載圖片，以 ByteArrayOutputStream 暫存之後再輸出
		try{		
			try{
				// When open fails on a fresh instance, connection stays null, so openInputStream
				// throws and is caught below. The read loop then fails on the null stream and the
				// method returns 500.
				connection = (ContentConnection)Connector.open(url);
				
			}catch(Exception E){
				// 警告訊息, 連接 網路失敗
				config.notifyConnectionFailed();
			}
			
			inputStream = connection.openInputStream();
		}
		catch(Exception e2)
		{
			loaded=true;	
		}
			
		ByteArrayOutputStream b2=new ByteArrayOutputStream();
		Image image=null;
			
		try{
			// The whole body is read into memory one byte at a time before parsing, so every
			// offset below indexes this one array.
			while((len=inputStream.read())!=-1) {
				b2.write(len);
			}
			
			buffer=b2.toByteArray();	
			
			records=new String[imageCount];
			
			// Each block holds a 4-byte big-endian status, a length byte, header bytes ending in a
			// 4-byte image length, the image, a 4-byte extras length and then the extras. Reading
			// past the end of the array throws, and the method returns 500.
			for(int i=0;i<imageCount;i++){
				records[i]="";
				
				// 圖片區塊開頭 4 bytes, 為 input,i=0~3
				httpstatus=((buffer[imgStart] & 0xFF)<<24) | 
		    	           ((buffer[imgStart+1] & 0xFF)<<16) | 
		    	           ((buffer[imgStart+2] & 0xFF)<<8) | 
		    	            (buffer[imgStart+3] & 0xFF);				
				
				// 圖片頭部資訊的長度(index=4, signed), 加上 9
				headerLength=5+(buffer[imgStart+4]+4);
				
				// 圖片資料長度, 位於頭部資訊的最後 4 bytes
				imgLength=((buffer[imgStart + headerLength-4]&0xFF)<<24) |
				((buffer[imgStart + headerLength-3]&0xFF)<<16) |
				((buffer[imgStart + headerLength-2]&0xFF)<<8) |
				(buffer[imgStart + headerLength-1]&0xFF);
			
				// Example: if the byte at offset 4 is 8, headerLength is 5 + 12 = 17, the image
				// length comes from bytes 13 to 16 and the image data starts at byte 17 of the
				// block. The byte is signed, so 0x80 or above gives a header length below 9.
				image=Image.createImage(buffer, imgStart+headerLength, imgLength);					
				images[i]=image;
				
				// 移至圖片資料之後, 即外掛資料之起始
				imgStart+=(imgLength+headerLength);
				
				// 本張 圖片之 外掛項目資料總長度
				countTotal=((buffer[imgStart] & 0xFF)<<24) | ((buffer[imgStart+1] & 0xFF)<<16) | ((buffer[imgStart+2] & 0xFF)<<8) | (buffer[imgStart+3] & 0xFF);
				// imgStart now points at the first extra record; the same variable keeps the
				// running offset through this image's extras and into the next block.
				imgStart+=4;
				
				// 已讀取之外掛項目長度, 初始為 0
				len=0;
				
				// 有外掛項目的話
				if(countTotal!=0)
				{
					// len counts bytes consumed, including each 4-byte length prefix, and each
					// pass reads exactly six length-prefixed fields, so countTotal is expected to
					// cover whole records.
					while(len<countTotal)
					{
						b2acc=null;
						int j=0;
						
				    	/***第一項: id*/
						// 外掛項目長度
					    imgLength=((buffer[imgStart]& 0xFF)<<24) |
					    			((buffer[imgStart+1]& 0xFF)<<16) |
					    			((buffer[imgStart+2]& 0xFF)<<8) |
					    			((buffer[imgStart+3]& 0xFF));
					    
					    imgStart+=4;
					    len+=4;
	
					    // 外掛項目資料
					    b2acc=new byte[imgLength];
					    for(j=0;j<b2acc.length;j++)
					    {
					    	b2acc[j]=buffer[imgStart + j];
					    }
					    
					    imgStart+=imgLength;
					    len+=imgLength;
					    
					    // The id is decoded with the platform default charset, while the other
					    // five fields use UTF-8.
					    String id = new String(b2acc, 0, b2acc.length);
					    
					    /***第二項: name*/
						// 外掛項目長度
					    imgLength=((buffer[imgStart]& 0xFF)<<24) |
					    			((buffer[imgStart+1]& 0xFF)<<16) |
					    			((buffer[imgStart+2]& 0xFF)<<8) |
					    			((buffer[imgStart+3]& 0xFF));
					    
					    imgStart+=4;
					    len+=4;
	
					    // 外掛項目資料
					    b2acc=new byte[imgLength];
					    for(j=0;j<b2acc.length;j++)
					    {
					    	b2acc[j]=buffer[imgStart + j];
					    }
					    
					    imgStart+=imgLength;
					    len+=imgLength;
					    
					    String name = new String(b2acc, 0, b2acc.length, "UTF-8");
					    
					    
					    /***第三項: x*/
						// 外掛項目長度
					    imgLength=((buffer[imgStart]& 0xFF)<<24) |
					    			((buffer[imgStart+1]& 0xFF)<<16) |
					    			((buffer[imgStart+2]& 0xFF)<<8) |
					    			((buffer[imgStart+3]& 0xFF));
					    
					    imgStart+=4;
					    len+=4;
	
					    // 外掛項目資料
					    b2acc=new byte[imgLength];
					    for(j=0;j<b2acc.length;j++)
					    {
					    	b2acc[j]=buffer[imgStart + j];
					    }
					    
					    imgStart+=imgLength;
					    len+=imgLength;
					    
					    String x = new String(b2acc, 0, b2acc.length, "UTF-8");
					    
					    
					    /***第四項: y*/
						// 外掛項目長度
					    imgLength=((buffer[imgStart]& 0xFF)<<24) |
					    			((buffer[imgStart+1]& 0xFF)<<16) |
					    			((buffer[imgStart+2]& 0xFF)<<8) |
					    			((buffer[imgStart+3]& 0xFF));
					    
					    imgStart+=4;
					    len+=4;
	
					    // 外掛項目資料
					    b2acc=new byte[imgLength];
					    for(j=0;j<b2acc.length;j++)
					    {
					    	b2acc[j]=buffer[imgStart + j];
					    }
					    
					    imgStart+=imgLength;
					    len+=imgLength;
					    
					    String y = new String(b2acc, 0, b2acc.length, "UTF-8");
					    
					    
					    /***第五項: moduleString*/
						// 外掛項目長度
					    imgLength=((buffer[imgStart]& 0xFF)<<24) |
					    			((buffer[imgStart+1]& 0xFF)<<16) |
					    			((buffer[imgStart+2]& 0xFF)<<8) |
					    			((buffer[imgStart+3]& 0xFF));
					    
					    imgStart+=4;
					    len+=4;
	
					    // 外掛項目資料
					    b2acc=new byte[imgLength];
					    for(j=0;j<b2acc.length;j++)
					    {
					    	b2acc[j]=buffer[imgStart + j];
					    }
					    
					    imgStart+=imgLength;
					    len+=imgLength;
					    
					    String moduleStr = new String(b2acc, 0, b2acc.length, "UTF-8");
					    
					    
					    /***第六項: addressStr*/
						// 外掛項目長度
					    imgLength=((buffer[imgStart]& 0xFF)<<24) |
					    			((buffer[imgStart+1]& 0xFF)<<16) |
					    			((buffer[imgStart+2]& 0xFF)<<8) |
					    			((buffer[imgStart+3]& 0xFF));
					    
					    imgStart+=4;
					    len+=4;
	
					    // 外掛項目資料
					    b2acc=new byte[imgLength];
					    for(j=0;j<b2acc.length;j++)
					    {
					    	b2acc[j]=buffer[imgStart + j];
					    }
					    
					    imgStart+=imgLength;
					    len+=imgLength;
					    
					    String addressStr = new String(b2acc, 0, b2acc.length, "UTF-8");
					    
					    
				
						// Each record adds six fields, each followed by '#', as in
						// "7#Cafe#121.5#25.0#m#addr#"; parseRecords splits on '#', so a field
						// containing '#' shifts every later field.
						records[i]+=id+"#"+name+"#"+x+"#" +
								y+"#"+moduleStr+"#"+addressStr+"#";
					}
				}
			}
		}
		catch(Exception e1)
		{
			// 網路連線失敗 或 資料無效
			loaded=true;
			
			// Any exception while parsing discards the partial result; the finally block still
			// closes the stream, buffer and connection.
			return 500;
		}
		finally
		{
			if(inputStream!=null)
			{							
				inputStream.close();
			}
			
			b2.close();
			
			if(connection!=null)
			{
				connection.close();
			}
		}
		
		loaded=true;
		
		return httpstatus;
	}
	
	
	
	/**
	 * Consumes records: each record string is cut down as it is split, so a second call finds no
	 * '#' and yields zero rows per image.
	 */
	public final String[][][] parseRecords(){
		PoiMapCanvas tmp=new PoiMapCanvas();
		parsedRecords=new String[imageCount][][];
		
		for(int i=0;i<imageCount;i++){
			int anchorNum=0;
			
			// Failures stay within one image: if records is null or a split fails, that slot stays
			// null or partly filled and the loop goes on to the next image.
			try{
				for(int j=0;j<records[i].length();j++){
					if(String.valueOf(records[i].charAt(j)).equals("#")){
						anchorNum++;
					}
				}
				
				// The row count is the number of '#' divided by six, so an incomplete trailing
				// record is dropped; 13 separators give 2 rows.
				int recordNum=anchorNum/6;
				parsedRecords[i]=new String[recordNum][6];
				
				for(int j=0;j<recordNum;j++){
					int anchorIndex=records[i].indexOf("#");
					parsedRecords[i][j][0]=records[i].substring(0,anchorIndex);
					records[i]=records[i].substring(anchorIndex+1);
					anchorIndex=records[i].indexOf("#");
					parsedRecords[i][j][1]=records[i].substring(0,anchorIndex);
					records[i]=records[i].substring(anchorIndex+1);
					anchorIndex=records[i].indexOf("#");
					parsedRecords[i][j][2]=records[i].substring(0,anchorIndex);
					records[i]=records[i].substring(anchorIndex+1);
					anchorIndex=records[i].indexOf("#");
					parsedRecords[i][j][3]=records[i].substring(0,anchorIndex);
					records[i]=records[i].substring(anchorIndex+1);
					anchorIndex=records[i].indexOf("#");
					parsedRecords[i][j][4]=records[i].substring(0,anchorIndex);
					records[i]=records[i].substring(anchorIndex+1);
					anchorIndex=records[i].indexOf("#");
					parsedRecords[i][j][5]=records[i].substring(0,anchorIndex);
					records[i]=records[i].substring(anchorIndex+1);
					
					// Passes y then x to projectStringCoords and stores its two results back into
					// the x and y slots, replacing the raw coordinates.
					String[] point=tmp.projectStringCoords(parsedRecords[i][j][3], parsedRecords[i][j][2]);
					parsedRecords[i][j][2]=point[0];
					parsedRecords[i][j][3]=point[1];
				}
			}catch(Exception e){
				
			}
		}
		
		return parsedRecords;
	}
	
	
	public final Image[] getImages(){
		return images;
	}
	
	
	/**
	 * 利用連線送出POST
	 * 
	 * @param url
	 * @param content
	 */
	public final String postForm(String url, String content) throws IOException {
	    // Returns null for any status other than 200 or 302.
	    String value=null;
	    ByteArrayOutputStream out=new ByteArrayOutputStream();
	    byte[] buffer = null;
	    InputStream input = null;
	    HttpConnection con = null;
	    OutputStream outs = null;
	    con = (HttpConnection)Connector.open(url);
	    // the connection is closed whatever the answer, not only on HTTP_OK
	    try{
	    con.setRequestMethod("POST");
	    con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
	    outs = con.openOutputStream();
	    // content.getBytes() encodes the body with the platform default charset.
	    outs.write(content.getBytes());
	    switch(con.getResponseCode()){
		    case HttpConnection.HTTP_OK:
		      try{
			      input = con.openInputStream();
			      int len;
			      while((len=input.read())!=-1) {
			        out.write(len);
			      }
			      buffer=out.toByteArray();	
			      value=new String(buffer, 0, buffer.length, "UTF-8");

		      }finally{
		        if (input!=null) {
		          input.close();
		        }
		        out.close();
		      }
		      break;
		    case HttpConnection.HTTP_MOVED_TEMP:
		      // A 302 posts the same content again to the Location header and recurses until a
		      // non-redirect answer arrives; each nested call opens and closes its own connection.
		      value=postForm(con.getHeaderField("Location"), content);
		      break;
	    }
	    }finally{
	      if(outs!=null){
	        outs.close();
	      }
	      con.close();
	    }
	    
	    return value;
	}

	
	public static String urlEncode(String s) throws UnsupportedEncodingException {
		StringBuffer sb = new StringBuffer();
		
	    // The switch maps selected punctuation to fixed escapes, mostly lower-case hex but %2F and
	    // %2E upper-case; letters and digits pass through unchanged.
	    for (int i = 0; i < s.length(); i++) {
	      switch (s.charAt(i)) {
		      case 0x20:
		    	  sb.append("%20");
		      	break;
		      case '<':
		    	  sb.append("%3c");
		      	break;
		      case '>':
		    	  sb.append("%3e");
		      	break;
		      case '\'':
		    	  sb.append("%27");
		      	break;
		      case '#':
		    	  sb.append("%23");
		      	break;
		      case '{':
		    	  sb.append("%7b");
		      	break;
		      case '}':
		    	  sb.append("%7d");
		      	break;
		      case '\\':
		    	  sb.append("%5c");
		      	break;
		      case '^':
		    	  sb.append("%5e");
		      	break;
		      case '~':
		    	  sb.append("%7e");
		      	break;
		      case '[':
		    	  sb.append("%5b");
		      	break;
		      case ']':
		    	  sb.append("%5d");
		      	break;
		      case '=':
		    	  sb.append("%3d");
		      	break;		       
		      case '/':         
		    	  sb.append("%2F");
		        break;
		      case '&':        
		    	  sb.append("%26");
		        break;
		      case '+':         
		    	  sb.append("%2b");
		        break;
		      case '.':         
		    	  sb.append("%2E");
		        break;
		      case '%':
				  sb.append("%25");
					break;
		      default:
		    	  // Any other character outside a-z, A-Z and 0-9 is written as its UTF-8 bytes,
		    	  // each as %xx. For example, '-' is byte 0x2d and becomes "%2d", and '\n' gives
		    	  // hex "a", which is padded to "%0a".
		    	  if ((s.charAt(i) < 'a' || s.charAt(i) >'z') && 
						  (s.charAt(i)<'A'||s.charAt(i)>'Z') && 
						  (s.charAt(i)<'0'||s.charAt(i)>'9')) {
					  String tmp=String.valueOf(s.charAt(i));
					  byte[] encoder=tmp.getBytes("UTF-8");
					  for(int j=0;j<encoder.length;j++){
						  sb.append('%');
						  // 每個 byte 輸出兩位十六進位
						  String hex=Integer.toHexString(encoder[j] & 0xFF);
						  if(hex.length()<2){
							  sb.append('0');
						  }
						  sb.append(hex);
					  }
				  }else{
					  sb.append(s.charAt(i));
				  }
	      }
	    }
	       return sb.toString();
	        
	}
	
}
