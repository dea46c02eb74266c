/*
 * Parameter list whose add drops any pair that QStrOperate.hasValue rejects and returns false for
 * it, so those parameters are not kept.
 */
package com.bririvia.bohaojingling.TXweibo;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

/**
 * 继承自ArrayList<K>, 当add(NameValuePair value)不具有值时剔除
 */
public class QArrayList extends ArrayList<NameValuePair>{

	private static final long serialVersionUID = 1L;
	
	@Override
	public boolean add(NameValuePair e) {
		if (QStrOperate.hasValue(e.getValue())) {
			return super.add(e);
		}else{
			return false;
		}
	}
}
