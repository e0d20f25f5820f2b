package unnamed;

import javax.microedition.lcdui.Command;

/** The command of a link: BrowserController.handleCommand loads its URL. */
public final class LinkCommand extends Command {
    private final String url;

    public LinkCommand(String label, String url) {
        super(label, Command.ITEM, 1);
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
