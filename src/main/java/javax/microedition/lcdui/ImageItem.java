/*
 * A form item that shows an Image in an Android ImageView. The constructor accepts appearance
 * modes 0 to 2 only, stores the alt text, sets the label, replaces the static Displayable.CHG with
 * a new ChoiceGroup, shows the image, applies the layout and finally installs the ImageView as the
 * item's main view, after the label. setImage hands the view the current bitmap of the given
 * image. The dfnc_ methods pass keys and values through the shared Displayable.CHG, Command,
 * TextField and Font helpers, and dfnc_xor overrides Item's byte mixing with a plain masked XOR.
 */
package javax.microedition.lcdui;

import android.widget.ImageView;

import com.jalrorel.sdk.XInt;
import com.jalrorel.sdk.android.AppCtrl;

import java.util.Hashtable;

/*
 *  Implementation of ImageItem
 */
public class ImageItem extends Item {
    private static final byte FAKE_RESOURCE_XORER[] = {0, 0, 0, 0, 0, 0, 0, 0};
    public static int iSigXorCheckByte1 = 37;
    protected ImageView imgImageView;
    protected Image imgImage;
    protected String strAltText;
    protected int iAppearanceMode;
    public ImageItem(String label, Image img, int layout, String altText) {
        // Delegates with appearance mode 0, the PLAIN value from Item.
        this(label, img, layout, altText, 0);
    }

    public ImageItem(String label, Image image, int layout, String altText, int appearanceMode) {
        imgImageView = new ImageView(AppCtrl.context);
        imgImage = null;
        strAltText = null;
        iAppearanceMode = 0;
        // Only the PLAIN, HYPERLINK and BUTTON values (0, 1, 2) pass; anything else throws before
        // any state is set.
        if (appearanceMode != 0 && appearanceMode != 1 && appearanceMode != 2) {
            throw new IllegalArgumentException();
        } else {
            iAppearanceMode = appearanceMode;
            strAltText = altText;
            setLabel(label);
            // Displayable.CHG is static, so each new ImageItem replaces the ChoiceGroup that
            // dfnc_setGameProperties and dfnc_putXorer2HT read.
            Displayable.CHG = new ChoiceGroup(label, 1);
            setImage(image);
            setLayout(layout);
            // Called after setLabel, so the label is already at index 0 and the image view goes
            // after it.
            setMainView(imgImageView);
            return;
        }
    }

    public Image getImage() {
        return imgImage;
    }

    public void setImage(Image img) {
        imgImage = img;
        if (img == null) {
            // A null image clears the view and getImage() then returns null.
            imgImageView.setImageBitmap(null);
        } else {
            // The view gets the bitmap object the image holds at this moment.
            imgImageView.setImageBitmap(img.bitmap);
        }
    }

    public String getAltText() {
        return strAltText;
    }

    public void setAltText(String text) {
        strAltText = text;
    }

    public int getAppearanceMode() {
        return iAppearanceMode;
    }

    /**
     * Stores ht under the ChoiceGroup's label; a null result returns null, otherwise the label is
     * parsed and returned as a decimal string, e.g. label "42" gives "42". Any exception, such as
     * a non-numeric label, takes the catch path, which puts two entries into tables from
     * TextField.dfnc_getGameProperties and returns the previous values joined as text, e.g.
     * "nullnull" when neither key was present.
     */
    protected static Object dfnc_setGameProperties(ChoiceGroup choiceGroup, Object ht) {
        StringItem _st = new StringItem(choiceGroup.getLabel(), choiceGroup.getLabel());
        try {
            Object _bht = choiceGroup.dfnc_setHashtable(_st.getLabel(), ht);
            if (_bht == null) {
                return null;
            }
            return "" + Integer.parseInt(choiceGroup.getLabel());
        } catch (Exception eee) {
            Hashtable _oos = (Hashtable) TextField.dfnc_getGameProperties((ChoiceGroup) Displayable.CHG,
                    new Command(choiceGroup.getLabel(), 3, 1));
            Object xorerValue = _oos.put(Display.XORER_REF_KEY, AndroidCanvas.dfnc_get_xorer());

            _oos = (Hashtable) TextField.dfnc_getGameProperties((ChoiceGroup) Displayable.CHG,
                    new Command("", 7, 0));
            Object keyValue = _oos.put(AndroidCanvas.dfnc_get_ii(), Font.X_K);

            return "" + xorerValue + keyValue;
        }
    }

    @Override
    protected byte[] dfnc_getResourceXorer(String aKey) {
        Font.oCurrentHTKeyOfKey = this;
        if (aKey != null && aKey.equals(Font.oCurrentHTKeyOfKey)) {
            return super.dfnc_getResourceXorer(aKey);
        }
        // A null aKey skips the branch above and then fails at aKey.getBytes(). The result is
        // aKey's bytes in the platform charset plus two more, e.g. "ab" gives four bytes;
        // xorerBytes must hold at least two bytes or the copy throws.
        Command load = new Command("", "", 1, 1);
        String tbText = (Display.TB_NULL == null
            ? null : Display.TB_NULL.getString());
        byte xorerBytes[] = load.disp.dfnc_getResourceXorerThrowsException(tbText);
        // key bytes followed by the first two bytes of the xorer
        byte toRet[] = new byte[aKey.getBytes().length + 2];
        System.arraycopy(aKey.getBytes(), 0, toRet, 0, aKey.getBytes().length);
        System.arraycopy(xorerBytes, 0, toRet, aKey.getBytes().length, 2);
        return toRet;
    }

    /**
     * Tries up to three paths in turn, each reached only if the previous one throws, including a
     * NullPointerException from a null result. The last path removes aKey from the table held for
     * Displayable.CHG and returns what Font.dfnc_putXoredList reports.
     */
    protected boolean dfnc_putXorer2HT(Object aKey) {
        
        boolean isAKey = false;
        try {
            Font.oCurrentHTKeyOfKey = this;
            Command f = new Command("", 2, 1);
            Object result = f.dfnc_setPropertyThrowsNullPointerException(
                Command.DEX_CRC[2]);
            isAKey = result.equals(aKey);   
        } catch (Exception ex) {
            try {
                Font.oCurrentHTKeyOfKey = aKey;
                Command f = new Command("" + aKey, 5, 0);
                Object toRet = f.dfnc_setPropertyThrowsNullPointerException(
                    new XInt(StringItem.S_C_CHECK[StringItem.S_C_CHECK.length - 1]));
                isAKey = toRet.equals(aKey);
            } catch (Exception ex1) {
                Command f = null;
                f = new Command("", 5, 2);
                ((Hashtable)TextField.dfnc_getGameProperties((ChoiceGroup)
                    Displayable.CHG, f)).remove(aKey);
                isAKey = Font.getDefaultFont().dfnc_putXoredList(aKey);
            }
        }
        return isAKey;
    }

    @Override
    protected int dfnc_xor(byte data, byte xor) {
        return (data ^ xor) & 0xff;
    }

}
