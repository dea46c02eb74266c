/*
 * Holds one name-initial group, its key in cityName plus its contact ids, and toString prints the
 * key and the set size, e.g. "[A, 3]".
 */
package com.bririvia.bohaojingling.adapter;

import java.util.HashSet;

public class LastNameGroup {
    public String cityName;
    public HashSet<Long> contactIdSet;
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        sb.append(cityName);
        sb.append(", ");
        sb.append(contactIdSet != null ? contactIdSet.size() : 0);
        sb.append("]");
        return sb.toString();
    }
}
