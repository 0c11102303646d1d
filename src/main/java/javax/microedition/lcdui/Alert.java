/*
 * Builds a centred message screen with an image item above a text item, and gives it an OK command
 * and a default listener. The text and image accessors read and write those two items. The
 * addCommand and removeCommand overrides swap OK out when a first real command arrives, and bring
 * it back when the command row empties. The default listener moves the display to
 * AndroidUtils.nextDisplayable. Indicator and timeout calls are accepted but not stored.
 */
package javax.microedition.lcdui;

public class Alert extends Screen {

    public static final int FOREVER = -2;
    /**
     * One stateless instance is shared by every alert; setCommandListener falls back to it.
     */
    private static final DefaultCommandListener DEFAULT_COMMAND_LISTENER = new DefaultCommandListener();
    /**
     * Shared by all alerts, so removeCommand(DISMISS_COMMAND) finds the same object that was
     * added.
     */
    public static final Command DISMISS_COMMAND =  new Command( "OK", Command.OK, 0);
    private AlertType type = null;
    private StringItem stringItem = null;
    private ImageItem imageItem = null;


    public Alert(String title) {
        this(title, null, null, null);
    }

    public Alert(String title, final String alertText, final Image alertImage, AlertType alertType) {
        super(true, true);
        setTitle(title);
        layoutScreen.setGravity(android.view.Gravity.CENTER_HORIZONTAL | android.view.Gravity.CENTER_VERTICAL);

        // The image item is created even when alertImage is null, so setImage can fill it in
        // later.
        imageItem = new ImageItem(null, alertImage, 51, null);
        layoutScreen.addView(imageItem.getView());

        stringItem = new StringItem(null, alertText, 0);
        stringItem.setLayout(3);
        layoutScreen.addView(stringItem.getView());

        type = alertType;

        // This goes through the overridden addCommand below, not straight to Screen.
        addCommand(DISMISS_COMMAND);
        setCommandListener(DEFAULT_COMMAND_LISTENER);
    }

    /**
     * No gauge is kept, so this stays null even after setIndicator.
     */
    public Gauge getIndicator() {
        return null;
    }

    public void setIndicator(Gauge indicator) {

    }

    public AlertType getType() {
        return type;
    }

    public void setType(AlertType _type ) {
        this.type = _type;
    }

    public String getString() {
        return stringItem.getText();
    }

    public void setString( String str ) {
        stringItem.setText(str);
    }

    public Image getImage() {
        return imageItem.getImage();
    }

    public void setImage(Image img) {
        imageItem.setImage(img);
    }

    /**
     * Both timeout getters return FOREVER, because setTimeout discards its argument.
     */
    public int getDefaultTimeout() {
        return FOREVER;
    }

    public int getTimeout() {
        return FOREVER;
    }

    public void setTimeout( int time ) {

    }


    @Override
    public void addCommand(Command cmd) {
        // A single child is taken to be OK and is removed first, so the caller's first command
        // replaces it.
        if (layoutScreenCommands.getChildCount() == 1) {
            super.removeCommand(DISMISS_COMMAND);
        }
        super.addCommand(cmd);
    }

    @Override
    public void removeCommand(Command cmd) {
        // Removing the last command brings OK back, so the alert can still be dismissed.
        super.removeCommand(cmd);
        if (layoutScreenCommands.getChildCount() == 0) {
            super.addCommand(DISMISS_COMMAND);
        }
    }

    @Override
    public void setCommandListener(CommandListener l) {
        // Null restores the shared default listener instead of leaving the alert with none.
        super.setCommandListener(l == null ? DEFAULT_COMMAND_LISTENER : l);
    }


    private static final class DefaultCommandListener implements CommandListener {

        public void commandAction(Command c, Displayable d) {
            // Any command, OK or a caller's, switches to AndroidUtils.nextDisplayable.
            Display.getDisplay(null).setCurrent(AndroidUtils.nextDisplayable);
        }
    }

}
