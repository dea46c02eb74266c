/*
 * Wraps an EditText so one handler hears about edits to its text, while text written through
 * setTextFilter stays silent. setFilterHandler installs a single TextWatcher that remembers the
 * last text it saw and calls the handler only when the content differs and the shared mNotify flag
 * is on. setTextFilter turns that flag off around its own edit. Committing an input-method
 * completion replaces the text, moves the cursor to its end and hides the soft keyboard.
 */
package com.bririvia.bohaojingling.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.lang.ref.WeakReference;

public final class SearchBox extends EditText {

	private static final String TAG = SearchBox.class.getSimpleName();
	
	/**
	 * 过滤变换接口
	 * */
	public interface IFilterHandler {
		
		/**
		 * 过滤文本发生变化
		 * @param aFilterText 当前文本
		 * */
		public void onFilterTextChanged( String aFilterText );
	}

	private TextWatcher mTextWatcher = null;
	/**
	 * False only while setTextFilter rewrites the text; the watcher reads it on each change.
	 */
	private boolean     mNotify      = true;
	
	/**
	 * 构造
	 * @param aContext
	 */
	public SearchBox(Context aContext) {
		super(aContext);
	}

	/**
	 * 构造
	 * @param aContext
	 * @param aAttrs
	 */
	public SearchBox(Context aContext, AttributeSet aAttrs) {
		super(aContext, aAttrs);
	}

	/**
	 * 构造
	 * @param aContext
	 * @param aAttrs
	 * @param aDefStyle
	 */
	public SearchBox(Context aContext, AttributeSet aAttrs, int aDefStyle) {
		super(aContext, aAttrs, aDefStyle);
	}
	
	/**
	 * 获取过滤文本
	 * */
	public String getTextFilter() {
		return (getText() == null ) ? null : getText().toString();
	}
	
	/**
	 * 设置过滤文本
	 * @param aText
	 * */
	public void setTextFilter( String aText ) {
		// The clear and the insert both fire the watcher, which records the new text without
		// calling the handler: from "ab", setTextFilter("c") passes silently through "" and "c",
		// and typing "d" afterwards reports "cd".
		mNotify = false;
		Editable draft = getEditableText();
		
		if (draft != null) {
			draft.clear();
			draft.insert(0, aText );
		}
		
		mNotify = true;
	}
	
	/**
	 * 填充过滤处理器
	 * @param aFilterHandler 过滤处理器
	 */
	public void setFilterHandler( final IFilterHandler aFilterHandler ) {
        // Removing the old watcher first keeps at most one attached, and passing null only
        // detaches it.
        if (mTextWatcher != null) {
            removeTextChangedListener(mTextWatcher);
            mTextWatcher = null;
        }

        if (aFilterHandler != null) {
            mTextWatcher = new TextWatcher() {

            	// Held weakly, so this view does not keep the handler alive; once the handler is
            	// collected, changes go unreported.
            	private WeakReference<IFilterHandler> mFilterHandlerWeakRef = new WeakReference<IFilterHandler>( aFilterHandler );
            	private String mText = getTextFilter();
            	
                @Override
                public void afterTextChanged(Editable aEditable) {
                    // TextUtils.equals compares content, so an edit that produces the same
                    // characters is not reported.
                    if( TextUtils.equals( mText, aEditable ) == false ) {
                    	
                    	mText = ( aEditable == null ) ? null : aEditable.toString(); 
                    
                    	if( mNotify ) {
                    	
                    		IFilterHandler lFilterHandler = mFilterHandlerWeakRef.get();
                    		if( lFilterHandler != null ) {
                    			lFilterHandler.onFilterTextChanged( mText );
                    		}
                    	}
                    }
                }
                
                @Override
                public void beforeTextChanged(CharSequence aCharSequence, int aStart, int aCount, int aAfter) {
                }
                
                @Override
                public void onTextChanged(CharSequence aCharSequence, int aStart, int aBefore, int aCount) {
                }
            };
            addTextChangedListener(mTextWatcher);
        }
    }

	@Override
	public void onCommitCompletion(CompletionInfo text) {
		super.onCommitCompletion(text);
		
		if( text != null ) {
			CharSequence lCS = text.getText();
			if( lCS != null ) {
				
				// setText runs with mNotify on, so the handler is told of the completed text.
				setText(lCS);
		        setSelection(lCS.length());
				
		        // 收起输入法
		        InputMethodManager lIMM = (InputMethodManager) getContext().getSystemService( Context.INPUT_METHOD_SERVICE );
		        lIMM.hideSoftInputFromWindow( getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
			}
		}
	}
	
}
