package unnamed;

/** Event handed to RosterScreen.onEvent and SettingsScreen.onPresence; it carries nothing. */
public final class Notifier {
}
