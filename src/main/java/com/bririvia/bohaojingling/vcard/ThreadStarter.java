/*
 * Single-method interface whose implementers define what start() begins.
 */
package com.bririvia.bohaojingling.vcard;

public interface ThreadStarter {
    public void start();
}
