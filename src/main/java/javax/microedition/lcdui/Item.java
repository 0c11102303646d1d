/*
 * Base for form items. Each item owns a vertical LinearLayout whose child 0 is the label TextView
 * when a label is set, followed by one main view installed by a subclass; setLabel adds or removes
 * that label, and setMainView and getMainView find the main view's index from whether it is there.
 * setLayout maps MIDP layout bits onto Android gravity for TextView children. Commands are kept in
 * a vector, and a click on the main view sends the default command to the item's listener. The
 * dfnc_ helpers share the static htGameProperties object and the per-item CMD command.
 */
package javax.microedition.lcdui;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrorel.sdk.android.AppCtrl;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Objects;
import java.util.Properties;
import java.util.Vector;

import javax.microedition.midlet.MidletAppConfig;

public abstract class Item {

    public static final int LAYOUT_DEFAULT = 0;
    public static final int LAYOUT_LEFT = 1;
    public static final int LAYOUT_RIGHT = 2;
    public static final int LAYOUT_CENTER = 3;
    public static final int LAYOUT_TOP = 16;
    public static final int LAYOUT_BOTTOM = 32;
    public static final int LAYOUT_VCENTER = 48;
    public static final int LAYOUT_NEWLINE_BEFORE = 256;
    public static final int LAYOUT_NEWLINE_AFTER = 512;
    public static final int LAYOUT_SHRINK = 1024;
    public static final int LAYOUT_EXPAND = 2048;
    public static final int LAYOUT_VSHRINK = 4096;
    public static final int LAYOUT_VEXPAND = 8192;
    public static final int LAYOUT_2 = 16384;
    public static final int PLAIN = 0;
    public static final int HYPERLINK = 1;
    public static final int BUTTON = 2;
    /**
     * Static, so every Item shares one value, written by dfnc_setHashtable and read by
     * dfnc_getHashtable.
     */
    private static Object htGameProperties;
    /**
     * Both views are built when the item is constructed, so AppCtrl.context must be set before any
     * item is created.
     */
    protected LinearLayout linearLayout = new LinearLayout(AppCtrl.context);
    protected TextView lblLabel = new TextView(AppCtrl.context);
    protected int iLayout = LAYOUT_DEFAULT;
    protected int iGravity = Gravity.NO_GRAVITY;
    protected Vector vCommands = new Vector();
    protected ItemCommandListener itemCommandListener = null;
    protected Command commandDefault = null;
    protected Screen container = null;
    private ItemInternals itemInternals = null;
    /**
     * Built once, when the Item class is first initialized.
     */
    public static final TextBox dTextBox = new TextBox("", "", 1, 0);
    public static final TextField dTextField = new TextField("1", "", 1, 0);
    protected Command CMD = null;
    /**
     * Attached to each main view; a click does nothing unless both a default command and a command
     * listener are set.
     */
    private final class ItemInternals implements View.OnClickListener {

        private Item item = null;

        protected ItemInternals(Item item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            if (item.commandDefault != null && item.itemCommandListener != null) {
                item.itemCommandListener.commandAction(item.commandDefault, item);
            }
        }
    }

    protected Item() {
        // Created before any main view is attached so setMainView always has a listener to
        // install.
        itemInternals = new ItemInternals(this);
        // The tag lets code that only holds the layout view get back to its Item.
        linearLayout.setTag(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.TOP);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        lblLabel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // Runs before any child is added, so only the stored gravity is set here.
        setLayout(iLayout);
    }

    /*
     * get Item view
     */
    protected View getView() {
        return linearLayout;
    }

    /*
     * set Item component
     */
    protected void setMainView(View mainView) {
        // The main view sits at index 1 when the label is present, else at 0. Example: children
        // [label, old] give a count of 2 == 1+1, so old is removed and mainView is added at 1;
        // [label] alone just gets mainView added. Installing the same view twice is a no-op.
        int ichMainItem = 0;

        if (linearLayout.getChildAt(0) == lblLabel) {
            ichMainItem++;
        }

        if (linearLayout.getChildCount() == ichMainItem + 1) {
            if (linearLayout.getChildAt(ichMainItem) == mainView) {
                return;
            } else {
                linearLayout.removeViewAt(ichMainItem);
            }
        }
        mainView.setOnClickListener(itemInternals);
        linearLayout.addView(mainView, ichMainItem);
    }

    /*
     * Get main Item component
     */
    protected View getMainView() {
        int ichMainItem = 0;
        if (linearLayout.getChildAt(0) == lblLabel) {
            ichMainItem++;
        }
        // Returns null when no main view has been installed yet.
        return linearLayout.getChildAt(ichMainItem);
    }

    /**
     * Sets the Label for this Item
     *
     * @param label Set here a String
     */
    public void setLabel(String label) {
        // Items inside an Alert may not change their label.
        if (container != null && container instanceof Alert) {
            throw new IllegalStateException();
        }
        lblLabel.setText(label);
        // The text is set even for null, then the label view is removed or added so that child 0
        // is the label exactly when a label exists.
        if (label == null && linearLayout.getChildAt(0) == lblLabel) {
            // remove Label
            linearLayout.removeViewAt(0);
        } else if (label != null && linearLayout.getChildAt(0) != lblLabel) {
            // add Label
            linearLayout.addView(lblLabel, 0);
        }
    }

    /**
     * Get Label for this Item
     */
    public String getLabel() {
        // A label removed with setLabel(null), or never set, reads as null rather than empty text.
        if (linearLayout.getChildAt(0) == lblLabel) {
            return lblLabel.getText().toString();
        }
        return null;
    }

    /**
     * Gets the Layout value for this Item
     */
    public int getLayout() {
        return iLayout;
    }

    /**
     * Sets the Layout for this Item
     *
     * @param layout Set here the layout
     */
    public void setLayout(int layout) {

        iLayout = layout;
        iGravity = Gravity.NO_GRAVITY;

        // LAYOUT_CENTER (3) is LEFT|RIGHT, so both bits mean center and that case is tested first;
        // likewise VCENTER (48) is TOP|BOTTOM. For layout 51 the gravity becomes
        // CENTER_HORIZONTAL|CENTER_VERTICAL.
        if ((layout & LAYOUT_CENTER) == LAYOUT_CENTER) {
            iGravity |= Gravity.CENTER_HORIZONTAL;
        } else if ((layout & LAYOUT_LEFT) != 0) {
            iGravity |= Gravity.LEFT;
        } else if ((layout & LAYOUT_RIGHT) != 0) {
            iGravity |= Gravity.RIGHT;
        }

        if ((layout & LAYOUT_VCENTER) == LAYOUT_VCENTER) {
            iGravity |= Gravity.CENTER_VERTICAL;
        } else if ((layout & LAYOUT_TOP) != 0) {
            iGravity |= Gravity.TOP;
        } else if ((layout & LAYOUT_BOTTOM) != 0) {
            iGravity |= Gravity.BOTTOM;
        }

        // Only children present now, and only TextViews among them, get the gravity; views added
        // later keep their own until setLayout runs again.
        int chCount = linearLayout.getChildCount();
        for (int i = 0; i < chCount; i++) {
            View v = linearLayout.getChildAt(i);
            if (v != null && v instanceof TextView) {
                ((TextView) v).setGravity(iGravity);
            }
        }
    }

    /**
     * Add Command for this Item
     *
     * @param cmd Set here a Command
     */
    public void addCommand(Command cmd) {
        // A null command throws; one already in the vector, by equals, is not added twice.
        Objects.requireNonNull(cmd);
        if (!vCommands.contains(cmd)) {
            vCommands.addElement(cmd);
        }
    }

    /**
     * Remove Command for this Item
     *
     * @param cmd Set here a Command
     */
    public void removeCommand(Command cmd) {
        vCommands.removeElement(cmd);
        // Removing the default command also clears it, so clicks stop sending it.
        if (cmd == commandDefault) {
            commandDefault = null;
        }
    }

    /**
     * Sets the ItemCommandListener for this Item
     *
     * @param it Set here an ItemCommandListener
     */
    public void setItemCommandListener(ItemCommandListener it) {
        itemCommandListener = it;
    }

    /**
     * Get preferred width for this Item
     */
    public int getPreferredWidth() {
        // Gives the layout's current size, which is 0 until Android has laid the view out.
        return linearLayout.getWidth();
    }

    /**
     * Get preferred height for this Item
     */
    public int getPreferredHeight() {
        return linearLayout.getHeight();
    }

    /**
     * Set the Width and Height for this Item
     *
     * @param width Set here the Width
     * @param height Set here the Height
     */
    public void setPreferredSize(int width, int height) {

        // Values below -1 are rejected; -1 and above go straight to the layout's minimum size.
        if ((width < -1) || (height < -1)) {
            throw new IllegalArgumentException();
        }
        linearLayout.setMinimumWidth(width);
        linearLayout.setMinimumHeight(height);

    }

    /**
     * Get minimum width for this Item
     */
    public int getMinimumWidth() {
        return getPreferredWidth();
    }

    /**
     * Get minimum height for this Item
     */
    public int getMinimumHeight() {
        return getPreferredHeight();
    }

    /**
     * Set default command for this Item
     */
    public void setDefaultCommand(Command cmd) {
        // A non-null command is added to the item's commands too; null only clears the default and
        // leaves the vector unchanged.
        if (cmd != null) {
            addCommand(cmd);
        }
        commandDefault = cmd;
    }

    /**
     * Notifying State Changing for this Item
     */
    public void notifyStateChanged() {
        // Nothing happens unless the item is in a container that has a state listener.
        if (container != null && container.itemStateListener != null) {
            container.itemStateListener.itemStateChanged(this);
        }
    }

    protected Hashtable dfnc_getHashtable(String key) {
        // A null key gives a fresh empty Properties; any other key returns the shared object, cast
        // to Hashtable.
        return key == null ? (new Properties())
                : ((Hashtable) htGameProperties);
    }

    protected Object dfnc_setHashtable(String key, Object ht) {
        // A null key returns a fresh Properties and leaves the shared object unchanged; otherwise
        // ht is stored and returned.
        if (key == null) {
            return (new Properties());
        }
        htGameProperties = ht;
        return ht;
    }

    /*
     * Checks whether filename matches an entry of resourceList from startIndex on,
     * as a regular expression when XRES_REGEX is set
     */
    protected boolean dfnc_isResourceXored(int startIndex, String filename,
            String[] resourceList) {
        String[] rs = resourceList;
        if (rs == null) {
            return false;
        }
        // Entries before startIndex are skipped, as are null entries. With XRES_REGEX set the
        // whole name must match the pattern, e.g. ".*\\.png" matches "a.png"; otherwise names must
        // be equal. An exception on one entry, such as a bad pattern, is swallowed and the loop
        // moves on.
        for (int i = startIndex; i < rs.length; i++) {
            try {
                String v = rs[i];
                if (v != null) {
                    if (MidletAppConfig.XRES_REGEX) {
                        if (filename.matches(v)) {
                            return true;
                        }
                    } else if (filename.equals(v)) {
                        return true;
                    }
                }
            } catch (Exception ex) {

            }
        }
        return false;
    }

    protected byte[] dfnc_getResourceXorer(String key) {
        // A null key throws at key.equals; each call returns a new array, so callers may change
        // it.
        byte temp[] = null;
        if (!key.equals(lblLabel.getText())) {
            temp = new byte[]{0, 0, 0, 0, 0, 0, 0, 0};
        } else {
            temp = new byte[]{0, 0, 0, 0, 0, 0, 0, 0};
        }
        return temp;
    }

    public String dfnc_prepareDEX_CRC(Object _crc) {
        String _retVal = "";
        // A non-null argument clears CMD; either way the current label, or null, is returned.
        if (_crc != null) {
            CMD = null;
        }
        _retVal = getLabel();
        return _retVal;
    }

     public String dfnc_setDEX_CRC() {
        String _retVal = "";
        // Unlike dfnc_prepareDEX_CRC, this always clears CMD.
        CMD = null;
        _retVal = getLabel();
        return _retVal;
    }

    protected Object dfnc_getProperty(String key) {
        // A null key returns the command itself; any other key is passed to CMD, which throws a
        // NullPointerException while CMD is null.
        if (key == null) {
            return CMD;
        }
        return CMD.dfnc_getPropertyThrowsNullPointerException(key);
    }

    protected Object dfnc_setProperty(Object value) {
        // Same pattern as dfnc_getProperty: null returns CMD, anything else needs CMD to be
        // non-null.
        if (value == null) {
            return CMD;
        }
        return CMD.dfnc_setPropertyThrowsNullPointerException(value);
    }
    
    public InputStream dfnc_cut7(InputStream inputStream) throws IOException {
        // Returns the same stream unchanged; subclasses may override this.
        return inputStream;
    }
    
    protected int dfnc_xor(byte data, byte xor) {
        // Subtracts and then XORs with 0xfa without masking: data 10 and xor 3 give 7 ^ 0xfa =
        // 253, while data -128 and xor 1 give -123.
        return (data - xor) ^ 0xfa;
    }

}
