/*
 * Browses, downloads and deletes collected dolls on a 3-by-3 grid. items holds seven built-in
 * dolls at indexes 0 to 6, followed by dolls from the CatcherRecord store in descending number
 * order. scrollOffset is the item in slot 9, and slot s shows item scrollOffset-9+s. Paging calls
 * fetchNames, which asks a server for the label text of the nine shown dolls. saveDoll only acts
 * after downloadDoll has prepared a record. paint needs scrollOffset to be at least 6, which
 * scrollToEnd sets.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

/*  Slot layout on screen:
 *  7  8  9
 *  4  5  6
 *  1  2  3
 */
public class CollectionCanvas extends FullCanvas implements RecordFilter {
	
	private SewaCatcher midlet;
	private Vector items;
	private RecordStore store;
	private Image frameLow;
	private Image frameMid;
	private Image frameHigh;
	private int menuIndex;
	private int slot;
	private int slotX;
	private int slotY;
	private int scrollOffset;
	private String query;
	/**
	 * Set by downloadDoll to the four header bytes plus the image. It is cleared once saveDoll
	 * stores it, or when the doll is already owned.
	 */
	private byte[] pendingRecord; //bytes in store format
	private Doll newDoll;
	/**
	 * Holds "id", the number, " t" and the type after a download, with "cannt" appended when a
	 * step throws.
	 */
	String status="";
	/**
	 * These four label arrays are indexed by slot-1 and filled by fetchNames.
	 */
	private String[] names;
	private String[] heights;
	private String[] weights;
	private String[] levels;
	
	public CollectionCanvas(SewaCatcher midlet) {
	    this.midlet = midlet;
	    // Starts the cursor in the middle of the bottom row.
	    slot = 2;
	    menuIndex = 0;
	    names=new String[9];
	    heights=new String[9];
	    weights=new String[9];
	    levels=new String[9];
	    // A frame image that fails to load is ignored here and leaves that frame null.
	    try {
	    	frameLow = Image.createImage("/cir.png");
	    	frameMid = Image.createImage("/cir2.png");
	    	frameHigh = Image.createImage("/cir3.png");
	    }
	    catch (Exception e){
	    	
	    }
	    
	    loadItems();
	}
	
	protected void paint(Graphics g) {
		g.drawImage(midlet.backg, -704, 0, g.LEFT|g.TOP);
		
	    //frame
	    setCursorSlot(slot);
	    // The frame image follows the row: slots 7-9 use the top frame, 4-6 the middle frame and
	    // 1-3 the bottom frame.
	    if (slot > 6) {
	    	g.drawImage(frameHigh, slotX, slotY, g.VCENTER | g.HCENTER);
	    }else if (slot > 3){
	    	g.drawImage(frameMid, slotX, slotY, g.VCENTER | g.HCENTER);
	    }else{
	    	g.drawImage(frameLow, slotX, slotY, g.VCENTER | g.HCENTER);
	    }
	    
	    // Draw visible items
	    Doll currentItem;
	    int i= 9; //slot number
	    // Walks slots 9 down to 1 with items from scrollOffset downward. With scrollOffset 10,
	    // slot 9 shows item 10 and slot 6 shows item 7, and the loop stops before item 6.
	    for ( int itemNum = scrollOffset; i> 0; i--, itemNum-- ) {
	    	//stop at the built-in dolls, they are never shown here
	    	if ( itemNum == 6 )
	    		break;
	     		    	
	        currentItem = (Doll) items.elementAt(itemNum);
	        
	    	setCursorSlot(i); //set coordinate of doll 
	        g.drawImage(currentItem.icon, slotX, slotY, 
	           g.BOTTOM | g.HCENTER);
	    }
	    
	    g.setColor(0xFFFFFF);
	    g.drawString( "Name", 75, 60, g.BOTTOM | g.LEFT);
	    g.drawString( "Height", 75, 80, g.BOTTOM | g.LEFT);
	    g.drawString( "Weight", 75, 100, g.BOTTOM | g.LEFT);
	    g.drawString( "Level", 75, 120, g.BOTTOM | g.LEFT);
	    
	    // Uses the same mapping as the loop: with scrollOffset 10 and slot 7 this gives item 8.
	    // Details appear only for downloaded items, index 7 and up.
	    int currentItemNum = scrollOffset - 9 +slot ;
	    if ( currentItemNum > 6 ){
		    g.drawImage(((Doll) items.elementAt(currentItemNum)).icon, 
	           			30, 100, g.BOTTOM | g.LEFT);
		    g.drawString( names[slot - 1], 115, 60, g.BOTTOM | g.LEFT);
		    g.drawString( heights[slot - 1], 115, 80, g.BOTTOM | g.LEFT);
		    g.drawString( weights[slot - 1], 115, 100, g.BOTTOM | g.LEFT);
		    g.drawString( levels[slot - 1], 115, 120, g.BOTTOM | g.LEFT);
		}
	    
	    // menuIndex 0 means the pop-up is closed; 5, 6 and 7 select Back, Clear record and Cancel.
	    if ( menuIndex == 0 )
	    	return;
	
	    g.setColor(0xFFFFFF);
	    g.setFont( Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_MEDIUM) );
	    g.drawString( "Back",             35, 70, g.TOP | g.LEFT );
	    g.drawString( "Clear record",  35, 90, g.TOP | g.LEFT );
	    g.drawString( "Cancel",     35, 110, g.TOP | g.LEFT );
	    
	    // The cursor moves down 20 pixels per entry: menuIndex 5 draws at y 70 and menuIndex 7 at
	    // y 110.
	    g.drawImage( midlet.getCursorImage(), 20, 70 + ((menuIndex - 5)*20), g.TOP | g.LEFT );
	    
	}
	
	/**
	 * Stores the pixel centre of a slot in slotX and slotY, with rows higher up set closer
	 * together. A number outside 1 to 9 leaves the previous values.
	 */
	private void setCursorSlot( int slotNumber ) {
		switch( slotNumber ) {
			case 1:
				slotX = 34; slotY = 188; break;
			case 2:
				slotX = 88; slotY = 188; break;
			case 3:
				slotX = 141; slotY = 188; break;
			case 4:
				slotX = 41; slotY = 172; break;
			case 5:
				slotX = 88; slotY = 172; break;
			case 6:
				slotX = 133; slotY = 172; break;
			case 7:
				slotX = 47; slotY = 159; break;
			case 8:
				slotX = 88; slotY = 159; break;
			case 9:
				slotX = 128; slotY = 159; break;
		}
	}
	
	/**
	 * Puts the last item of items in slot 9. With only the built-ins loaded this sets 6, so every
	 * slot is empty.
	 */
	public void scrollToEnd() {
	    scrollOffset = items.size() - 1;
	    fetchNames();
	}
	
	private void pageUp() {
	    // Only pages back from above 15, so the offset stays at 7 or more and slot 9 always shows
	    // a downloaded item; for example, 16 becomes 7.
	    if (scrollOffset > 15) {
	        scrollOffset -= 9;
	        fetchNames();
	    }
	}
	
	private void pageDown() {
	    // Pages on only while slot 9 is not yet on the last item.
	    if (scrollOffset < items.size() - 1) {
	        scrollOffset += 9;
	        fetchNames();
	    }
	}
	
	private void fetchNames() {
		int index=0;
	    query = "Opr=Acme&Coun=Thai&Phone=S60&Ver=1";
	    Doll currentItem;
	    // Each pair is prepended, so counting i down from 9 leaves the query ordered ID1 to ID9,
	    // followed by the fixed fields. Items at index 6 or below are sent as 000.
	    for ( int i = 9, itemNum = scrollOffset; i> 0; i--, itemNum-- ) {
	    	//slots showing built-in dolls are sent as 000
	    	if ( itemNum > 6 ){
	    		currentItem = (Doll) items.elementAt(itemNum);
	    		query = "ID" + i + "=" + currentItem.getNumberText() + "&" + query;
	    	}else{
	    		query = "ID" + i + "=000&" + query;
	    	}
	    }
	      
	    try{
	    	byte[] data = midlet.fetchData("http://www.dollserver.example/dollGetName.php?"+query);
	    	//no answer from the server: the labels are left blank
	    	if (data == null) data = new byte[0];
	    	String text="";
	    	// Each byte becomes one char, so the reply is read as single-byte text.
	    	for (int i=0 ; i<data.length; i++){
	    		text=text+(char)data[i];
	    	}
	    	
	    	//split server's return data by [space]
	    	String[] word= new String[4*9];
	    	for (int i=0; i<4*9; i++ ){
	    		word[i] ="";
	    	}
	    	// Each space starts the next word and newlines are dropped, so two spaces in a row
	    	// leave an empty word.
	    	for (int i=0; i<text.length(); i++){
	    		if (text.charAt(i) == ' '){
	    			index += 1;
	    		}else if (text.charAt(i) != '\n')
	    			word[index] = word[index].concat( String.valueOf(text.charAt(i)) );
	    	}
	    	
	    	index = 0;
	    	//assign value to label set
	    	for (int i=0; i< 4*9; i++){
	    		if (index > 8)
	    			break;
	    		if (word[i].equals("none"))
	    			index +=1;
	    		else{
	    			names[index]=word[i];
		    		heights[index]=word[i+1];
		    		weights[index]=word[i+2];
		    		levels[index]=word[i+3];
	    			i += 3;
	    			index += 1;
	    		}	    			
	    	}
	    	
		}
		catch (IOException e){
			e.printStackTrace();
		}
	}

	/**
	 * Loads the built-in dolls and then the dolls saved in the
	 * record store.
	 */
	public void loadItems() {
		// Indexes 0 to 6 are the built-in dolls that paint, fetchNames and downloadDoll skip. An
		// image that fails to load ends this block early.
		items = new Vector(10);
		// First we add the "non-collectible" items...
		
		try {
			Image image0 = Image.createImage("/d1.png"); //index=0
			items.addElement( new Doll(image0) );
			
			Image image1 = Image.createImage("/d2.png"); //index=1
			items.addElement( new Doll(image1) );
			
			Image image2 = Image.createImage("/carrot.png"); //index=2
			items.addElement( new Doll(5,image2) );
			
			Image image3 = Image.createImage("/jummai.png"); //index=3
			items.addElement( new Doll(4,image3) );

			Image image4 = Image.createImage("/rainbow.png"); //index=4
			items.addElement( new Doll(2,image4) );
			
			Image image5 = Image.createImage("/melme.png"); //index=5
			items.addElement( new Doll(7,image5) );
			
			Image image6 = Image.createImage("/orc.png"); //index=6
			items.addElement( new Doll(8,image6) );
			
			
			
		}catch (Exception e){
		}
		
		
		RecordEnumeration en = null;
		try {
			store = RecordStore.openRecordStore("CatcherRecord", true);
			int numItems = store.getNumRecords();
			// A new store gets a one-byte placeholder record. matches rejects it, so it is never
			// read as a doll and never removed by deleteRecords.
			if (numItems == 0) {
				//Ensure there is always 1 record with one character
				String value = "0";
				byte[] rec = value.getBytes();
				store.addRecord(rec, 0, rec.length);
				
	        } else if (numItems > 1) {
	        	en = store.enumerateRecords(this, null, false);
	        	String number;
	        	String type;
	        	
	        	byte[] buffer;
	            while (en.hasNextElement()) {
	            	buffer = store.getRecord( en.nextRecordId() );
	                // Record layout: three ASCII digits of doll number, one digit of type, then
	                // the image bytes.
	                number = new String(buffer,0,3);
	                type=new String(buffer,3,1);
	                
	                int integerNum=Integer.parseInt(number); //number of doll
	                int integerType=Integer.parseInt(type); //type of doll				
	                
	                Image image = Image.createImage( buffer, 4, buffer.length - 4 );
	                
	                // Insertion keeps downloaded dolls in descending number order and places a new
	                // number after any equal ones. For example, existing numbers 12 and 5 with a
	                // new 8 give 12, 8, 5.
	                int insertPlace=7;
	                while (insertPlace<items.size()){
	                	if ( integerNum <= ((Doll) items.elementAt(insertPlace)).number ){
	                		insertPlace+=1;
	                	}else{
	                		break;
	                	}	                	
	                }
	                
	                items.insertElementAt(  new Doll( integerNum, integerType, image ), insertPlace);
	            }
	            
	            en.destroy();    
	            
				
	        }
			store.closeRecordStore();
	        
		} catch (Exception e) {
	        e.printStackTrace();
	        // a record that fails to load still releases the enumeration and the store
	        try {
	        	if (en != null) en.destroy();
	        	store.closeRecordStore();
	        } catch (Exception e2) {
	        }
	    }
	}
	
	
	/**
	 * Call this to get the newly added doll that we downloaded
	 * from our collection.
	 */
	public Doll downloadDoll() {
	    // Clearing these first means a download that throws before the doll is built returns null.
	    newDoll = null;
	    pendingRecord = null;
	    status="";
	    try {
	    	pendingRecord = midlet.fetchData("http://www.dollserver.example/dollkeeper.php?Opr=Acme&Coun=Thai&Phone=S60&Ver=1");
            // Reply layout: three digits of number, one digit of type, then the image URL, with
            // the reply's final byte left out of the URL.
            int number = Integer.parseInt(new String(pendingRecord,0,3));
            
            int type = Integer.parseInt(new String(pendingRecord,3,1));
            byte[] imageDownload=null;
            String imageURL= new String(pendingRecord,4,pendingRecord.length-5);
            imageDownload = midlet.fetchData(imageURL);
                
            status = "id"+number+" t"+type;
            
            // A number already in the collection returns the owned doll and clears pendingRecord,
            // so saveDoll then does nothing.
            for (int itemNum = 7; // Skip past the built-in dolls
	             itemNum < items.size(); itemNum++ ) {
                if ( number == ((Doll) items.elementAt(itemNum)).number ) {
                	//We already have this item so we do not save it
                	pendingRecord = null;
                	return (Doll) items.elementAt(itemNum);
                }
            }
            
            // store format: number and type, then the image
            byte[] record = new byte[4 + imageDownload.length];
            // The stored record reuses the four header bytes, matching the layout that loadItems
            // parses.
            System.arraycopy(pendingRecord, 0, record, 0, 4);
            System.arraycopy(imageDownload, 0, record, 4, imageDownload.length);
            pendingRecord = record;
            // The returned doll is not yet in items; saveDoll adds it.
            Image image2 = Image.createImage(imageDownload, 0, imageDownload.length );
            newDoll = new Doll( number, type, image2 );

	     }
	     catch (Exception e){
	    	 status=status+"cannt";
	     }
	     return newDoll;
	}
	
	public void saveDoll() {
    	// Acts only while downloadDoll has left a pending record. The doll is appended at the end
    	// of items, while loadItems sorts saved dolls on the next load.
    	if (pendingRecord != null){
    		try {
    			items.addElement(newDoll);
    			store = RecordStore.openRecordStore("CatcherRecord", true);
                store.addRecord(pendingRecord, 0, pendingRecord.length);
                store.closeRecordStore();
                // Clearing this stops a second call from storing the same record twice.
                pendingRecord = null;
                
    		} catch (RecordStoreFullException e) {
    			e.printStackTrace();
    		} catch (RecordStoreNotFoundException e) {
    			e.printStackTrace();
    		} catch (RecordStoreException e) {
    			e.printStackTrace();
    		}
    	}
    }
    
	//Retrieve the newly downloaded Doll
    public Doll getNewDoll() {
    	return newDoll;
    }
    
	/**
	 * Deletes all saved doll records and drops the downloaded
	 * dolls from the list.
	 */
	private void deleteRecords(){
       	try {
    		store = RecordStore.openRecordStore("CatcherRecord", true);
    		// The filter skips the placeholder, so only doll records are deleted.
    		RecordEnumeration en = store.enumerateRecords(this, null, false);
    		while (en.hasNextElement()){
    			store.deleteRecord( en.nextRecordId() );
    		}
			en.destroy();
			store.closeRecordStore();
			
			// Trims items back to the seven built-ins, and scrollToEnd then shows empty slots.
			while (items.size()>7){ //7=posit of RMS[0]
				items.removeElementAt(7);
			}
			scrollToEnd();
    	}
    	catch (Exception e){}
    	
    }
	
	
	/**
	 * Retrieve the doll struct by its index in memory.
	 */
	public Doll getItem(int index) {
		// Indexes 0 to 6 return built-in dolls.
		return (Doll) items.elementAt(index);
	}
	
	/**
	 * Get the number of items total in this collection (memory index).
	 */
	public int getItemCount() { return items.size(); }
	
	/**
	 * Handles the keys for browsing the dolls and for the pop-up menu.
	 */
	public void keyPressed(int keyCode) {
		switch (keyCode) {
		case -6:
		case 8:
			// Fire opens the menu at Back. Inside the menu, Cancel closes it, Clear record deletes
			// and returns to Back, and Back closes the menu and calls showScreen(4).
			if (menuIndex == 0) {
		    	menuIndex = 5;
		    }else if (menuIndex == 7)	{	 
		    	menuIndex = 0;
		    }else if (menuIndex == 6) {
		    	deleteRecords();
		    	menuIndex = 5;   	
		    }else{
		    	midlet.showScreen(4);
		    	menuIndex = 0;
		    	break;
		    }
			//1st time menu not show = open, 2nd select an item and open menu	
		    this.repaint();
		    break;
	    	
		case -4:
		//right
			if (menuIndex == 0) {			
				// Moving right past slot 9 wraps to slot 1 of the next page, and left past slot 1
				// wraps to slot 9 of the previous page.
				if (slot > 8){
					slot = 1;
					pageDown();
				}else{ 
					slot += 1;
				}
				this.repaint();
			}
			break;
		case -3:
		//left
			if (menuIndex == 0) {		
				if (slot < 2){
					slot = 9;
					pageUp();
				}else
					slot -= 1;
				
				this.repaint();
		    }
			break;
	 
		case -2:
		//down     	
		    if ( menuIndex == 0 ) {								
		    	// Down from the bottom row wraps to the top row of the next page. Inside the menu,
		    	// down cycles through 5, 6 and 7.
		    	if (slot < 4){
					slot += 6;
					pageDown();
					
					
				}else
					slot -= 3;
		        
		    } else {                                                        
		        menuIndex++;                                                                                                                                                            
		        if ( menuIndex > 7 )            
		            menuIndex = 5;           	
		    }                                                                               
		    this.repaint();                                             
		    break;
		       
	    case -1:	
	    //up	    	
	    	if ( menuIndex == 0 ) {							    	
	    		// Up from the top row wraps to the bottom row of the previous page.
	    		if (slot > 6){
	    			slot -= 6;
	    			pageUp();
	    			
	    		}else
	    			slot += 3;	    		
	    	}else{		    	    		
		    	menuIndex--;     	
		        if ( menuIndex < 5)
		            menuIndex = 7;
	        }
	        this.repaint();
	        break;
	        
		    default:
			    break;
	    }
	}	
	
	/**
	 * Filter for the record enumerations: only records longer than 7 bytes count as dolls, which
	 * excludes the one-byte placeholder.
	 */
	public boolean matches( byte[] candidate ) {
		if (candidate.length >7)
	    	return true;
	  	return false;
	}


}//end of CollectionCanvas
