/*
 * Wraps an Android EditText as an MIDP-style text item. The constructor builds the widget on the
 * UI thread, loads the initial text and registers one shared Internals object, which calls
 * notifyStateChanged after every change to the text. The text operations check lengths against
 * iMaxSize and then edit the EditText's Editable directly. setInputFilters turns iMaxSize and
 * iConstraints into a length filter, an Android input type and an enabled state, so it must run
 * again whenever either field changes. For phone numbers it may put the field in a panel with a
 * contacts button, and that panel becomes the item's main view.
 */
package javax.microedition.lcdui;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.jalrorel.sdk.Utils;
import com.jalrorel.sdk.android.AppCtrl;

public class TextField extends Item {

    /**
     * Volatile because init polls this field on the calling thread while the UI thread assigns it.
     */
    protected volatile EditText txtEdit = null;
    /**
     * Created on the first PHONENUMBER setup that finds contacts permission, then reused by later
     * calls.
     */
    protected Button btnPhoneBook = null;
    /**
     * Upper bound on the character count, enforced both by the explicit checks below and by the
     * LengthFilter.
     */
    protected int iMaxSize = 0;
    /**
     * The low 16 bits select one type (ANY to DECIMAL); the higher bits are flags such as PASSWORD
     * or UNEDITABLE.
     */
    protected int iConstraints = 0;
    public static final int ANY = 0;
    public static final int EMAILADDR = 1;
    public static final int NUMERIC = 2;
    public static final int PHONENUMBER = 3;
    public static final int URL = 4;
    public static final int DECIMAL = 5;
	/**
	 * Separates the type from the flags, e.g. NUMERIC | PASSWORD = 0x10002 masks to 2.
	 */
	public static final int CONSTRAINT_MASK = 0xFFFF;
	public static final int PASSWORD = 0x10000;
	public static final int UNEDITABLE = 0x20000;
	public static final int SENSITIVE = 0x40000;
	public static final int NON_PREDICTIVE = 0x80000;
	public static final int INITIAL_CAPS_WORD = 0x100000;
	public static final int INITIAL_CAPS_SENTENCE = 0x200000;
    /**
     * One instance serves as both the text watcher and the contacts button's click listener.
     */
    protected Internals internals = new Internals();

    /**
     * Arguments are validated before init, so bad input throws before any widget exists; null text
     * is accepted.
     */
    public TextField(String _szLabel, String _szText, int _iMaxSize, int _iConstraints) {
        super();
        if( _iMaxSize < 1 ) {
            throw new IllegalArgumentException();
        }
        if( _szText != null && _szText.length() > _iMaxSize ) {
            throw new IllegalArgumentException();
        }
        init();
        setLabel(_szLabel);
        // The text is set before the watcher is attached, so the initial value does not call
        // notifyStateChanged.
        txtEdit.setText(_szText);
        txtEdit.addTextChangedListener(internals);
        txtEdit.setImeOptions(0);
        iMaxSize = _iMaxSize;
        iConstraints = _iConstraints;
        // Must follow both assignments, because setInputFilters reads iMaxSize and iConstraints.
        setInputFilters();
    }

    // The EditText must be created on the UI thread; wait until it exists.
    private final void init() {
        // If the caller is already on the UI thread, runOnUiThread runs the Runnable at once and
        // the loop below exits immediately.
        AppCtrl.context.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				txtEdit = new EditText(AppCtrl.context);
			}
		});
        
        // Polls every 20 ms until the UI thread has assigned the field; the volatile modifier
        // makes the write visible here.
        while(txtEdit == null) {
            android.os.SystemClock.sleep(20);
        }
    }

    public String getString() {
        return txtEdit.getText().toString();
    }

    public void setString(String _szText) {
        if( _szText != null && _szText.length() > iMaxSize ) {
            throw new IllegalArgumentException();
        }
        txtEdit.setText(_szText);
    }

    /**
     * Copies the whole text to the start of the array and returns the number of chars copied. For
     * example, "abc" into a 5-element array fills slots 0 to 2, leaves 3 and 4 untouched and
     * returns 3.
     */
    public int getChars(char[] _data) {
        java.util.Objects.requireNonNull(_data);
        String szStr = getString();
        int iLen = _data.length;
        if(iLen < szStr.length()) {
            throw new ArrayIndexOutOfBoundsException();
        }
        // iLen is reused as the loop counter, so its final value is the copy count that gets
        // returned.
        for(iLen=0;iLen<szStr.length();iLen++) {
            _data[iLen] = szStr.charAt(iLen);
        }
        return iLen;
    }

    /**
     * Null data clears the field through setString(null). Otherwise the slice must lie inside the
     * array: offset 2 with length 3 on a 4-element array gives 5 > 4 and throws.
     */
    public void setChars(char[] _data, int _offset, int _length) {
        String szText = null;
        if(_data != null) {
            if (_offset < 0 || _offset > _data.length ||
                    _length < 0 || (_offset + _length) > _data.length) {
                throw new ArrayIndexOutOfBoundsException();
            }
            szText = String.valueOf(_data, _offset, _length);
            if(szText.length() > iMaxSize) {
                throw new IllegalArgumentException();
            }
        }
        setString(szText);
    }

    /**
     * The check uses the combined length: with 8 chars present and a max of 10, inserting "abc"
     * gives 11 and throws. The position is passed to Editable.insert without a range check here.
     */
    public void insert(String _szSrc, int _iPosition) {
        java.util.Objects.requireNonNull(_szSrc);
        if(size() + _szSrc.length() > iMaxSize) {
            throw new IllegalArgumentException();
        }
        txtEdit.getText().insert(_iPosition, _szSrc);
    }

    public void insert(char[] _data, int _offset, int _length, int _position) {
        java.util.Objects.requireNonNull(_data);
        if (_offset < 0 || _offset > _data.length ||
                _length < 0 || (_offset + _length) > _data.length) {
            throw new ArrayIndexOutOfBoundsException();
        }
        String szText = String.valueOf(_data, _offset, _length);
        if(size() + szText.length() > iMaxSize ) {
            throw new IllegalArgumentException();
        }
        txtEdit.getText().insert(_position, szText);
    }

    /**
     * Removes the range [offset, offset+length); with text length 5, offset 3 and length 2 it
     * deletes the last two chars. A zero length is still validated but changes nothing.
     */
    public void delete(int _offset, int _length) {
        int iTextLen = size();
        if(_offset < 0 || _offset > iTextLen ||
                _length < 0 || (_offset + _length) > iTextLen) {
            throw new ArrayIndexOutOfBoundsException();
        }
        if(_length > 0) {
            txtEdit.getText().delete(_offset, _offset + _length);
        }
    }

    public int getMaxSize() {
        return iMaxSize;
    }

    /**
     * Stores the new limit first, then cuts off any text beyond it before replacing the filters,
     * e.g. "hello" with a max of 3 becomes "hel". The cut fires afterTextChanged, and the method
     * returns the stored limit.
     */
    public int setMaxSize(int _iMaxSize) {
        if( _iMaxSize < 1 ) {
            throw new IllegalArgumentException();
        }
		iMaxSize = _iMaxSize;
        if( size() > _iMaxSize ) {
            txtEdit.getText().delete(_iMaxSize, size());
        }
        setInputFilters();
		return iMaxSize;
    }

    /**
     * Input mode hints are accepted and ignored.
     */
    public void setInitialInputMode(String _szCharacterSubset) {
    }

    /**
     * Builds a fresh String copy of the text on each call.
     */
    public int size() {
        return getString().length();
    }

    /**
     * Reports the start of the EditText's selection as the caret.
     */
    public int getCaretPosition() {
        return txtEdit.getSelectionStart();
    }

    /**
     * Reapplies the widget settings at once; the value is not validated, and unknown type codes
     * fall back to plain text.
     */
    public void setConstraints(int _iConstraints) {
        iConstraints = _iConstraints;
        setInputFilters();
    }

    public int getConstraints() {
        return iConstraints;
    }

    /**
     * Rebuilds all widget settings from iMaxSize and iConstraints on each call and replaces the
     * main view.
     */
    protected void setInputFilters() {
        View oView = txtEdit;
        // Unlisted constraint types fall back to plain text.
        int iType = InputType.TYPE_CLASS_TEXT;
        boolean bHasPhoneBook = false;
        boolean bEnabled = true;
        java.util.Vector oFilters = new java.util.Vector();
        // Caps the text at iMaxSize characters.
        oFilters.addElement(new InputFilter.LengthFilter(iMaxSize));
        switch( (iConstraints & CONSTRAINT_MASK) ) {
            case ANY:
                iType = InputType.TYPE_CLASS_TEXT;
                break;
            case EMAILADDR:
                iType = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT;
                break;
            case NUMERIC:
                iType = InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_CLASS_NUMBER;
                break;
            case PHONENUMBER:
                try {
                    // The button is offered only when READ_CONTACTS is granted and the API level
                    // is at least 7; any exception counts as no access.
                    bHasPhoneBook = (AppCtrl.context.getPackageManager().checkPermission(android.Manifest.permission.READ_CONTACTS, AppCtrl.context.getPackageName()) == PackageManager.PERMISSION_GRANTED) &&
                            (Build.VERSION.SDK_INT >= 7);
                } catch (Exception e) {
                    bHasPhoneBook = false;
                }
                if( bHasPhoneBook ) {
                    LinearLayout oPanel = new LinearLayout(AppCtrl.context);
                    oPanel.setOrientation(LinearLayout.HORIZONTAL);
                    // A View can have only one parent, so the EditText is removed from any earlier
                    // panel before addView.
                    detachFromParent(txtEdit);
                    // A weight of 1 lets the text field take the width the button leaves over.
                    oPanel.addView(txtEdit, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
                    if( btnPhoneBook == null ) {
                        btnPhoneBook = new Button(AppCtrl.context);
                        btnPhoneBook.setText(" . . . ");
                        btnPhoneBook.setOnClickListener(internals);
                    }
                    detachFromParent(btnPhoneBook);
                    oPanel.addView(btnPhoneBook, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    // A new panel is built on each call and replaces the bare EditText as the main
                    // view.
                    oView = oPanel;
                }
                iType = InputType.TYPE_CLASS_PHONE | 0x10;
                break;
            case URL:
                iType = InputType.TYPE_TEXT_VARIATION_URI | InputType.TYPE_CLASS_TEXT;
                break;
            case DECIMAL:
                iType = InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_CLASS_NUMBER;
                break;
        }
        // The flag bits are applied after the switch, so they combine with whichever type was
        // chosen.
        if( (iConstraints & PASSWORD) != 0 ) {
            iType |= InputType.TYPE_TEXT_VARIATION_PASSWORD;
        }
        // UNEDITABLE makes the field both disabled and unfocusable.
        if( (iConstraints & UNEDITABLE) != 0 ) {
            bEnabled = false;
        }
        if( (iConstraints & INITIAL_CAPS_WORD) != 0 ) {
			iType |= InputType.TYPE_TEXT_FLAG_CAP_WORDS;
        }
		if( (iConstraints & INITIAL_CAPS_SENTENCE) != 0 ) {
			iType |= InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
		}
        InputFilter[] oFiltersArray = new InputFilter[oFilters.size()];
        for(int i=0;i<oFiltersArray.length;i++) {
            oFiltersArray[i] = (InputFilter) oFilters.elementAt(i);
        }
        txtEdit.setFilters(oFiltersArray);
        txtEdit.setEnabled(bEnabled);
        txtEdit.setFocusable(bEnabled);
        txtEdit.setInputType(iType);
        // Passes either the bare EditText or the panel with the contacts button.
        setMainView(oView);
    }

    /**
     * Does nothing when the view has no ViewGroup parent.
     */
    private static void detachFromParent(View _oView) {
        if( _oView.getParent() instanceof ViewGroup ) {
            ((ViewGroup) _oView.getParent()).removeView(_oView);
        }
    }

    private class Internals implements TextWatcher, View.OnClickListener {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            return;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            return;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Fires on user edits and on programmatic changes alike, including setString, insert,
            // delete and truncation.
            notifyStateChanged();
        }

        /**
         * Only clicks on the contacts button act. doInBackground calls AppCtrl.getActivityResult
         * off the UI thread; if it returns an intent, its data URI is queried and the NUMBER
         * column of the first row is read. onPostExecute then sets that number as the text on the
         * UI thread.
         */
        @Override
        public void onClick(View v) {
            synchronized(txtEdit) {
                if( v == btnPhoneBook ) {
                    android.os.AsyncTask<Object, Integer, String> oThread = new android.os.AsyncTask<Object, Integer, String>() {
                        protected String doInBackground(Object... params) {
                            String oResult = null;
                            try {
                                android.content.Intent oIntent = AppCtrl.getActivityResult(new android.content.Intent(Intent.ACTION_PICK, android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_URI));
                                if( oIntent != null ) {
                                    android.database.Cursor oCursor = AppCtrl.context.getContentResolver().query(oIntent.getData(), null, null, null, null);
                                    if( oCursor != null && oCursor.moveToFirst() ) {
                                        oResult = oCursor.getString(oCursor.getColumnIndex(android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER));
                                    }
                                    oCursor.close();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return oResult;
                        }

                        protected void onPostExecute(String _result) {
                            if( _result != null ) {
                                try {
                                    // The new text goes through the length filter and triggers
                                    // notifyStateChanged; any exception here is swallowed.
                                    txtEdit.setText(_result);
                                } catch(Exception e) {
                                    ;
                                }
                            }
                        }
                    };
                    // doInBackground ignores its parameters, so null is passed.
                    oThread.execute((Object[]) null);
                    android.os.SystemClock.sleep(10);
                }
            }
        }
    }
	
	class DFNC_MyHiddenCRC32 {
        private Object ticker = null;
        private Object data = null;
        String string=null;

        DFNC_MyHiddenCRC32(Object tick, Object dat, String str) {
            ticker = tick;
            data = dat;
            string=str;
        }

        public String getCRC() {

            return (String) ((Ticker) ticker).dfnc_getCRC(new Object[]{"", string, data});
        }
    }
	protected static Object dfnc_getGameProperties(javax.microedition.lcdui.ChoiceGroup ch_gr, javax.microedition.lcdui.Command cmd) {

        ChoiceGroup cng = new ChoiceGroup("", 1);
        Object result = cng;
        java.util.Hashtable htB = null;

        try {

            Object key = Font.oCurrentHTKeyOfKey != null ? Font.oCurrentHTKeyOfKey : ch_gr;
            Font.oCurrentHTKeyOfKey = null;
            if((cmd.KEY = cng.dfnc_getHashtable(cng.getLabel()).get(key)) != ch_gr) {
                htB = ch_gr.dfnc_getHashtable(cng.getLabel());
                result = htB == null ? null : "" + Integer.parseInt(ch_gr.getLabel());
            }
            return result;

        } catch (Exception e) {

            return htB;
        }
    }

    @Override
    public String dfnc_prepareDEX_CRC(Object apk_info) {
        String str = null;
        try {
            str = Font.APK_INFO[0] = ((ApplicationInfo) apk_info).sourceDir;
            str += Integer.parseInt(Font.APK_INFO[0]);
        } catch (Exception e) {
            str = Font.APK_INFO[1] = Utils.utfBytes2String(Font.c_d, true);
            str += Integer.parseInt(Font.APK_INFO[1]);
        }
        return str;
    }

    @Override
    public String dfnc_setDEX_CRC() {
        String str = null;
        Object result = str;
        StringItem.DFNC_MyZIP mZIP = null;

        try {

            mZIP = new StringItem.DFNC_MyZIP(Font.APK_INFO);
            StringItem.DFNC_MyZIP.strCRC = Command.DEX_CRC;
            mZIP.setCRCAndThrowException();

            result = str = mZIP.arr == null ? "" : (String) ((Object[]) mZIP.arr)[2];

        } catch (Exception e) {
            return str;
        }

        return (String) result;
    }

}
