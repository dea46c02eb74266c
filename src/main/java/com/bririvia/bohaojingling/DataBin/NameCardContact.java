/*
 * Holds one contact's card data as public fields. The constructor sets every name, text, picture
 * and array field to null and huidizi to false. Only the phone, email and URL lists start as empty
 * ArrayLists, so entries can be appended at once, while groupNameArray and address must be
 * null-checked. Each list entry is a KeyValue pairing a key string with a value string.
 */
package com.bririvia.bohaojingling.DataBin;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class NameCardContact {

    public String firstName;
    public String middleName;
    public String lastName;
    public String displayName;
    public String nickName;
    public byte[] pic;
    public String senderName;
    public String note;
    public String jobTitle;
    public String department;
    public String organization;
    public String[] sharedAddress;
    public boolean huidizi;
    
    public   ArrayList<KeyValue> phoneArray;
    public   ArrayList<KeyValue> emailArray;
    public   ArrayList<KeyValue> urlArray;
    public String[] groupNameArray; 

    
    public HashMap<String, String[]> address;
    
    public   NameCardContact(){
    	firstName = null;
    	middleName = null;
    	lastName = null; 
    	displayName =null; 
    	nickName = null; 
    	pic = null; 
    	senderName = null; 
    			note = null;
    			jobTitle = null; 
    	department = null; 
    	organization = null; 
    	sharedAddress = null;
    	huidizi = false;
      phoneArray = new ArrayList<KeyValue>();
      emailArray = new ArrayList<KeyValue>();
      urlArray = new ArrayList<KeyValue>();
      groupNameArray = null; 
      
      address = null;
    }
    
    /**
     * KeyValue is Serializable but NameCardContact is not, so only the list entries can go through
     * Java serialization on their own.
     */
    public static  class  KeyValue implements  Serializable{

		private static final long serialVersionUID = 9169667621468991611L;
        public  String key;
        public  String value;
    }
}
