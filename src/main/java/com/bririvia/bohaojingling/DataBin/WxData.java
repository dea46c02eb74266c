/*
 * Pairs a long contact id with a name string.
 */
package com.bririvia.bohaojingling.DataBin;

public class WxData {
    
    public   long contact_id;
    
    public   String  name; 
}
