package unnamed;

import com.nimbuzz.Nimbuzz;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;

/** Modal alerts over the canvas (MIDP Alert screens); one is shown at a time. */
public final class Alerts {
    private static final Alerts instance = new Alerts();
    private Alert alert;
    private int id = -1;

    public static Alerts getInstance() {
        return instance;
    }

    /** Shows an alert with a title and a text until the user closes it. */
    public static void show(String title, String text) {
        instance.open(title, text, -1);
    }

    /** Shows the alert of this kind (its id for dismiss(int)); message, when given, is its text. */
    public void show(Object message, int kind, int level) {
        open(null, message == null ? null : message.toString(), kind);
    }

    private void open(String title, String text, int id) {
        this.id = id;
        alert = new Alert(title, text, null, AlertType.INFO);
        alert.setTimeout(Alert.FOREVER);
        Display.getDisplay(Nimbuzz.getInstance()).setCurrent(alert, AppContext.getCanvas());
    }

    /** Closes the alert shown, back to the canvas. */
    public void dismiss() {
        Display display = Display.getDisplay(Nimbuzz.getInstance());
        if (alert != null && display.getCurrent() == alert) {
            display.setCurrent(AppContext.getCanvas());
        }
        alert = null;
    }

    /** Closes the alert shown if it is of this kind. */
    public void dismiss(int id) {
        if (this.id == id) {
            dismiss();
        }
    }
}
