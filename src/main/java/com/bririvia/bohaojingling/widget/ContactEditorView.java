/*
 * Builds and updates a contact editing form: a name editor, a photo editor and two stacks of
 * per-kind sections, a general one and a secondary one, all filled from an EntityDelta and a
 * ContactsSource. setState stores that state and source, and the add-field picker and onChildClick
 * read them, so setState with non-null values has to run before the add-field button is used.
 * Pressing the button builds a dialog of addable labels and kinds. The picked child adds a field
 * to an existing section for that kind, or inflates a new section. Whether the secondary stack was
 * requested visible is saved and restored through SavedState.
 */
package com.bririvia.bohaojingling.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.bririvia.bohaojingling.EditContactActivity;
import com.bririvia.bohaojingling.R;
import com.bririvia.bohaojingling.model.ContactsSource;
import com.bririvia.bohaojingling.model.ContactsSource.DataKind;
import com.bririvia.bohaojingling.model.ContactsSource.EditType;
import com.bririvia.bohaojingling.model.Editor.EditorListener;
import com.bririvia.bohaojingling.model.EntityDelta;
import com.bririvia.bohaojingling.model.EntityDelta.ValuesDelta;
import com.bririvia.bohaojingling.model.EntityModifier;
import com.bririvia.bohaojingling.util.CollectionsWrapper;
import com.bririvia.bohaojingling.util.Configuration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactEditorView extends BaseContactEditorView implements View.OnClickListener,
        ExpandableListView.OnChildClickListener {
    
    /**
     * Requested visibility of the secondary section; the section can still be hidden when the
     * source is read-only or the stack is empty, but this flag is what gets saved and restored.
     */
    private boolean mSecondaryVisible;
    
    private GenericEditorView mName;
    
    private ViewGroup mGeneral;
    private ViewGroup mSecondary;
    
    private TextView mAddField;
    
    /**
     * The picker now showing, kept so onChildClick can dismiss it; replaced by a new dialog on
     * every add-field press.
     */
    private Dialog mAllLabelPickerDialog = null;

    /**
     * Stays -1 until setState reads the contact ID from the state's values.
     */
    private long mRawContactId = -1;
    
    private EntityDelta mState;

    
    /**
     * Copied from the source in setState; it hides the name editor and the general stack, and
     * forces the secondary stack to GONE.
     */
    private boolean mIsSourceReadOnly;
    private ContactsSource mSource;
    
    public ContactEditorView(Context context) {
        super(context);
    }

    public ContactEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The inflater set here is used later to inflate section views in setState and
        // onChildClick.
        mInflater = (LayoutInflater)getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        mPhoto = (PhotoEditorView) findViewById(R.id.edit_photo);
        final int photoSize = getResources().getDimensionPixelSize(R.dimen.edit_photo_size);

        mName = (GenericEditorView)findViewById(R.id.edit_name);
        // The name editor is never shorter than the photo's dimension size.
        mName.setMinimumHeight(photoSize);

        mGeneral = (ViewGroup)findViewById(R.id.sect_general);
        mSecondary = (ViewGroup)findViewById(R.id.sect_secondary);

        mAddField = (TextView)findViewById(R.id.add_field);
        mAddField.setOnClickListener(this);

        // Start hidden; with no children yet, the secondary section is GONE whatever the flag
        // says.
        setSecondaryVisible(false);
    }
    
    @Override
    public void onClick(View view) {
        final int id = view.getId();
        switch (id) {
            case R.id.add_field:
                doAddAction();
                break;
        }
    }
    
    /**
     * Each press builds a fresh dialog, so the tag read in onChildClick matches the list on
     * screen; when hosted by EditContactActivity the dialog is handed to it before being shown.
     */
    private void doAddAction() {
        mAllLabelPickerDialog = createAllTypesPicker();
        Context context = getContext();
        if (context instanceof EditContactActivity) {
            EditContactActivity editC = (EditContactActivity) context;
            editC.startManagingDialog(mAllLabelPickerDialog);
        }
        mAllLabelPickerDialog.show();
    }
    
    private Dialog createAllTypesPicker() {
        // Group and child rows are maps with a single "data" key, the column the adapter binds to
        // text1. kinds maps each primary group position to its kind, and negative keys to the
        // kinds listed under Other; types holds, per primary kind, its labels in the same order as
        // that group's children.
        final List<Map<String, ?>> groupData = CollectionsWrapper.Lists.newArrayList();
        final List<List<Map<String, ?>>> childData = CollectionsWrapper.Lists.newArrayList();
        final Configuration configuration = Configuration.getInstance(getContext());
        int groupPosition = 0;
        final HashMap<Integer, DataKind> kinds = new HashMap<Integer, DataKind>();
        final HashMap<DataKind, List<EditType>> types = new HashMap<DataKind, List<EditType>>();

        for (DataKind kind : mSource.getSortedDataKinds()) {
            // Skip kind of not editable
            if (!kind.editable) {
                continue;
            }
            // Skip kind without a string resource
            if (kind.titleRes == -1) {
                continue;
            }
            // Skip kind for name
            if (StructuredName.CONTENT_ITEM_TYPE.equals(kind.mimeType)) {
                continue;
            }
            // Skip secondaries
            if (kind.secondary) {
                continue;
            }

            HashMap<String, String> curGroupMap = new HashMap<String, String>();
            groupData.add(curGroupMap);
            String title = getContext().getString(kind.titleRes);
            curGroupMap.put("data", title);

            final List<Map<String, ?>> children = CollectionsWrapper.Lists.newArrayList();
            childData.add(children);

            // The position is recorded before the children are known; if the kind ends up with no
            // labels it is rolled back below so positions stay contiguous.
            kinds.put(Integer.valueOf(groupPosition), kind);
            groupPosition++;

            // No types
            if (kind.typeList == null) {
                continue;
            }

            // Collect the valid types of this kind
            final List<EditType> list = new ArrayList<EditType>();
            types.put(kind, list);
            // Only types EntityModifier reports as valid for the current state are offered, then
            // filtered again by label and by the configuration.
            List<EditType> typeList = EntityModifier.getValidTypes(mState, kind);
            for (EditType curType : typeList) {
                // Don't show the option if it has no label or is disabled in the current configuration
                if (curType.labelRes == -1 || (configuration != null
                                && configuration.isForbidden(kind, curType))) {
                    continue;
                }
                String type = getContext().getString(curType.labelRes);
                HashMap<String, CharSequence> curChildMap = new HashMap<String, CharSequence>();
                children.add(curChildMap);
                curChildMap.put("data", type);
                list.add(curType);
            }

            // Undo this group when every type was filtered out. Example: a kind that took position
            // 3 moves groupPosition back from 4 to 3, freeing key 3 for the next kind.
            if (children.size() == 0) {
                groupData.remove(curGroupMap);
                childData.remove(children);
                groupPosition--;
                kinds.remove(Integer.valueOf(groupPosition));
                types.remove(kind);
            }
        }

        // Add the "Other" group
        HashMap<String, String> curGroupMap = new HashMap<String, String>();
        // Other comes after the primary groups, so its position equals the final groupPosition,
        // which is never a key in kinds; onChildClick relies on that to tell it apart.
        groupData.add(curGroupMap);
        String title = getContext().getString(R.string.otherLabelsGroup);
        curGroupMap.put("data", title);
        final List<Map<String, ?>> children = CollectionsWrapper.Lists.newArrayList();
        childData.add(children);

        // Each secondary kind becomes a child of Other, keyed -1 for child 0, -2 for child 1 and
        // so on, so child position p maps back to key -(p + 1).
        int fakeGroupPosition = -1;
        for (DataKind kind : mSource.getSortedDataKinds()) {
            // Skip kind of not editable
            if (!kind.editable) {
                continue;
            }
            // Skip kind without a string resource
            if (kind.titleRes == -1) {
                continue;
            }
            // Skip kind for name
            if (StructuredName.CONTENT_ITEM_TYPE.equals(kind.mimeType)) {
                continue;
            }
            // This is not a secondary kind
            if (!kind.secondary) {
                continue;
            }
            // We can't insert in this kind
            if (!EntityModifier.canInsert(mState, kind)) {
                continue;
            }

            if (configuration != null && configuration.isContactFieldDisabled(kind.mimeType)) {
                continue;
            }

            String type = getContext().getString(kind.titleRes);
            HashMap<String, CharSequence> curChildMap = new HashMap<String, CharSequence>();
            children.add(curChildMap);
            curChildMap.put("data", type);

            // Use negative indexes for fake groups
            kinds.put(Integer.valueOf(fakeGroupPosition), kind);
            fakeGroupPosition--;
        }

        // Drop Other when no secondary kind qualifies.
        if (children.size() == 0) {
            groupData.remove(curGroupMap);
            childData.remove(children);
        }

        ExpandableListView list = new ExpandableListView(
                new ContextThemeWrapper(getContext(), android.R.style.Theme_Light));
        list.setId(99999);
        list.setOnChildClickListener(this);
        list.setAdapter(new SimpleExpandableListAdapter(
                new ContextThemeWrapper(getContext(), android.R.style.Theme_Light),
                groupData,
                R.layout.simple_expandable_list_item_1,
                new String[] { "data" },
                new int[] { android.R.id.text1 },
                childData,
                R.layout.simple_expandable_list_item_1,
                new String[] { "data" },
                new int[] { android.R.id.text1 }));
        // A zero cache colour hint keeps the list from filling its background with a solid colour
        // while scrolling.
        list.setCacheColorHint(0);

        // The lookup maps travel with the list as its tag; onChildClick reads them back from the
        // parent view and then clears them.
        list.setTag(Pair.create(kinds, types));
        return new AlertDialog.Builder(getContext())
                .setView(list)
                .setInverseBackgroundForced(true)
                .setTitle(R.string.selectLabel)
                .create();
    }

    /**
     * Shows or hides the secondary section. Saves the state in mSecondaryVisible. Does not
     * update the button visibility.
     */
    private void setSecondaryVisible(boolean visible) {
        mSecondaryVisible = visible;
        // A read-only source or an empty stack stays hidden, whatever was requested.
        if (mIsSourceReadOnly || mSecondary.getChildCount() <= 0) {
            mSecondary.setVisibility(View.GONE);
        } else {
            mSecondary.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
    
    @Override
    public void setState(EntityDelta state, ContactsSource source, boolean start) {
        // Both stacks are rebuilt from scratch on every call, so repeated calls don't duplicate
        // sections.
        mGeneral.removeAllViews();
        mSecondary.removeAllViews();

        mSource = source;
        mState = state;

        // The fields are stored even when null, so with either argument null the form stays empty
        // and mIsSourceReadOnly keeps its previous value.
        if (state == null || source == null) {
            // Nothing to edit, or invalid state to display
            return;
        }

        mIsSourceReadOnly = source.readOnly;

        // Make sure there are editors for all the required kinds
        EntityModifier.ensureKindExists(state, source, StructuredName.CONTENT_ITEM_TYPE);
        EntityModifier.ensureKindExists(state, source, Phone.CONTENT_ITEM_TYPE);
        EntityModifier.ensureKindExists(state, source, Email.CONTENT_ITEM_TYPE);
        EntityModifier.ensureKindExists(state, source, StructuredPostal.CONTENT_ITEM_TYPE);
        EntityModifier.ensureKindExists(state, source, Organization.CONTENT_ITEM_TYPE);
        EntityModifier.ensureKindExists(state, source, Im.CONTENT_ITEM_TYPE);
        EntityModifier.ensureKindExists(state, source, Website.CONTENT_ITEM_TYPE);
        EntityDelta.ValuesDelta valDelta = state.getValues();
        CharSequence accountType = source.getDisplayLabel(getContext());
        if (TextUtils.isEmpty(accountType)) {
            accountType = getContext().getString(R.string.account_phone);
        }
        // From here on getRawContactId returns this ID instead of -1.
        this.mRawContactId = (valDelta.getAsLong(Contacts._ID)).longValue();
        
        // 支持头像
        EntityModifier.ensureKindExists(state, source, Photo.CONTENT_ITEM_TYPE);

        // Show photo editor when supported
        mHasPhotoEditor  = source.getKindForMimetype(Photo.CONTENT_ITEM_TYPE) != null;
        // The photo editor's visibility depends on whether the source defines a photo kind, not on
        // whether the contact has a photo.
        mPhoto.setVisibility(mHasPhotoEditor ? View.VISIBLE : View.GONE);
        mPhoto.setEnabled(!source.readOnly);
        
        mName.setEnabled(!mIsSourceReadOnly);
        
        // For a read-only source the name editor and the general stack are hidden, and
        // setSecondaryVisible hides the secondary stack too.
        if (mIsSourceReadOnly) {
            mGeneral.setVisibility(View.GONE);
            mName.setVisibility(View.GONE);
        } else {
            mGeneral.setVisibility(View.VISIBLE);
            mName.setVisibility(View.VISIBLE);
        }

        // Nothing below sets this to true, so the call at the end hides the secondary section
        // after each rebuild; picking an Other entry, or restoring saved state after this, shows
        // it again.
        boolean anySecondaryFieldFilled = false;

        for (DataKind kind : source.getSortedDataKinds()) {
            if (!kind.editable) {
                continue;
            }
            final String mimeType = kind.mimeType;
	        if (StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
	            final ValuesDelta primary = state.getPrimaryEntry(mimeType);
	            // Name go into their special editor view
	            mName.setValues(kind, primary, state, source.readOnly);
	        } else if (Photo.CONTENT_ITEM_TYPE.equals(mimeType)) {
	            final ValuesDelta primary = state.getPrimaryEntry(mimeType);
	            // Photos go into their special editor view
	            mPhoto.setValues(kind, primary, state, source.readOnly);
	        } else {
                // A kind with no field list gets no section.
                if (kind.fieldList == null) continue;
                
                // Otherwise generate disclosure section
	            if (StructuredPostal.CONTENT_ITEM_TYPE.equals(mimeType)) {
	                // Postal kinds are switched to list mode even when start is false and no
	                // section is built for them.
	                kind.isList = true;
	                // Postal addresses are only shown when editing
	                if (!start) continue;
	            }
                
                // The kind's secondary flag picks the stack, the same flag the picker uses to
                // split primary groups from Other.
                final ViewGroup parent = (kind.secondary) ? mSecondary : mGeneral;
                final KindSectionView sectionView = (KindSectionView)mInflater.inflate(
                        R.layout.item_kind_section, null);
                sectionView.setState(kind, state, source.readOnly);
                sectionView.setId(kind.weight);
                LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                ll.bottomMargin = 5;

                // When the section already shows data, an empty child is inserted and the section
                // rebuilt from the updated state, so it always offers a blank entry to type into.
                if (sectionView.isAnyEditorFilledOut()) {
                    // Ensure we always start with an insertable field
                    final ValuesDelta child = EntityModifier.insertChild(state, kind);
                    if (kind.mimeType.equals(Photo.CONTENT_ITEM_TYPE)) {
                        child.setFromTemplate(true);
                    }
                    
                    sectionView.setState(kind, state, source.readOnly);
                    sectionView.setId(kind.weight);
                }
                
	            // Organization goes to index 0 of its stack, ahead of sections added earlier; each
	            // other kind is appended in the source's sorted order.
	            if (Organization.CONTENT_ITEM_TYPE.equals(mimeType)) {
	                parent.addView(sectionView, 0, ll);	
	            } else {
                    parent.addView(sectionView, ll);
	            }
            }
        }
        
        setSecondaryVisible(anySecondaryFieldFilled);
    }
    
    @Override
    public void setNameEditorListener(EditorListener listener) {
        mName.setEditorListener(listener);
    }
    
    /**
     * Returns the raw contact ID for this view, or -1 if no contact has been loaded
     */
    @Override
    public long getRawContactId() {
        return mRawContactId;
    }
    
    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        // Only the secondary flag is written to the parcel; the sections themselves are not.
        ss.mSecondaryVisible = mSecondaryVisible;
        return ss;
    }
    
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
         // Assumes the state is the SavedState made above; reapplying the flag through
         // setSecondaryVisible still honours the read-only and empty-stack rules.
         SavedState ss = (SavedState) state;
         super.onRestoreInstanceState(ss.getSuperState());    
         setSecondaryVisible(ss.mSecondaryVisible);
    }

    /**
     * User has picked an action for adding a new kind of data
     */
    @Override
    @SuppressWarnings("unchecked")
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
            int childPosition, long id) {
        // The dialog closes on any child click, before the tag is checked.
        if (mAllLabelPickerDialog != null) {
            mAllLabelPickerDialog.dismiss();
        }

        final Pair<HashMap<Integer, DataKind>, HashMap<DataKind, List<EditType>>> tag =
            (Pair<HashMap<Integer, DataKind>, HashMap<DataKind, List<EditType>>>) parent.getTag();
        // Clearing the tag makes a second click on the same list return false; the next add-field
        // press builds a new list with its own tag.
        parent.setTag(null);

        if (tag == null) {
            return false;
        }

        EditType type = null;
        DataKind kind;

        // A key equal to the group position means a primary kind, and childPosition indexes its
        // type list. Otherwise the click came from Other: child 0 looks up key -1, child 1 key -2,
        // giving a secondary kind with no type.
        if (tag.first.containsKey(Integer.valueOf(groupPosition))) {
            kind = tag.first.get(Integer.valueOf(groupPosition));
            type = tag.second.get(kind).get(childPosition);
        } else {
            kind = tag.first.get(Integer.valueOf(-(childPosition + 1)));
        }

        // A picked label goes to the general stack. A secondary kind with no type goes to the
        // secondary stack, which is made visible directly without changing mSecondaryVisible.
        ViewGroup container = (type != null) ? mGeneral : mSecondary;

        if (type == null) {
            // 从界面中显示Other Information
            mSecondary.setVisibility(View.VISIBLE);
        }
        final int N = container.getChildCount();
        int j = 0;
        // The cast relies on each child of both stacks being a KindSectionView, as setState and
        // this method add; the first section holding the kind gets the new field.
        for (; j < N; j++) {
            KindSectionView sect = (KindSectionView) container.getChildAt(j);
            if (sect.hasKind(kind)) {
                View newField = sect.addNewChild(type);
                if (newField != null) {
                    ViewGroup pa = (ViewGroup) getParent();
                    // The form jumps to the bottom only when this view's parent's grandparent is a
                    // ScrollView; smooth scrolling is switched off so the jump is immediate, then
                    // focus moves to the new field.
                    if (pa != null
                            && pa.getParent() != null
                            && pa.getParent().getParent() != null
                            && pa.getParent().getParent() instanceof ScrollView) {
                        ScrollView sv = (ScrollView) pa.getParent().getParent();
                        sv.setSmoothScrollingEnabled(false);
                        sv.fullScroll(View.FOCUS_DOWN);
                        sv.setSmoothScrollingEnabled(true);
                    }
                    newField.requestFocus();
                }
                break;
            }
        }

        // j equals N only when the loop finished without a match, which includes an empty stack.
        if (j == N) {
            // We didn't find this kind, so insert it
            kind.isList = true;
            // The new section is built like those in setState, but always in list mode, and it is
            // appended at the end of the chosen stack after its new field is added and focused.
            final String mimeType = kind.mimeType;
            final KindSectionView sectionView = (KindSectionView)mInflater.inflate(
                    R.layout.item_kind_section, null);
            sectionView.setState(kind, mState, mSource.readOnly);
            sectionView.setId(kind.weight);
            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            ll.bottomMargin = 5;
            if (sectionView.isAnyEditorFilledOut()) {
                final ValuesDelta child = EntityModifier.insertChild(mState, kind);
                if (kind.mimeType.equals(Photo.CONTENT_ITEM_TYPE)) {
                    child.setFromTemplate(true);
                }
                sectionView.setState(kind, mState, mSource.readOnly);
                sectionView.setId(kind.weight);
            }
            
            View newField = sectionView.addNewChild(type);
            if (newField != null) {
                ViewGroup pa = (ViewGroup) getParent();
                if (pa != null
                        && pa.getParent() != null
                        && pa.getParent().getParent() != null
                        && pa.getParent().getParent() instanceof ScrollView) {
                    ScrollView sv = (ScrollView) pa.getParent().getParent();
                    sv.setSmoothScrollingEnabled(false);
                    sv.fullScroll(View.FOCUS_DOWN);
                    sv.setSmoothScrollingEnabled(true);
                }
                newField.requestFocus();
            }
            container.addView(sectionView, ll);	
        }
        
        // The click is reported as handled even when no field could be added.
        return true;
    }
    
    private static class SavedState extends BaseSavedState {
        public boolean mSecondaryVisible;

        SavedState(Parcelable superState) {
            super(superState);
        }
        
        private SavedState(Parcel in) {
            super(in);
            // Reads in the order writeToParcel writes: the parent's state first, then the flag as
            // an int where any non-zero value means visible.
            mSecondaryVisible = (in.readInt() != 0);
        }
        
        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            // The flag is stored as 1 for visible and 0 for hidden.
            out.writeInt(mSecondaryVisible ? 1 : 0);
        }

        public static final Parcelable.Creator<SavedState> CREATOR
                = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

    }
}
