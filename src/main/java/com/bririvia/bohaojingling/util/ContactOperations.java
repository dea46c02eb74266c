/*
 * Collects ContentProviderOperation objects for the contacts provider and applies them all as one
 * batch in execute. newContact queues a raw-contact insert and records its index in the batch, so
 * data rows queued later without an Entity back-reference that insert. With an Entity, the add
 * methods first claim a matching stored data row; most of them queue nothing when the stored
 * values already equal the new ones, and otherwise queue an update of that row or an insert.
 * Claimed rows are removed from the Entity's sub-value list, so a later call cannot claim the same
 * row. Every URI used here carries the caller-is-sync-adapter flag.
 */
package com.bririvia.bohaojingling.util;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Entity;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;
import android.util.Base64;

import java.util.ArrayList;
import java.util.Iterator;

// 主要实现添加到数据库接口
public class ContactOperations extends ArrayList<ContentProviderOperation> {
    private static final long serialVersionUID = 1L;
    // 已加入的操作数量
    private int mCount = 0;
    // 最近一次新建联系人操作的位置，供后续数据行回引
    private int mContactBackValue = mCount;
    private Context mContext;
    // 存储返回的结果
    private ContentProviderResult[] mResults = null;
    /**
     * DATA1 and DATA2 are the generic value and type columns, so the lookup helpers can compare
     * rows of any mimetype with the same code.
     */
    private static final String COMMON_DATA_ROW = ContactsContract.Data.DATA1;
    private static final String COMMON_TYPE_ROW = ContactsContract.Data.DATA2;
    /**
     * Key put only into the in-memory values of an old row that an incoming row matched or was
     * written into, so the
     * second pass of addUntyped skips it. It is never put into a built operation.
     */
    private static final String FOUND_DATA_ROW = "com.android.exchange.FOUND_ROW";
    /**
     * Shared empty source used by addUntyped when there is no Entity; the loops only iterate it,
     * so it is never changed.
     */
    private static final ArrayList<Entity.NamedContentValues> EMPTY_ARRAY_NAMEDCONTENTVALUES =
    		new ArrayList<Entity.NamedContentValues>();

    public ContactOperations(Context context) {
    	mContext = context;
    }
    
    // 根据数据行的ID生成其URI
    public Uri dataUriFromNamedContentValues(Entity.NamedContentValues ncv) {
    	// The row's values must hold _ID; a missing id unboxes null and throws
    	// NullPointerException.
    	long id = ncv.values.getAsLong(BaseColumns._ID);
    	Uri dataUri = ContentUris.withAppendedId(ncv.uri, id);
    	return dataUri;
    }
    
    /**
     * Appends CALLER_IS_SYNCADAPTER=true; every data-row insert and update built here goes through
     * this.
     */
    static Uri addCallerIsSyncAdapterParameter(Uri uri) {
    	return uri.buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build();
    }
    
    /**
     * Only this overload increments mCount, and newContact relies on mCount matching the list size
     * for its back-reference index, so operations should be appended only through here.
     */
    @Override
    public boolean add(ContentProviderOperation op) {
    	super.add(op);
        mCount++;
        return true;
    }
    
    /**
     * Has the same effect as addCallerIsSyncAdapterParameter: only the sync-adapter flag is added.
     */
    private Uri uriWithAccountAndIsSyncAdapter(Uri uri) {
    	return uri.buildUpon().appendQueryParameter(
    			ContactsContract.CALLER_IS_SYNCADAPTER, "true").build();
    }
    
    /** 新建一条原始联系人记录 **/
    public void newContact(String sourceId) {
    	ContentProviderOperation.Builder builder = ContentProviderOperation
    					.newInsert(uriWithAccountAndIsSyncAdapter(
    					ContactsContract.RawContacts.CONTENT_URI));
    	ContentValues values = new ContentValues();
    	values.put(ContactsContract.RawContacts.SOURCE_ID, sourceId);
    	builder.withValues(values);
    	// Set before add, so it equals the index this insert takes in the batch, for example 0 in
    	// an empty list; later rows without an Entity back-reference this index to obtain the new
    	// raw contact id.
    	mContactBackValue = mCount;
    	add(builder.build());
    }
    
    /**
     * Queues deletion of raw contact rawId; because the flag marks the caller as a sync adapter,
     * the provider removes the row outright instead of only flagging it deleted.
     */
    public void delete(long rawId) {
    	add(ContentProviderOperation
    			.newDelete(ContentUris.withAppendedId(
    			ContactsContract.RawContacts.CONTENT_URI, rawId)
    			.buildUpon()
    			.appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true")
    			.build())
    			.build());
    }
    
    /** 将存入的所有联系人全部添加到通讯录里面去 **/
    public void execute() {
    	// Applies the queued operations in list order, so a back reference resolves to the result
    	// at that index of this same list. On either exception only the trace is printed and
    	// mResults keeps its previous value, null before the first success. The list is not
    	// cleared, so calling again reapplies the same operations.
    	try {
    		mResults = mContext.getContentResolver()
    				.applyBatch(ContactsContract.AUTHORITY, this);
    	} catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
        	e.printStackTrace();
        }
    }
    
    /** 查询相对应的数据 **/
    private Entity.NamedContentValues findTypedData (
    		ArrayList<Entity.NamedContentValues> values, String type, 
    		int contactType,String subType) {
    	// The scan never stops early, so when several rows match, the last one wins.
    	Entity.NamedContentValues resultValues = null;
    	
    	Iterator<Entity.NamedContentValues> iterator = values.iterator();
    	while (iterator.hasNext()) {
    		Entity.NamedContentValues ncv = iterator.next();
    		Uri uri = ncv.uri;
    		ContentValues cv = ncv.values;
    		// Only rows of the generic Data URI qualify. With subType given, a row matches when
    		// its DATA1 equals subType. Otherwise it matches when contactType is negative, the row
    		// has no DATA2, or DATA2 equals contactType. Example: contactType 2 matches a row with
    		// DATA2 2 or with no DATA2, but not one with DATA2 1.
    		if (ContactsContract.Data.CONTENT_URI.equals(uri)) {
    			String mimeType = cv.getAsString(ContactsContract.Data.MIMETYPE);
    			if (mimeType.equals(type)) {
    				if (subType != null) {
    					if (cv.getAsString(COMMON_DATA_ROW).equals(subType)) {
    						resultValues = ncv;
    					}
    				} else {
    					if ( (contactType < 0) || !cv.containsKey(COMMON_TYPE_ROW)
        						|| cv.getAsInteger(COMMON_TYPE_ROW) == contactType) {
        					resultValues = ncv;
        				}
    				}
    			}
    		}
    	}
    	
    	// Removing the match changes the caller's Entity so that the next lookup for the same
    	// mimetype and type cannot claim this row again.
    	if (resultValues != null) {
    		values.remove(resultValues);
    	}
    	return resultValues;
    }
    
    /**
     * Gathers every Data-URI row of mimeType, all of them when type is -1 and otherwise only those
     * whose DATA2 equals type, then removes them from values so the caller owns them.
     */
    private ArrayList<Entity.NamedContentValues> findUntypedData( 
    		ArrayList<Entity.NamedContentValues> values, int type, String mimeType) {
    	ArrayList<Entity.NamedContentValues> resultValues = new ArrayList<Entity.NamedContentValues>();
    	
    	Iterator<Entity.NamedContentValues> iterator = values.iterator();
    	while (iterator.hasNext()) {
    		Entity.NamedContentValues ncv = iterator.next();
    		Uri uri = ncv.uri;
    		ContentValues cv = ncv.values;
    		if (ContactsContract.Data.CONTENT_URI.equals(uri)) {
    			String mt = cv.getAsString(ContactsContract.Data.MIMETYPE);
    			if (mt.equals(mimeType)) {
    				if (type == -1) {
    				    resultValues.add(ncv);
    			    } else {
    			    	// When type is not -1, each row of this mimetype must have DATA2; a
    			    	// missing value unboxes null and throws NullPointerException.
    			    	int subType = cv.getAsInteger(COMMON_TYPE_ROW);
    			    	if (type == subType) {
    					    resultValues.add(ncv);
    			    	}
    			    }
    			}
    		}
    	}
    	
    	if (resultValues != null) {
    		values.removeAll(resultValues);
    	}
    	
    	return resultValues;
    }
    
    /** 返回一个通讯录操作类 **/
    public RowBuilder createBuilder(Entity entity, String mimeType,
    		int contactType, String subType) {
    	// Gives an update builder whose cv holds the stored row's values when a row is claimed, or
    	// else an insert builder with cv null; callers compare new values against cv to skip
    	// unchanged data.
    	RowBuilder builder = null; 
    	if (entity != null) {
    		Entity.NamedContentValues ncv = findTypedData(entity.getSubValues(),
    				mimeType, contactType, subType);
    		if (ncv != null) {
    			builder = new RowBuilder( ContentProviderOperation.newUpdate(
    					   addCallerIsSyncAdapterParameter(dataUriFromNamedContentValues(ncv))), ncv);
    		}
    	}
    	if (builder == null) {
    		builder = newRowBuilder(entity, mimeType); 
    	}
    	return builder;
    }
    
    private RowBuilder typedRowBuilder(Entity entity, String type, int contactType) {
    	return createBuilder(entity, type, contactType , null);
    }
    
    /**
     * Passing -1 as contactType makes findTypedData accept any row of the mimetype whatever its
     * DATA2.
     */
    private RowBuilder untypedRowBuilder(Entity entity, String type) {
    	return createBuilder(entity, type, -1, null);
    }
    
    private RowBuilder newRowBuilder(Entity entity, String mimeType) {
    	// Without an Entity, the row links to its raw contact through a back reference to the last
    	// newContact insert, which must already be queued in this batch; with an Entity it uses
    	// that entity's _ID, read as an Integer.
    	int mContact = mContactBackValue;
    	if (entity != null) {
    		mContact = entity.getEntityValues()
    			.getAsInteger(ContactsContract.RawContacts._ID);
    	}
    	
    	RowBuilder builder = new RowBuilder( ContentProviderOperation.newInsert(
    		addCallerIsSyncAdapterParameter(ContactsContract.Data.CONTENT_URI)));
    	if (entity == null) {
    	    builder.withValueBackReference(
    	    		ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 
    	    		mContact);
    	} else {
    		builder.withValue(
    				ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
    				mContact);
    	}
    	builder.withValue(ContactsContract.Data.MIMETYPE, mimeType);
    	return builder;
    }
    
    /**
     * An absent column counts as equal to a null or empty value. Examples: a stored "abc" with
     * oldValue "abc" gives true; an absent column with oldValue "" gives true; a present column
     * with oldValue null gives false.
     */
    private boolean cvCompareString(ContentValues cv, String column, String oldValue) {
    	 if (cv.containsKey(column)) {
             if (oldValue != null && cv.getAsString(column).equals(oldValue)) {
             	return true;
             } 
         } else {
         	if (oldValue == null || oldValue.length() == 0) {
                 return true;
             }
         }
    	return false;
    }
    
    /** 开始向数据库中增加内容 **/
    public void addGroup(Entity entity, String sh) {
    	// The group source id serves as subType, so a stored membership row is claimed only when
    	// its DATA1 equals sh; no equality check follows, so an operation is queued even when that
    	// row already holds sh.
    	String mimeType = CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE;
    	// 这里是分组信息
    	RowBuilder builder = createBuilder(entity, mimeType, -1, sh);
    	builder.withValue(CommonDataKinds.GroupMembership.GROUP_SOURCE_ID, sh);
    	add(builder.build());
    }
    
    public void addBirthday(Entity entity, String sh) {
    	String mimeType = CommonDataKinds.Event.CONTENT_ITEM_TYPE;
    	RowBuilder builder = typedRowBuilder(entity, mimeType, 
    			CommonDataKinds.Event.TYPE_BIRTHDAY);
    	// cv is non-null only when a stored birthday row was claimed; if its START_DATE already
    	// equals sh, nothing is queued.
    	ContentValues cv = builder.cv;
    	if (cv != null) {
    		if (cvCompareString(cv, CommonDataKinds.Event.START_DATE, sh))
    	    return;
    	}
    	 
    	builder.withValue(CommonDataKinds.Event.START_DATE, sh);
    	builder.withValue(ContactsContract.Data.DATA2, CommonDataKinds.Event.TYPE_BIRTHDAY);
    	add(builder.build());
    }
    
    public void addName(Entity entity, String prefix, String givenName,
    		String familyName, String middleName, String suffix, String displayName,
    		String yomiFirstName, String yomiLastName, String fileAs) {
    	// Returns without queuing only when all seven compared fields match; displayName and
    	// fileAs are neither compared nor written.
    	String mimeType = CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE;
    	RowBuilder builder = untypedRowBuilder(entity, mimeType);
    	ContentValues cv = builder.cv;
    	if (cv != null) {
        	if (cvCompareString(cv, CommonDataKinds.StructuredName.GIVEN_NAME, givenName)
        			&& cvCompareString(cv, CommonDataKinds.StructuredName.FAMILY_NAME, familyName)
        			&& cvCompareString(cv, CommonDataKinds.StructuredName.MIDDLE_NAME, middleName)
        			&& cvCompareString(cv, CommonDataKinds.StructuredName.PREFIX, prefix)
        			&& cvCompareString(cv, CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME, yomiFirstName)
        			&& cvCompareString(cv, CommonDataKinds.StructuredName.PHONETIC_FAMILY_NAME, yomiLastName)
        			&& cvCompareString(cv, CommonDataKinds.StructuredName.SUFFIX, suffix)
        	   ) {
        			return;
        	}
    	}
        builder.withValue(CommonDataKinds.StructuredName.GIVEN_NAME, givenName);
        builder.withValue(CommonDataKinds.StructuredName.FAMILY_NAME, familyName);
        builder.withValue(CommonDataKinds.StructuredName.MIDDLE_NAME, middleName);
        builder.withValue(CommonDataKinds.StructuredName.SUFFIX, suffix);
        builder.withValue(CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME, yomiFirstName);
        builder.withValue(CommonDataKinds.StructuredName.PHONETIC_FAMILY_NAME, yomiLastName);
        builder.withValue(CommonDataKinds.StructuredName.PREFIX, prefix);
        add(builder.build());
    }
    
    public void addPhoto(Entity entity, String pic) {
    	String mimeType = CommonDataKinds.Photo.CONTENT_ITEM_TYPE;
    	RowBuilder builder = untypedRowBuilder(entity, mimeType);
    	
    	// Flag 0 is Base64.DEFAULT. The photo is not compared with any stored one, so an operation
    	// is always queued.
    	byte[] b = Base64.decode(pic, 0);
    	builder.withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, b);
    	add(builder.build());
    }
    
	public void addPhone(Entity entity, int contactType, String phoneNumber) {
    	String mimeType = CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
    	// Claims a stored phone row of the same contactType or one without DATA2. Only NUMBER is
    	// compared, so a claimed row with a different number becomes an update that rewrites both
    	// type and number.
    	RowBuilder builder = typedRowBuilder(entity, mimeType, contactType);
    	ContentValues cv = builder.cv;
    	if (cv != null) {
    		if (cvCompareString(cv, CommonDataKinds.Phone.NUMBER, phoneNumber))
    				return;
    	}
    	builder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, contactType);
    	builder.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneNumber);
    	add(builder.build());
    }
	
    public void addWebpage(Entity entity, String url) {
    	String mimeType = CommonDataKinds.Website.CONTENT_ITEM_TYPE;
    	RowBuilder builder = untypedRowBuilder(entity, mimeType);
    	ContentValues cv = builder.cv;
    	if (cv != null) {
    		if (cvCompareString(cv, CommonDataKinds.Website.URL, url))
    				return;
    	}
    	// Every website row is written with this fixed type value, and only URL decides whether
    	// the row is unchanged.
    	builder.withValue(ContactsContract.CommonDataKinds.Website.TYPE, 5);
    	builder.withValue(ContactsContract.CommonDataKinds.Website.URL, url);
    	add(builder.build());
    }
    
    public void addRelation(Entity entity, int type, String shSr) {
    	String mimeType = CommonDataKinds.Relation.CONTENT_ITEM_TYPE;
    	// Only NAME is compared; a claimed row of the same relation type with another name is
    	// updated in place.
    	RowBuilder builder = typedRowBuilder(entity, mimeType, type);
    	ContentValues cv = builder.cv;
    	if (cv != null) {
    		if (cvCompareString(cv, CommonDataKinds.Relation.NAME, shSr))
    	    	return;
    	}    	
    	builder.withValue(ContactsContract.CommonDataKinds.Relation.TYPE, type);
    	builder.withValue(ContactsContract.CommonDataKinds.Relation.NAME, shSr);
    	add(builder.build());
    }
    
    public void addNickname(Entity entity, String name) {
    	String mimeType = CommonDataKinds.Nickname.CONTENT_ITEM_TYPE;
    	// Matches a stored row of the default nickname type or one without DATA2; only NAME
    	// decides whether it is unchanged.
    	RowBuilder builder = typedRowBuilder(entity, mimeType, 
    			CommonDataKinds.Nickname.TYPE_DEFAULT);
    	ContentValues cv = builder.cv;
    	if (cv != null) {
        	if (cvCompareString(cv, CommonDataKinds.Nickname.NAME, name))
        			return;
    	}
    	
    	builder.withValue(ContactsContract.CommonDataKinds.Nickname.TYPE,
    			CommonDataKinds.Nickname.TYPE_DEFAULT);
    	builder.withValue(ContactsContract.CommonDataKinds.Nickname.NAME, name);
    	add(builder.build());
    }
    
    public void addPostal(Entity entity, int orgType, String street, 
			   String city, String state, String country, String zip) {
    	String mimeType = CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE;
    	// Skips only when city, street, country, postcode and region all match; TYPE is not
    	// compared because the row was already chosen by orgType.
    	RowBuilder builder = typedRowBuilder(entity, mimeType, orgType);
    	ContentValues cv = builder.cv;
    	if (cv != null) {
    		if (cvCompareString(cv, CommonDataKinds.StructuredPostal.CITY, city) &&
    				cvCompareString(cv, CommonDataKinds.StructuredPostal.STREET, street) &&
    				cvCompareString(cv, CommonDataKinds.StructuredPostal.COUNTRY, country) &&
    				cvCompareString(cv, CommonDataKinds.StructuredPostal.POSTCODE, zip) &&
    				cvCompareString(cv, CommonDataKinds.StructuredPostal.REGION, state) ) {
    			
		       return;
		     }
    	}
    	
    	builder.withValue(CommonDataKinds.StructuredPostal.TYPE, orgType);
    	builder.withValue(CommonDataKinds.StructuredPostal.CITY, city);
    	builder.withValue(CommonDataKinds.StructuredPostal.STREET, street);
    	builder.withValue(CommonDataKinds.StructuredPostal.COUNTRY, country);
    	builder.withValue(CommonDataKinds.StructuredPostal.POSTCODE, zip);
    	builder.withValue(CommonDataKinds.StructuredPostal.REGION, state);
    	add(builder.build());
    }
    
    /** 逐行添加数据：已存在的行被标记，超出上限的行用于覆盖未匹配的旧行 **/
    public void addUntyped(Entity entity, ArrayList<UntypedRow> values, String mimeType,
    		int type, int maxValues) {
    	// Old rows come from findUntypedData, which also removes them from the Entity's list. With
    	// no Entity, both lists are the shared empty one and each incoming row becomes an insert,
    	// up to maxValues.
    	ArrayList<Entity.NamedContentValues> oldValues = EMPTY_ARRAY_NAMEDCONTENTVALUES;
    	ArrayList<Entity.NamedContentValues> entityValues = EMPTY_ARRAY_NAMEDCONTENTVALUES;
    	if (entity != null) {
    		entityValues = entity.getSubValues();
    		oldValues = findUntypedData(entityValues, type, mimeType);
    	}
    	
    	ArrayList<UntypedRow> toUpdate = new ArrayList<UntypedRow>();
    	// numValues starts at the stored row count and grows with each insert, so the total is
    	// capped at maxValues; incoming rows past the cap are queued to overwrite unmatched old
    	// rows.
    	int numValues = oldValues.size();
    	
    	Iterator<UntypedRow> iterator = values.iterator();
    	while (iterator.hasNext()) {
    		UntypedRow row = iterator.next();
    		Iterator<Entity.NamedContentValues> oldIterator = oldValues.iterator();
    		boolean matchFound = false;
    		while (oldIterator.hasNext()) {
    			Entity.NamedContentValues ncv = oldIterator.next();
    			ContentValues cv = ncv.values;
    			String data1 = cv.getAsString(COMMON_DATA_ROW);
    			int untypedType = -1;
    			if (cv.containsKey(COMMON_TYPE_ROW)) {
    			   untypedType = cv.getAsInteger(COMMON_TYPE_ROW);
    			}
    			// An old row with equal type and DATA1 is marked with FOUND_DATA_ROW and left as
    			// it is. Marked rows are not skipped here, so two identical incoming rows both
    			// match the same old row and neither is written.
    			if (row.isSameAs(untypedType, data1)) {
    				matchFound = true;
    			    cv.put(FOUND_DATA_ROW, true);
    			    entityValues.remove(ncv);
    			    break;
    			}
    		}
    		// Example with maxValues 3 and old rows A and B: incoming X matches A; Y is inserted
    		// and numValues becomes 3; Z is queued, and the second pass writes Z over B.
    		if (!matchFound) {
    		    if (numValues < maxValues) {
    		    	RowBuilder builder  = newRowBuilder(entity, mimeType);
    		    	row.addValues(builder);
    		    	add(builder.build());
    		        numValues += 1;
    		    } else {
    		    	toUpdate.add(row);
    		    }
    		}
    	}

    	// Each queued row overwrites the first old row not yet marked and then marks it; once
    	// every old row is marked, the remaining queued rows are dropped.
    	iterator = toUpdate.iterator();
    	while (iterator.hasNext()) {
    		UntypedRow row = iterator.next();
    		Iterator<Entity.NamedContentValues> oldIterator = oldValues.iterator();
    		while (oldIterator.hasNext()) {
    			Entity.NamedContentValues ncv = oldIterator.next();
    			ContentValues cv = ncv.values;
    			if (cv.containsKey(FOUND_DATA_ROW)) continue;
    			RowBuilder builder = new RowBuilder(ContentProviderOperation.newUpdate(
    					addCallerIsSyncAdapterParameter(dataUriFromNamedContentValues(ncv))), ncv);
    			row.addValues(builder);
    			add(builder.build());
    			cv.put(FOUND_DATA_ROW, true);
    			break;
    		}
    	}
    }
    
    public void addOrganization(Entity entity, int type, String company, String title, 
			   String department, String yomiCompanyName, String location) {
    	String mimeType = CommonDataKinds.Organization.CONTENT_ITEM_TYPE;
    	// Skips only when all five compared fields match; the claimed row already has this type or
    	// no DATA2, so TYPE is not compared.
    	RowBuilder builder = typedRowBuilder(entity, mimeType, type);
    	ContentValues cv = builder.cv;
    	if (cv != null) {
    		if (cvCompareString(cv, CommonDataKinds.Organization.COMPANY, company) &&
    		    	cvCompareString(cv, CommonDataKinds.Organization.PHONETIC_NAME, yomiCompanyName) &&
    		    	cvCompareString(cv, CommonDataKinds.Organization.DEPARTMENT, department) &&
    		    	cvCompareString(cv, CommonDataKinds.Organization.TITLE, title) &&
    		    	cvCompareString(cv, CommonDataKinds.Organization.OFFICE_LOCATION, location)) {
    	    return;
    		}
    	}
    	
    	builder.withValue(ContactsContract.CommonDataKinds.Organization.TYPE, type);
    	builder.withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, company);
    	builder.withValue(ContactsContract.CommonDataKinds.Organization.TITLE, title);
    	builder.withValue(ContactsContract.CommonDataKinds.Organization.DEPARTMENT, department);
    	builder.withValue(ContactsContract.CommonDataKinds.Organization.PHONETIC_NAME, yomiCompanyName);
    	builder.withValue(ContactsContract.CommonDataKinds.Organization.OFFICE_LOCATION, location);
    	add(builder.build());
    }
    
	public void addNote(Entity entity, String note) {
		String mimeType = CommonDataKinds.Note.CONTENT_ITEM_TYPE;
		// -1 lets any stored note row match. The lookup, which removes that row from the Entity,
		// runs even when note is null and the method then returns.
		RowBuilder builder = typedRowBuilder(entity, mimeType, -1);
		ContentValues cv = builder.cv;
		if (note == null) return;
		
		// CRLF becomes LF before comparing and storing, so a stored note that differs only in line
		// endings counts as unchanged.
		String newNote = note.replaceAll("\r\n", "\n");
		if (cv != null) {
    		if (cvCompareString(cv, CommonDataKinds.Note.NOTE, newNote)) {
    				return;
    		}
		}
		
		// Looks for the first non-whitespace character; an empty or whitespace-only note such as
		// "\r\n  " leaves i equal to length, so nothing is queued and any stored note stays as it
		// is.
		int length = newNote.length();
		int i;
		for (i = 0; i < length; i++) {
			char c = newNote.charAt(i);
			if (!Character.isWhitespace(c)) {
				break;
			}
		}
		if (i != length) {
		    builder.withValue(CommonDataKinds.Note.NOTE, newNote);
		    add(builder.build());
		}
    }
	
	/**
	 * Equal to a stored row only when the stored type equals type and the number matches ignoring
	 * case.
	 */
	class PhoneRow implements UntypedRow {
		String phone;
		int type;
		
		public PhoneRow(String _phone, int _type) {
			phone = _phone;
			type = _type;
		}
		
		public void addValues(RowBuilder builder) {
			builder.withValue(ContactsContract.Data.DATA1, phone);
			builder.withValue(ContactsContract.Data.DATA2, type);
		}

		public boolean isSameAs(int untypedType, String data) {
			return (type == untypedType && phone.equalsIgnoreCase(data));
		}
	}
	
	/**
	 * Compares only DATA1 ignoring case; the stored type plays no part and none is written.
	 */
	class ImRow implements UntypedRow {
		String im;
		
		public ImRow(String _im) {
			im = _im;
		}
		
		public void addValues(RowBuilder builder) {
			builder.withValue(CommonDataKinds.Im.DATA, im);
		}

		public boolean isSameAs(int untypedType, String data) {
			return (im.equalsIgnoreCase(data));
		}
	}
	
	class EmailRow implements UntypedRow {
		String email;
		String displayName;
		
		/**
		 * Keeps only the first RFC 822 token: its address goes to DATA and its name to
		 * DISPLAY_NAME, and matching uses the address ignoring case. Input with no token gives
		 * empty strings for both.
		 */
		public EmailRow(String _email) {
			Rfc822Token[] tokens = Rfc822Tokenizer.tokenize(_email);
			if (tokens.length == 0) {
				email = "";
				displayName = "";
			} else {
			  Rfc822Token token = tokens[0];
			  email = token.getAddress();
			  displayName = token.getName();
			}
		}
		
		public void addValues(RowBuilder builder) {
			builder.withValue(CommonDataKinds.Email.DATA, email);
			builder.withValue(CommonDataKinds.Email.DISPLAY_NAME, displayName);
		}

		public boolean isSameAs(int untypedType, String data1) {
			return (email.equalsIgnoreCase(data1));
		}
	}
	
	/**
	 * addUntyped relies on this contract: isSameAs decides whether a stored row already holds this
	 * value, and addValues writes the row's columns into an insert or an update.
	 */
	interface UntypedRow {
		public void addValues(RowBuilder builder);
		public boolean isSameAs(int untypedType, String data1);
	}
	
	/**
	 * Wraps a ContentProviderOperation.Builder; cv is set only by the two-argument constructor, to
	 * the stored values of the row being updated, and stays null for inserts.
	 */
	private class RowBuilder {
		ContentProviderOperation.Builder builder;
		ContentValues cv;
		
		public RowBuilder(ContentProviderOperation.Builder _builder) {
			builder = _builder;
		}
		
		public RowBuilder(ContentProviderOperation.Builder _builder, Entity.NamedContentValues _ncv) {
			builder = _builder;
			cv = _ncv.values;
		}
		
		RowBuilder withValues(ContentValues values) {
			builder.withValues(values);
			return this;
		}
		
        RowBuilder withValueBackReference(String key, int previousResult) {
        	builder.withValueBackReference(key, previousResult);
        	return this;
        }
        
        ContentProviderOperation build() {
        	return builder.build();
        }
        
        RowBuilder withValue(String key, Object value) {
        	builder.withValue(key, value);
        	return this;
        }
	}
}
