/*
 * Returns the country calling code a digits-only phone number starts with, or null. A leading 7
 * gives "7". A leading 1 gives a four-digit code when the first four digits are in the North
 * American table, otherwise "1". Any other number uses its first two digits to look up the code
 * length.
 */
package com.bririvia.bohaojingling.util;

import android.text.TextUtils;

import java.util.Arrays;

/**
 * 区号判断工具类
 */
public class CountryCodesUtil {
	/**
	 * Indexed by the first two digits, 00 to 99. Each entry is how many leading digits form the
	 * code, and 0 makes the method return null.
	 */
	private static int[] sCountryCodesLength={0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 4, 4, 4, 1, 4, 4, 4, 4, 2, 3, 3, 3, 3, 3, 3, 2, 0, 3, 2, 2, 2,2,2,3,2,3,3,2,2,2,3,2,2,2,2,2,2,2,3,2,2,2,2,2,2,2,2,3,2,2,2,2,2,2,2,3,3,3,1,1,1,1,1,1,1,
			1, 1, 1, 3, 2, 2, 0, 2, 3, 2, 3, 3, 0, 2, 2, 2, 2, 2, 2, 3, 3, 2, 3};

	/**
	 * Must stay sorted ascending, because it is searched with Arrays.binarySearch.
	 */
	private static int[] sNorthAmericanCountryCodes={1242, 1246, 1264, 1268, 1284, 1340, 1345, 1441, 1473, 1649, 1664, 1670, 1671, 1684, 1721, 1758, 
			1767, 1784, 1787, 1809, 1829, 1849, 1868, 1869, 1876, 1939};;
     // 判断区号位数。
	public static String getCountryCodes(String number) {

        String result=null;
		
		if (!TextUtils.isEmpty(number)&&TextUtils.isDigitsOnly(number)) {
			
            int len=number.length();
			char ch=number.charAt(0);
			// 俄国区号
			if (ch=='7') {
	             result="7";
			}else if (ch=='1') {
				// 北美区号
				if (len>=4) {
					Integer i4=Integer.valueOf(number.substring(0, 4));
					// For "12425551234", 1242 is found and "1242" is returned. For "12125551234",
					// 1212 is missing, so the result is "1".
					if (Arrays.binarySearch(sNorthAmericanCountryCodes, i4)>=0) {
						return number.substring(0, 4);
					}
					
				}
				
		        result="1";
				
	            return result;
			}else if (len>=2) {
				
				int index=Integer.valueOf(number.substring(0, 2));
				
				// For "8613800000000", index 86 holds 2, so "86" is returned.
				int size=sCountryCodesLength[index];
				if (size>0&&len>=size) {
					result=number.substring(0, size);
					return result;
				}else {
					return result;
				}
				
			}
			
		}
		
		return result;
	}

}
