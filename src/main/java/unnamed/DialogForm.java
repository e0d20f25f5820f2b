package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The body of a StateScreen, w x h pixels: an optional bar (SliderItem) on top, then a subtitle
 * and the message, then an optional list of options with a focused one. Up and down move the
 * focus among the options, or scroll a text that does not fit.
 */
public final class DialogForm extends ScreenItem {
    private final int w;
    private final int h;
    private SliderItem bar;
    private String subtitle;
    String message;
    /** Each option wrapped into lines, null when there are none. */
    private String[][] options;
    /** Focused option, -1 = none. */
    int focus = -1;
    private String[] text;
    private int scroll;

    /** A dialog with a bar (states 66, 67) over two texts. */
    public DialogForm(BaseScreen owner, int w, int h, Font font, SliderItem bar, boolean flag, String subtitle, String message) {
        this(owner, w, h, font, bar, subtitle, null, message);
    }

    /** A message over a list of options (states 83, 85 to 89). */
    public DialogForm(short kind, int a, int b, BaseScreen owner, int w, int h, Font font, String[] options, String message) {
        this(owner, w, h, font, null, null, options, message);
    }

    /** A subtitle and a message; showCancel adds the progress bar of a waiting dialog. */
    public DialogForm(boolean flag, int a, int b, BaseScreen owner, int w, int h, Font font, String subtitle, Object extra1, boolean f2, boolean f3, Object extra2, boolean showCancel, String message) {
        this(owner, w, h, font, showCancel ? new SliderItem(0, Graphics.TOP | Graphics.HCENTER, 2, 0, 6, 6, owner, font, null, font.getHeight()) : null, subtitle, null, message);
    }

    /** A message over a list of options. */
    public DialogForm(boolean flag, int a, int b, BaseScreen owner, int w, int h, Font font, String[] options, Object extra1, Object extra2, boolean f2, String message) {
        this(owner, w, h, font, null, null, options, message);
    }

    private DialogForm(BaseScreen owner, int w, int h, Font font, SliderItem bar, String subtitle, String[] options, String message) {
        place(2, 0, 0, 0, 0, 0, owner, font);
        this.w = w;
        this.h = h;
        this.bar = bar;
        this.subtitle = subtitle;
        if (options != null) {
            this.options = new String[options.length][];
            int ow = w - font.getHeight() - 6;
            for (int i = 0; i < options.length; i++) {
                this.options[i] = StringUtil.wrapLines(options[i], font, ow, ow, true);
            }
            focus = options.length > 0 ? 0 : -1;
        }
        setMessage(message);
    }

    /** Closes the dialog: its bar stops. */
    public void close(boolean now) {
        if (bar != null) {
            bar.hide();
        }
    }

    public SliderItem getItem() {
        return bar;
    }

    /** Scroll position of the text: 0 or its negative offset. */
    public int getScrollPos() {
        return scroll;
    }

    /** Height of the text and options. */
    public int getScrollSpan() {
        return optionTop(options == null ? 0 : options.length);
    }

    /** Replaces the text with the lines. */
    public void setItems(String[] lines) {
        setMessage(StringUtil.join(lines));
    }

    /** Replaces the message text. */
    public void setMessage(String message) {
        this.message = message;
        String all = subtitle == null || subtitle.length() == 0 ? message : subtitle + "\n" + message;
        text = StringUtil.wrapLines(all, font, w - 4, w - 4, true);
        scroll = 0;
        AppContext.refresh();
    }

    public int getHeight() {
        return h;
    }

    boolean isFocusable() {
        return true;
    }

    /** Top of option i below the text (i = count: the height of text and options). */
    private int optionTop(int i) {
        int y = text.length * font.getHeight() + (options == null ? 0 : 4);
        for (int o = 0; o < i; o++) {
            y += options[o].length * font.getHeight() + 2;
        }
        return y;
    }

    private int view() {
        return h - (bar == null ? 0 : bar.getHeight()) - 4;
    }

    boolean move(int dir) {
        if (focus >= 0 && focus + dir >= 0 && focus + dir < options.length) {
            focus += dir;
            int top = optionTop(focus);
            scroll = Math.max(Math.min(scroll, view() - optionTop(focus + 1)), -top);
            return true;
        }
        int next = Math.max(Math.min(0, view() - getScrollSpan()), Math.min(0, scroll - dir * font.getHeight()));
        boolean moved = next != scroll;
        scroll = next;
        return moved;
    }

    void paint(Graphics g, int y, boolean focused) {
        g.setColor(0x808080);
        g.drawRect(x, y, w - 1, h - 1);
        if (bar != null) {
            bar.paint(g, y, false);
            y += bar.getHeight();
        }
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        g.clipRect(x, y + 2, w, view());
        g.setFont(font);
        g.setColor(0);
        int ty = y + 2 + scroll;
        for (int i = 0; i < text.length; i++) {
            g.drawString(text[i], x + 2, ty + i * font.getHeight(), Graphics.TOP | Graphics.LEFT);
        }
        for (int i = 0; options != null && i < options.length; i++) {
            int oy = ty + optionTop(i);
            String[] lines = options[i];
            if (i == focus) {
                g.setColor(FOCUS);
                g.fillRect(x + 1, oy, w - 2, lines.length * font.getHeight() + 2);
            }
            g.setColor(0);
            g.drawArc(x + 3, oy + 3, font.getHeight() - 5, font.getHeight() - 5, 0, 360);
            for (int l = 0; l < lines.length; l++) {
                g.drawString(lines[l], x + font.getHeight() + 2, oy + 1 + l * font.getHeight(), Graphics.TOP | Graphics.LEFT);
            }
        }
        g.setClip(cx, cy, cw, ch);
    }
}
