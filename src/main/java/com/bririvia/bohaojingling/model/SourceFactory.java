/*
 * Declares a static factory method that returns null for every account type, package name and
 * upload flag.
 */
package com.bririvia.bohaojingling.model;

public class SourceFactory {
    private static final String TAG = "SourceFactory";

    public static ContactsSource createSourceFromAccountType(String accountType, String packageName,boolean supportsUploading) {
        return null;
    }

}
