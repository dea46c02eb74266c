/*
 * Walks a BitSet one bit at a time from index 0, returning each bit as a Boolean; getIndex reports
 * the position of the bit returned last.
 */
package com.bririvia.bohaojingling.contactssearch.conversion;

import java.util.BitSet;
import java.util.Iterator;
import java.util.NoSuchElementException;

class BitSetIterator implements Iterator {
	private final BitSet bitset;
	
	private int index;
	
	private int currentIndex;
	
	public int getIndex() {
		return currentIndex;
	}

	public BitSetIterator(BitSet bitset){
		this.bitset=bitset;
	}
	
	@Override
	public boolean hasNext() {
		// BitSet.length() is one past the highest set bit, so any clear bits after it are never
		// visited.
		return index<bitset.length();
	}

	@Override
	public Object next() {
		if(index>=bitset.length()){
			throw new NoSuchElementException();
		}
		currentIndex=index;
		boolean b=bitset.get(index++);
		return new Boolean(b);
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}

}
