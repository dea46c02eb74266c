/*
 * Holds the string constants for intent actions and extra keys, plus the integer codes, used to
 * pass contact import, export and backup requests between components. Several keys are built by
 * joining a shared prefix to a suffix, so changing a base string changes every key derived from
 * it.
 */
package com.bririvia.bohaojingling.model;

public class ImportIntents {

    public static final String CONTACTS_IMPORT_PACKAGE = "com.sonyericsson.android.contactsimport";

    public static final String CONTACTS_IMPORT_ACTION_BASE =
            "com.sonyericsson.android.contactsimport.action";

    /**
     * Resolves to the action base followed by ".BACKUP". SEND_VCARD_LIST_ACTION has the same
     * prefix but builds it from the package name plus ".action" rather than from this base.
     */
    public static final String BACKUP_MENU_ACTION = CONTACTS_IMPORT_ACTION_BASE + ".BACKUP";

    public static final String SEND_VCARD_LIST_ACTION = CONTACTS_IMPORT_PACKAGE
        + ".action.SEND_VCARD_LIST";


    public static final String SPB_INTENT_EXTRA_BASE =
            "com.sonyericsson.android.socialphonebook.intent.extra";

    public static final String EXTRA_BACKUP_TARGET = SPB_INTENT_EXTRA_BASE + ".BACKUP_TARGET";
    public static final String EXTRA_CONTACTS_BUNDLE = SPB_INTENT_EXTRA_BASE
            + ".CONTACTS_BUNDLE";


    public static final String SPB_INTENT_SIM_CONTACTS_READY =
            "com.sonyericsson.simcontacts.SIM_CONTACTS_READY";
    public static final String EXTRA_SIM_CONTACTS = "sim_contacts";

    public static final String EXTRA_CHOOSE_TITLE = "choose_title";
    public static final String EXTRA_DISPLAY_PROGRESS = "display_progress";
    public static final String EXTRA_SOURCE_ID = "source_id";
    public static final String EXTRA_BACKUP_PROCESS = SPB_INTENT_EXTRA_BASE + ".BACKUP_PROCESS";
    public static final String EXTRA_ACCOUNT_NAME = "account_name";
    public static final String EXTRA_ACCOUNT_TYPE = "account_type";


    /**
     * These are the values for the backup-process extra: import is 0 and export is 1.
     */
    public static final int IMPORT_PROCESS = 0;
    public static final int EXPORT_PROCESS = 1;

    /**
     * These are the values for the backup-target extra. They reuse 0 and 1 but are separate from
     * the process codes.
     */
    public static final int SIM_TARGET = 0;
    public static final int SD_TARGET = 1;

    public static final String EXTRA_CONTACTS_ID = "contacts_id";

    public static final String EXTRA_CONTACT_ID = "contact_id";

    public static final String EXTRA_RAW_CONTACT_ID = "raw_contact_id";

    public static final String EXTRA_MYSELF_CONTACTS_ID = SPB_INTENT_EXTRA_BASE
            + ".MYSELF_CONTACTS_ID";

    public static final String EXTRA_MYSELF_PHOTO_ID = SPB_INTENT_EXTRA_BASE
            + ".MYSELF_PHOTO_ID";

    public static final String EXTRA_MYSELF_NUMBER = SPB_INTENT_EXTRA_BASE
            + ".MYSELF_NUMBER";

    public static final String SEND_VCARD_ACTION =
            "com.sonyericsson.android.socialphonebook.action.SEND_VCARD";

}
