package unnamed;

/** Thrown by BrowserController.parseXml to stop parsing ("<!" declarations, "]]>" outside CDATA). */
public final class ParseAbort extends RuntimeException {
}
