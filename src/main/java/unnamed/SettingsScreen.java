/*
 * Drives a settings and account-verification form whose content, soft keys and handlers all depend
 * on an integer mode set by the constructor. buildScreen reads stored settings and fills the form
 * with items for the current mode. onFire keeps groups of options exclusive while the user edits.
 * performLeftAction and the commands in onCommand either apply the edited values or start a
 * request with this screen as connection listener. onServerResult, onLeftAction and onRightAction
 * continue the flow from request outcomes and dialog states, often by switching mode and calling
 * rebuildView. The static lastCommand and maxRetries outlive one instance and carry values between
 * a command or error and a later dialog callback.
 */
package unnamed;

import com.nimbuzz.Nimbuzz;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SettingsScreen extends BaseScreen implements DialogListener, ScreenListener {

    /**
     * Key code of the last command, kept across instances. -1 means none. onRightAction reads it
     * when state 7 arrives and then resets it.
     */
    private static short lastCommand = -1;
    /**
     * Retry count shown in mode 16 and in the command 2 choices of onRightAction. It starts at 30
     * and is replaced by the value a 403 error carries in onServerResult. Because it is static, a
     * count received on one instance is still shown by a later one.
     */
    private static short maxRetries = 30;
    /**
     * Created only when mode 15 is built and null before that. performLeftAction and
     * onServerResult read its checked state in mode 15 without a null check, so both rely on
     * buildScreen having run for that mode.
     */
    private MessageItem notifyCheck = null;
    /**
     * Underlined, enabled link item built in modes 15 and 11. In mode 15 onFire opens another
     * screen only while this item is selected.
     */
    private MessageItem infoField = null;
    /**
     * Code entry built in modes 12, 13 and 14 and null until one of them is built. Every reader
     * checks it for null before taking its text.
     */
    private TextInput inputField = null;
    /**
     * Options of mode 8. performLeftAction reads only the enabled option, so its checked state
     * alone decides the stored value.
     */
    private MessageItem enabledOption = null;
    private MessageItem disabledOption = null;
    /**
     * Selects what buildScreen builds and which branch every handler takes. It changes after
     * construction: onCommand 2 sets 12, performLeftAction sets 11 from 10, and onServerResult
     * sets 12, 13 or 16.
     */
    private int mode;
    /**
     * Settings reference taken at construction. Some branches change and save this reference,
     * while others call AppContext.getSettings() again at the point of use.
     */
    private Settings settings;
    /**
     * Traffic counters fetched when mode 3 is built. onLeftAction zeroes the same object, so mode
     * 3 must have been built before that dialog answer arrives.
     */
    private AppContext stats;
    /**
     * Transport choices of mode 5. onFire keeps at most one checked, and performLeftAction maps
     * them to transportMode 4, 1 or 2.
     */
    private MessageItem automaticOption;
    private MessageItem tcpOption;
    private MessageItem httpOption;
    /**
     * Sliders of modes 1 and 2. They hold step counts, not stored values: a page step is worth 10
     * and a size step 200.
     */
    private PopupBox pageSlider;
    private PopupBox sizeSlider;
    /**
     * Network choices of mode 6. The first three items select the primary network and the three
     * Alt items the secondary one. Each group has its own exclusivity in onFire.
     */
    private MessageItem oneOption;
    private MessageItem twoOption;
    private MessageItem threeOption;
    private MessageItem oneAltOption;
    private MessageItem twoAltOption;
    private MessageItem threeAltOption;
    /**
     * Link item of mode 4, created only when the full version check passes. Otherwise it stays
     * null, and onFire checks for null before reading it.
     */
    private MessageItem linkField;
    /**
     * Read only by performRightAction in mode 3. -1 until the constructor sets it.
     */
    private int variant = -1;
    /**
     * Gives code that holds only a screen reference access to the inherited controller of that
     * screen.
     */
    static AppContext getController(SettingsScreen screen) {
        return screen.controller;
    }

    /**
     * Incoming messages need no handling on this screen.
     */
    public final void onMessage(PendingMessage message) {
    }

    /**
     * Presence changes need no handling on this screen.
     */
    public final void onPresence(Notifier presence) {
    }

    /**
     * Right soft key handler. Its behaviour depends on the mode the form was built for.
     */
    public final void performRightAction() {
        // Modes without a case of their own, such as 7 and 9, fall to the default branch and go
        // back.
        switch (mode) {
            case 16:
                // Any account type other than 1 goes to screen 7. Type 1 goes back instead.
                if (AppContext.getSettings().accountType != 1) {
                    controller.goTo((short) 7);
                    return;
                }
                controller.goBack();
                return;
            case 17:
                // Dismisses alert 12 before going back, so it does not stay over the previous
                // screen.
                Alerts.getInstance().dismiss(12);
                controller.goBack();
                // Returns unless an account is set and the user id is null or blank. For example,
                // an account that is set and has id "  " trims to "", so alert 3 is shown after
                // going back.
                if (!AppContext.isAccountSet() || AppContext.getSettings().userId != null && !AppContext.getSettings().userId.trim().equals("")) return;
                Alerts.getInstance().show(null, 3, 7);
                return;
            case 1:
            case 2:
            case 4:
            case 5:
            case 6:
            case 8:
            case 10:
            case 11:
            case 15:
                controller.goTo((short) 7);
                return;
            case 3:
                // Only variant 1 leads to screen 7. Every other value, including the initial -1,
                // goes back.
                switch (variant) {
                    default:
                        controller.goBack();
                        return;
                    case 1:
                        break;
                }
                controller.goTo((short) 7);
                return;
            case 12:
                // Sets the pending flag and saves the session only when the flag actually changes,
                // so a repeated press writes nothing. onCommand 5 and the retry branch of
                // onServerResult use the same pattern.
                if (!AppContext.getSettings().notifyPending) {
                    AppContext.getSettings().notifyPending = true;
                    AppContext.saveSession();
                }
                controller.showScreen(85, this);
                return;
            case 13:
            case 14: {
                // Modes 13 and 14 dismiss any alert first. Without an input field there is nothing
                // to submit, so the method stops there.
                Alerts.getInstance().dismiss();
                if (inputField == null) {
                    return;
                }
                String code = inputField.text;
                // A null or empty code shows an input error and sends nothing, so no progress
                // dialog is left waiting.
                if (code == null || code.equals("")) {
                    controller.showInputError();
                    return;
                }
                // This screen is registered as listener before the URL is set and the request is
                // flushed, so the reply is handled in onServerResult. Dialog 38 is shown before
                // the flush so that it is already up while the request is pending.
                AppContext.getConnection().setListener(this);
                AppContext.setRequestUrl(AppContext.buildUrl(code));
                controller.showDialog(38, null, AppContext.getText((short) 734), this);
                AppContext.flush();
                return;
            }
            default:
                controller.goBack();
                return;
        }
    }

    public final void onCommand(BackgroundTask command) {
        // Stores the id as a short before dispatch. onRightAction reads it when state 7 arrives to
        // choose which prompt follows.
        lastCommand = (short)command.id;
        switch (command.id) {
            case 1: {
                // Command 1 submits the entered code exactly as the left action of mode 12 does.
                // It shows an input error on an empty code and does nothing without an input
                // field.
                if (inputField != null) {
                    String code = inputField.text;
                    if (code != null && !code.equals("")) {
                        AppContext.getConnection().setListener(this);
                        AppContext.setRequestUrl(AppContext.buildUrl(code));
                        controller.showDialog(38, null, AppContext.getText((short) 734), this);
                        AppContext.flush();
                        return;
                    }
                    controller.showInputError();
                }
                break;
            }
            case 3: {
                controller.openScreen((short) 35, null);
                return;
            }
            case 4: {
                // Clears the pending flag and saves the session before offering the choices of
                // showClearCachePrompt.
                AppContext.getSettings().notifyPending = false;
                AppContext.saveSession();
                showClearCachePrompt();
                break;
            }
            case 2: {
                // Prepares a request with the default URL and a fresh session, then switches to
                // mode 12 and rebuilds, so the form now offers code entry.
                AppContext.getConnection().setListener(this);
                AppContext.setRequestUrl(AppContext.getDefaultUrl());
                AppContext.prepareSession();
                mode = 12;
                rebuildView();
                break;
            }
            case 5: {
                // Sets the pending flag once, then opens screen 85 with this screen as listener,
                // the same as the right key in mode 12.
                if (!AppContext.getSettings().notifyPending) {
                    AppContext.getSettings().notifyPending = true;
                    AppContext.saveSession();
                }
                controller.showScreen(85, this);
            }
        }
    }

    /**
     * Applies the form of the current mode. Some modes only start a request here, and their result
     * arrives in onServerResult.
     */
    public final void performLeftAction() {
        // Set by modes 1, 2 and 6. The check after the switch reconnects once for modes 1 and 2,
        // and mode 6 clears the flag itself after reconnecting.
        boolean reconnect = false;
        switch (mode) {
            case 17: {
                // The account type is reset to 0 before the branches, so every path of mode 17
                // leaves it at 0.
                AppContext.getSettings().accountType = 0;
                // A blank or missing user id goes to screen 36. An account that exists but is not
                // verified navigates to 10. An existing verified account requests notifications. A
                // non-blank id with no account does nothing beyond the reset.
                if (AppContext.getSettings().userId == null || AppContext.getSettings().userId.trim().equals("")) {
                    AppContext.getInstance().goTo((short) 36);
                    rebuildView();
                    break;
                } else if (AppContext.getSettings().hasAccount && !AppContext.getSettings().verified) {
                    AppContext.getConnection().setListener(this);
                    AppContext.getInstance().navigate(10);
                    break;
                } else {
                    if (!AppContext.getSettings().hasAccount || !AppContext.getSettings().verified) break;
                    AppContext.getConnection().setListener(this);
                    AppContext.setNotifyEnabled(true);
                }
                break;
            }
            case 16: {
                // Navigates to 14 and rebuilds the form in its current mode.
                AppContext.getInstance().navigate(14);
                rebuildView();
                break;
            }
            case 15: {
                boolean check = notifyCheck.checked;
                // The checkbox is compared as 1 or 0 against the stored state. An unchanged value
                // skips the request. A changed value is saved to settings only when the confirm
                // reaches onServerResult.
                if (settings.notifyState != (check ? 1 : 0)) {
                    AppContext.getConnection().setListener(this);
                    AppContext.setNotifyEnabled(notifyCheck.checked);
                    controller.showDialog(38, null, AppContext.getText((short) 735), this);
                    AppContext.flush();
                    break;
                } else {
                    controller.goTo((short) 7);
                }
                break;
            }
            case 1: {
                int oldPages = settings.tcpPages;
                int oldSize = settings.tcpSize;
                // Each page step is worth 10 and each size step 200. For example, page slider 3
                // and size slider 5 store 30 and 1000. buildScreen divides by the same factors, so a
                // stored value that is not a multiple (25 pages) shows as 2 steps and is saved
                // back as 20.
                settings.tcpPages = pageSlider.value * 10;
                settings.tcpSize = sizeSlider.value * 200;
                // True when either stored value changed. For example, pages staying at 30 while
                // size moves from 1000 to 1200 gives true, which triggers the reconnect after the
                // switch.
                reconnect = oldPages != settings.tcpPages || oldSize != settings.tcpSize;
                AppContext.getCanvas();
                ImageUtil.refresh();
                controller.goTo((short) 7);
                break;
            }
            case 3: {
                // Asks for confirmation only. The counters are reset in onLeftAction when the
                // dialog's left key arrives.
                controller.showDialog(7, null, AppContext.getText((short) 471), this);
                break;
            }
            case 5: {
                // The mode starts at 0 and keeps it when no option is checked. TCP wins over HTTP,
                // and HTTP wins over automatic, if several are checked. buildScreen shows any value
                // other than 1 or 2 as automatic.
                settings.transportMode = 0;
                // For example, with TCP and HTTP both checked the nested tests store 1. With none
                // checked the value stays 0.
                if (!tcpOption.checked) {
                    if (!httpOption.checked) {
                        if (automaticOption.checked) {
                            settings.transportMode = 4;
                        }
                    } else {
                        settings.transportMode = 2;
                    }
                } else {
                    settings.transportMode = 1;
                }
                // The choice is saved first and then the form leaves to screen 7. This mode does
                // not reconnect.
                AppContext.saveSettings(settings);
                controller.goTo((short) 7);
                break;
            }
            case 2: {
                // Same scaling and change test as mode 1, applied to the HTTP values.
                int oldPages = settings.httpPages;
                int oldSize = settings.httpSize;
                settings.httpPages = pageSlider.value * 10;
                settings.httpSize = sizeSlider.value * 200;
                reconnect = oldPages != settings.httpPages || oldSize != settings.httpSize;
                AppContext.getCanvas();
                ImageUtil.refresh();
                controller.goTo((short) 7);
                break;
            }
            case 6: {
                // The old choice is read from ImageUtil rather than from settings, so the
                // comparison is made against the network currently in use.
                int oldPrimary = ImageUtil.getPrimaryNetwork();
                int oldSecondary = ImageUtil.getSecondaryNetwork();
                // Later checks override earlier ones, so if several are checked the highest number
                // wins. With nothing checked the primary falls back to 0 and the secondary to 2.
                int newPrimary = 0;
                if (oneOption.checked) {
                    newPrimary = 1;
                }
                if (twoOption.checked) {
                    newPrimary = 2;
                }
                if (threeOption.checked) {
                    newPrimary = 3;
                }
                int newSecondary = 2;
                if (oneAltOption.checked) {
                    newSecondary = 1;
                }
                if (twoAltOption.checked) {
                    newSecondary = 2;
                }
                if (threeAltOption.checked) {
                    newSecondary = 3;
                }
                // Only a real change stores both values, makes the primary current in ImageUtil,
                // clears the busy and reconnect states, and forces a reconnect.
                boolean unchanged = oldPrimary == newPrimary && oldSecondary == newSecondary;
                if (!unchanged) {
                    settings.secondaryNetwork = newSecondary;
                    settings.primaryNetwork = newPrimary;
                    ImageUtil.currentNetwork = settings.primaryNetwork;
                    BaseScreen.setBusy(false);
                    NetworkUtil.setReconnect(false);
                    reconnect = true;
                }
                if (reconnect) {
                    // The flag is cleared before reconnecting so the check after the switch does
                    // not reconnect a second time.
                    reconnect = false;
                    AppContext.reconnect();
                }
                // Screen 38 is shown, then a new ApplyWorker for this screen is started. This
                // happens whether or not the choice changed.
                controller.showScreen(38, AppContext.getScreenArg());
                ApplyWorker applyWorker = new ApplyWorker(this);
                applyWorker.start();
                break;
            }
            case 8: {
                // The stored value follows only the enabled option. A lone disabled check, or no
                // check at all, stores false.
                if (!enabledOption.checked) {
                    settings.notifyEnabled = false;
                } else {
                    settings.notifyEnabled = true;
                }
                AppContext.saveSettings(settings);
                // The value is saved first and then applied through setNotifyOn.
                AppContext.setNotifyOn(settings.notifyEnabled);
                controller.goTo((short) 7);
                break;
            }
            case 10: {
                // A verified account turns the state on at once: it saves state 1, swaps the tags,
                // resets the level and goes back. An unverified account switches to mode 11 and
                // rebuilds, showing the next step in place.
                if (settings.verified) {
                    settings.notifyState = 1;
                    AppContext.saveSettings(settings);
                    AppContext.removeTag("notifiable-off");
                    AppContext.addTag("notifiable-on");
                    AppContext.setNotifyLevel(0);
                    controller.goBack();
                    rebuildView();
                    break;
                }
                mode = 11;
                rebuildView();
                break;
            }
            case 11: {
                // Same request order as the code submission, but with the default URL and progress
                // text 733.
                AppContext.getConnection().setListener(this);
                AppContext.setRequestUrl(AppContext.getDefaultUrl());
                controller.showDialog(38, null, AppContext.getText((short) 733), this);
                AppContext.flush();
                break;
            }
            case 12: {
                // Mode 12 submits the entered code. An empty code shows an input error instead.
                if (inputField != null) {
                    String code = inputField.text;
                    if (code != null && !code.equals("")) {
                        AppContext.getConnection().setListener(this);
                        AppContext.setRequestUrl(AppContext.buildUrl(code));
                        controller.showDialog(38, null, AppContext.getText((short) 734), this);
                        AppContext.flush();
                        break;
                    }
                    controller.showInputError();
                }
            }
        }
        // A single reconnect here covers a change in mode 1 or mode 2.
        if (reconnect) {
            AppContext.reconnect();
        }
    }

    public final void onServerResult(MenuEvent event, int code) {
        // Only codes 3 and 4 are handled, and any other code is ignored. Within each code the
        // event tests run in order, and the first match wins.
        switch (code) {
            case 3: {
                String inputText;
                // A text input event stores the text as the custom value. A null text, or storage
                // that is not available, leaves settings untouched.
                if (AppContext.isTextInput(event)) {
                    inputText = AppContext.getInputText(event);
                    if (inputText == null || !AppContext.isStorageAvailable(AppContext.getStorage())) break;
                    settings.customValue = inputText;
                    settings.customSet = true;
                    boolean saved = AppContext.saveSettings(settings);
                    // A failed save is repeated once, but only while storage is still available. A
                    // second failure shows dialog 3 and stays on the form. A first failure with
                    // storage gone still falls through to going back.
                    if (!saved && AppContext.isStorageAvailable(AppContext.getStorage())) {
                        settings.customValue = inputText;
                        settings.customSet = true;
                        saved = AppContext.saveSettings(settings);
                        if (!saved) {
                            controller.showDialog(3, null, "Failed to write settings.", this);
                            return;
                        }
                    }
                    controller.goBack();
                    controller.dismissDialog();
                    return;
                }
                // The mode 15 checkbox is stored only here, after the server confirmed. The
                // opposite tag is removed before the matching one is added, so only one of the
                // pair is present.
                if (AppContext.isConfirm(event) && mode == 15) {
                    controller.dismissDialog();
                    settings.notifyState = notifyCheck.checked ? 1 : 0;
                    AppContext.saveSettings(settings);
                    if (notifyCheck.checked) {
                        AppContext.removeTag("notifiable-off");
                        AppContext.addTag("notifiable-on");
                    } else {
                        AppContext.removeTag("notifiable-on");
                        AppContext.addTag("notifiable-off");
                    }
                    AppContext.setNotifyLevel(0);
                    controller.goTo((short) 7);
                    return;
                }
                // A confirmed code marks the account verified and the state on, saves, and shows
                // screen 87. It then swaps the tags and rebuilds, and clears the pending flag
                // last, saving again only if the flag was set.
                if (AppContext.isConfirm(event) && (mode == 12 || mode == 13 || mode == 14)) {
                    controller.dismissDialog();
                    AppContext.getSettings().verified = true;
                    AppContext.getSettings().notifyState = 1;
                    AppContext.saveSession();
                    controller.showScreen(87, this);
                    AppContext.removeTag("notifiable-off");
                    AppContext.addTag("notifiable-on");
                    AppContext.setNotifyLevel(0);
                    rebuildView();
                    if (!AppContext.getSettings().notifyPending) return;
                    AppContext.getSettings().notifyPending = false;
                    AppContext.saveSession();
                    return;
                }
                if (AppContext.isConfirm(event) && mode == 17) {
                    controller.showMain();
                    return;
                }
                // A retry answer keeps the pending flag set and returns to mode 12, so a new code
                // can be entered.
                if (AppContext.isRetry(event)) {
                    if (!AppContext.getSettings().notifyPending) {
                        AppContext.getSettings().notifyPending = true;
                        AppContext.saveSession();
                    }
                    controller.dismissDialog();
                    mode = 12;
                    rebuildView();
                    return;
                }
                // Skip asks for notifications with this screen as listener. Any other event is
                // ignored.
                if (!AppContext.isSkip(event)) return;
                AppContext.getConnection().setListener(this);
                AppContext.setNotifyEnabled(true);
                return;
            }
            case 4: {
                // Error events close the progress dialog first and then branch on the error code.
                // Codes other than 400, 410 and 403 get dialog 89 with text 737.
                if (AppContext.isErrorEvent(event)) {
                    controller.dismissDialog();
                    switch (AppContext.getErrorCode((PendingMessage)event)) {
                        default: {
                            controller.showDialog(89, null, AppContext.getText((short) 737), this);
                            break;
                        }
                        case 400: {
                            // A 400 error with a delay of zero or less ends in the choices prompt,
                            // like a 410. A positive delay is passed to setRetry and switches to
                            // mode 13, for example 60 seconds. A 400 without a delay shows dialog
                            // 3.
                            if (AppContext.hasRetryDelay(event)) {
                                int seconds = AppContext.getRetryDelay(event);
                                if (seconds <= 0) {
                                    String message;
                                    if (AppContext.getSettings().notifyPending) {
                                        AppContext.getSettings().notifyPending = false;
                                        AppContext.saveSession();
                                    }
                                    // Account type 1 gets only the first choice with message 704.
                                    // Any other type gets both choices with message 700.
                                    String[] bothChoices = new String[]{AppContext.getText((short) 721), AppContext.getText((short) 722)};
                                    String[] choices = new String[]{AppContext.getText((short) 721)};
                                    if (AppContext.getSettings().accountType != 1) {
                                        choices = bothChoices;
                                        message = AppContext.getText((short) 700);
                                    } else {
                                        message = AppContext.getText((short) 704);
                                    }
                                    controller.showChoices(83, message, choices, this);
                                    return;
                                }
                                AppContext.setRetry(seconds);
                                mode = 13;
                                rebuildView();
                                return;
                            }
                            controller.showDialog(3, null, AppContext.getText((short) 647), this);
                            break;
                        }
                        case 410: {
                            String message;
                            String[] bothChoices = new String[]{AppContext.getText((short) 721), AppContext.getText((short) 722)};
                            String[] choices = new String[]{AppContext.getText((short) 721)};
                            if (AppContext.getSettings().accountType != 1) {
                                choices = bothChoices;
                                message = AppContext.getText((short) 700);
                            } else {
                                message = AppContext.getText((short) 704);
                            }
                            controller.showChoices(83, message, choices, this);
                            // Here the prompt is shown before the pending flag is cleared, and the
                            // session is saved only if the flag was set.
                            if (!AppContext.getSettings().notifyPending) return;
                            AppContext.getSettings().notifyPending = false;
                            AppContext.saveSession();
                            return;
                        }
                        case 403: {
                            if (AppContext.getSettings().notifyPending) {
                                AppContext.getSettings().notifyPending = false;
                                AppContext.saveSession();
                            }
                            // The count from the event replaces the static default, and mode 16
                            // then shows it in its text.
                            maxRetries = AppContext.getMaxRetries(event);
                            mode = 16;
                            rebuildView();
                            break;
                        }
                    }
                    return;
                }
                // A non-error confirm under code 4 marks the account verified but, unlike code 3,
                // leaves the notify state and the tags unchanged.
                if (AppContext.isConfirm(event) && (mode == 12 || mode == 13 || mode == 14)) {
                    controller.dismissDialog();
                    AppContext.getSettings().verified = true;
                    AppContext.saveSession();
                    controller.showScreen(87, this);
                    rebuildView();
                    if (!AppContext.getSettings().notifyPending) return;
                    AppContext.getSettings().notifyPending = false;
                    AppContext.saveSession();
                    return;
                }
                // Mode 17 and any other confirm produce the same dialog 89, with the user id put
                // in place of {0}.
                if (AppContext.isConfirm(event) && mode == 17) {
                    String message = AppContext.getText((short) 707);
                    message = AppContext.formatText(message, "{0}", AppContext.getSettings().userId);
                    controller.showDialog(89, null, message, this);
                    return;
                }
                if (AppContext.isConfirm(event)) {
                    String message = AppContext.getText((short) 707);
                    message = AppContext.formatText(message, "{0}", AppContext.getSettings().userId);
                    controller.showDialog(89, null, message, this);
                    return;
                }
                // Every other event of code 4 gets dialog 91 with text 647.
                controller.showDialog(91, null, AppContext.getText((short) 647), this);
                return;
            }
        }
    }

    public final void buildScreen() {
        // Used as the x anchor of every HCENTER item on this form.
        int centerX = screenWidth / 2;
        switch (mode) {
            case 1: 
            case 2: {
                int sizeSteps = 0;
                int pageSteps = 0;
                // Titles are wrapped with the title font to the screen width.
                setTitle(StringUtil.wrapText(titleFont, screenWidth, AppContext.getText((short) 581)));
                String label = "";
                switch (mode) {
                    case 1: {
                        label = AppContext.getText((short) 461);
                        // Inverse of the scaling in performLeftAction: 30 pages gives 3 steps, and
                        // 1000 gives 5.
                        pageSteps = settings.tcpPages / 10;
                        sizeSteps = settings.tcpSize / 200;
                        break;
                    }
                    case 2: {
                        label = AppContext.getText((short) 462);
                        pageSteps = settings.httpPages / 10;
                        sizeSteps = settings.httpSize / 200;
                    }
                }
                addItem(new TextBox(0, Graphics.TOP | Graphics.LEFT, 4, 0, 2, 2, this, label + ":", bodyFont));
                // The slider is added before its value is set, and the value is a step count
                // rather than a stored number.
                pageSlider = new PopupBox(0, Graphics.TOP | Graphics.LEFT, 4, 2, 2, 2, this, bodyFont, AppContext.getText((short) 475), bodyFont.getHeight(), 10, true);
                addItem(pageSlider);
                pageSlider.setValue(pageSteps);
                sizeSlider = new PopupBox(0, Graphics.TOP | Graphics.LEFT, 4, 2, 2, 2, this, bodyFont, AppContext.getText((short) 480), bodyFont.getHeight(), 10, false);
                addItem(sizeSlider);
                sizeSlider.setValue(sizeSteps);
                break;
            }
            case 3: {
                setTitle(StringUtil.wrapText(titleFont, screenWidth, AppContext.getText((short) 577)));
                // Kept in a field so that onLeftAction zeroes the same counters this page shows.
                stats = AppContext.getTrafficMonitor();
                addItem(new TextBox(centerX, Graphics.TOP | Graphics.HCENTER, 4, 0, 2, 2, this, AppContext.getText((short) 447), bodyFont));
                // The time of the last reset is shown as a date followed by a time.
                addItem(new TextBox(centerX, Graphics.TOP | Graphics.HCENTER, 4, 0, 2, 2, this, StringUtil.formatDate(stats.lastUpdate) + " " + StringUtil.formatTime(stats.lastUpdate), titleFont));
                String sent = StringUtil.formatKb(stats.uploadBytes);
                // The byte counts are formatted by formatKb, inserted into the localized text and
                // followed by " kB".
                addItem(new TextBox(0, Graphics.TOP | Graphics.LEFT, 16, 0, 2, 2, this, AppContext.getText((short) 436, sent) + " kB", bodyFont));
                String recv = StringUtil.formatKb(stats.downloadBytes);
                addItem(new TextBox(0, Graphics.TOP | Graphics.LEFT, 4, 0, 2, 2, this, AppContext.getText((short) 435, recv) + " kB", bodyFont));
                break;
            }
            case 4: {
                String versionName = AppContext.getText((short) 0);
                String title = AppContext.getText((short) 572) + " " + versionName;
                setTitle(StringUtil.wrapText(titleFont, screenWidth, title));
                // The logo item is added only when the icon loads. A null image is skipped without
                // affecting the other rows.
                Image logo = ImageUtil.loadIcon(ImageUtil.getIconSet(), 6);
                if (logo != null) {
                    addItem(new ImageItem(centerX, Graphics.TOP | Graphics.HCENTER, 10, 4, 0, 0, this, logo));
                }
                addItem(new TextBox(centerX, Graphics.TOP | Graphics.HCENTER, 4, 0, 2, 2, this, AppContext.getText((short) 429) + ":", titleFont));
                String version = "1.9.3";
                addItem(new TextBox(centerX, Graphics.TOP | Graphics.HCENTER, 2, 0, 2, 2, this, version, bodyFont));
                String build = AppContext.getText((short) 673, "6361");
                addItem(new TextBox(centerX, Graphics.TOP | Graphics.HCENTER, 2, 0, 2, 2, this, build, bodyFont));
                addItem(new TextBox(centerX, Graphics.TOP | Graphics.HCENTER, 4, 0, 2, 2, this, AppContext.getText((short) 428) + ":", titleFont));
                String copyright = Nimbuzz.getInstance().getAppProperty("Copyright");
                addItem(new TextBox(centerX, Graphics.TOP | Graphics.HCENTER, 2, 0, 2, 2, this, copyright, bodyFont));
                addItem(new TextBox(centerX, Graphics.TOP | Graphics.HCENTER, 4, 0, 2, 2, this, AppContext.getText((short) 576) + ":", titleFont));
                // Transport type 2 is shown as HTTP, and every other value as TCP.
                String connType = AppContext.getConnection().getTransportType() == 2 ? "HTTP" : "TCP";
                addItem(new TextBox(centerX, Graphics.TOP | Graphics.HCENTER, 2, 0, 2, 2, this, connType, bodyFont));
                addItem(new TextBox(centerX, Graphics.TOP | Graphics.HCENTER, 4, 0, 2, 2, this, AppContext.getText((short) 620), titleFont));
                addItem(new TextBox(centerX, Graphics.TOP | Graphics.HCENTER, 4, 0, 2, 2, this, AppContext.getText((short) 674), bodyFont));
                // The full version gets a focusable, underlined link item that onFire can act on.
                // Otherwise focusIndex is set to -1 and the site is shown as plain text, so there
                // is nothing to fire.
                if (Nimbuzz.isFullVersion()) {
                    linkField = new MessageItem(0, Graphics.BASELINE | Graphics.HCENTER, 12, 0, 4, 2, this, ImageUtil.createFont(bodyFont.getFace(), Font.STYLE_UNDERLINED, bodyFont.getSize()), null, null, null, AppContext.getText((short) 443));
                    linkField.enabled = true;
                    addItem(linkField);
                    break;
                }
                focusIndex = -1;
                addItem(new TextBox(centerX, Graphics.TOP | Graphics.HCENTER, 4, 0, 2, 2, this, AppContext.getText((short) 443), titleFont));
                String website = "http://www.messenger.example";
                addItem(new TextBox(centerX, Graphics.TOP | Graphics.HCENTER, 4, 0, 2, 2, this, website, bodyFont));
                break;
            }
            case 5: {
                setTitle(StringUtil.wrapText(titleFont, screenWidth, AppContext.getText((short) 576)));
                addItem(new TextBox(0, Graphics.TOP | Graphics.LEFT, 4, 0, 2, 2, this, AppContext.getText((short) 442), bodyFont));
                automaticOption = new MessageItem(0, Graphics.TOP | Graphics.LEFT, 4, 0, 2, 2, this, bodyFont, 2, "Automatic");
                addItem(automaticOption);
                tcpOption = new MessageItem(0, Graphics.TOP | Graphics.LEFT, 4, 0, 2, 2, this, bodyFont, 2, AppContext.getText((short) 476));
                addItem(tcpOption);
                httpOption = new MessageItem(0, Graphics.TOP | Graphics.LEFT, 2, 0, 2, 2, this, bodyFont, 2, AppContext.getText((short) 455));
                addItem(httpOption);
                // Shows the stored mode. A stored 0 or 4 both show as automatic.
                switch (AppContext.getSettings().transportMode) {
                    default: {
                        automaticOption.setChecked(true);
                        break;
                    }
                    case 1: {
                        tcpOption.setChecked(true);
                        break;
                    }
                    case 2: {
                        httpOption.setChecked(true);
                    }
                }
                break;
            }
            case 6: {
                setTitle(StringUtil.wrapText(titleFont, screenWidth, AppContext.getText((short) 578)));
                // Both values are read from ImageUtil, the same source performLeftAction compares
                // against before saving.
                int primary = ImageUtil.getPrimaryNetwork();
                int secondary = ImageUtil.getSecondaryNetwork();
                addItem(new TextBox(1, Graphics.TOP | Graphics.LEFT, 4, 0, 2, 2, this, AppContext.getText((short) 453), bodyFont));
                // Each option is drawn in the ImageUtil font of its own number with an upper-cased
                // label. The secondary group repeats the same three labels.
                oneOption = new MessageItem(0, Graphics.TOP | Graphics.LEFT, 1, 0, 2, 2, this, ImageUtil.getFont(1), 2, AppContext.getText((short) 473).toUpperCase());
                addItem(oneOption);
                oneOption.setChecked(primary == 1);
                twoOption = new MessageItem(0, Graphics.TOP | Graphics.LEFT, 0, 0, 2, 2, this, ImageUtil.getFont(2), 2, AppContext.getText((short) 460).toUpperCase());
                addItem(twoOption);
                twoOption.setChecked(primary == 2);
                threeOption = new MessageItem(0, Graphics.TOP | Graphics.LEFT, 0, 0, 2, 2, this, ImageUtil.getFont(3), 2, AppContext.getText((short) 434).toUpperCase());
                addItem(threeOption);
                threeOption.setChecked(primary == 3);
                addItem(new TextBox(1, Graphics.TOP | Graphics.LEFT, 4, 0, 2, 2, this, AppContext.getText((short) 452), bodyFont));
                oneAltOption = new MessageItem(0, Graphics.TOP | Graphics.LEFT, 1, 0, 2, 2, this, ImageUtil.getFont(1), 2, AppContext.getText((short) 473).toUpperCase());
                addItem(oneAltOption);
                oneAltOption.setChecked(secondary == 1);
                twoAltOption = new MessageItem(0, Graphics.TOP | Graphics.LEFT, 0, 0, 2, 2, this, ImageUtil.getFont(2), 2, AppContext.getText((short) 460).toUpperCase());
                addItem(twoAltOption);
                twoAltOption.setChecked(secondary == 2);
                threeAltOption = new MessageItem(0, Graphics.TOP | Graphics.LEFT, 0, 0, 2, 2, this, ImageUtil.getFont(3), 2, AppContext.getText((short) 434).toUpperCase());
                addItem(threeAltOption);
                threeAltOption.setChecked(secondary == 3);
                break;
            }
            case 8: {
                setTitle(StringUtil.wrapText(titleFont, screenWidth, AppContext.getText((short) 573)));
                addItem(new TextBox(1, Graphics.TOP | Graphics.LEFT, 4, 0, 2, 2, this, AppContext.getText((short) 431), bodyFont));
                enabledOption = new MessageItem(0, Graphics.TOP | Graphics.LEFT, 4, 0, 2, 2, this, bodyFont, 2, AppContext.getText((short) 432));
                addItem(enabledOption);
                disabledOption = new MessageItem(0, Graphics.TOP | Graphics.LEFT, 2, 0, 2, 2, this, bodyFont, 2, AppContext.getText((short) 433));
                addItem(disabledOption);
                // Exactly one of the two options starts checked, taken from notifyEnabled.
                if (!settings.notifyEnabled) {
                    disabledOption.setChecked(true);
                    break;
                }
                enabledOption.setChecked(true);
                break;
            }
            case 15: {
                setTitle(StringUtil.wrapText(titleFont, screenWidth, AppContext.getText((short) 700)));
                notifyCheck = new MessageItem(0, Graphics.TOP | Graphics.LEFT, 4, 0, 2, 2, this, bodyFont, 1, AppContext.getText((short) 705));
                addItem(notifyCheck);
                // The checkbox starts checked only when the stored notify state is exactly 1.
                notifyCheck.setChecked(settings.notifyState == 1);
                addItem(new TextBox(1, Graphics.TOP | Graphics.LEFT, 4, 0, 2, 2, this, AppContext.getText((short) 706), bodyFont));
                addItem(new SeparatorItem(1, Graphics.TOP | Graphics.LEFT, 0, 0, 0, 0, this, bodyFont));
                addItem(new TextBox(1, Graphics.TOP | Graphics.LEFT, 4, 0, 2, 2, this, AppContext.getText((short) 749), bodyFont));
                // The link text has the user id put in place of {0}. The item is enabled so that
                // onFire can test whether it is selected.
                infoField = new MessageItem(0, Graphics.TOP | Graphics.LEFT, 1, 0, 4, 2, this, ImageUtil.createFont(bodyFont.getFace(), Font.STYLE_UNDERLINED, bodyFont.getSize()), null, null, null, AppContext.formatText(AppContext.getText((short) 750), "{0}", AppContext.getSettings().userId));
                infoField.enabled = true;
                addItem(infoField);
                break;
            }
            case 10: {
                setTitle(StringUtil.wrapText(titleFont, screenWidth, AppContext.getText((short) 700)));
                addItem(new TextBox(1, Graphics.TOP | Graphics.LEFT, 4, 0, 2, 2, this, AppContext.getText((short) 706), bodyFont));
                addItem(new SeparatorItem(1, Graphics.TOP | Graphics.LEFT, 0, 0, 0, 0, this, bodyFont));
                addItem(new TextBox(1, Graphics.TOP | Graphics.LEFT, 4, 0, 2, 2, this, AppContext.getText((short) 745), bodyFont));
                break;
            }
            case 11: {
                setTitle(StringUtil.wrapText(titleFont, screenWidth, AppContext.getText((short) 701)));
                // The explanation has the user id put in place of {0}, and the link below leads to
                // screen 32 through onFire.
                String info = AppContext.formatText(AppContext.getText((short) 712), "{0}", AppContext.getSettings().userId);
                addItem(new TextBox(1, Graphics.TOP | Graphics.LEFT, 4, 0, 2, 2, this, info, bodyFont));
                addItem(new SeparatorItem(1, Graphics.TOP | Graphics.LEFT, 0, 0, 0, 0, this, bodyFont));
                info = AppContext.getText((short) 739);
                infoField = new MessageItem(0, Graphics.TOP | Graphics.LEFT, 1, 0, 4, 2, this, ImageUtil.createFont(bodyFont.getFace(), Font.STYLE_UNDERLINED, bodyFont.getSize()), null, null, null, info);
                infoField.enabled = true;
                addItem(infoField);
                break;
            }
            case 12: {
                // Pending state is reset every time this mode is built, including after a retry or
                // onCommand 2.
                AppContext.resetPending();
                setTitle(StringUtil.wrapText(titleFont, screenWidth, AppContext.getText((short) 703)));
                addItem(new TextBox(1, Graphics.TOP | Graphics.LEFT, 4, 0, 2, 2, this, AppContext.getText((short) 709), bodyFont));
                SeparatorItem separatorItem = new SeparatorItem(1, Graphics.TOP | Graphics.LEFT, 0, 0, 0, 0, this, bodyFont);
                // The same separator instance is added both before and after the input field.
                addItem(separatorItem);
                String inputLabel = AppContext.getText((short) 711);
                inputField = new TextInput(0, Graphics.TOP | Graphics.LEFT, 10, 0, 2, 2, this, bodyFont, 2, 4, inputLabel);
                addItem(inputField);
                addItem(separatorItem);
                String message = AppContext.getText((short) 714);
                addItem(new TextBox(1, Graphics.TOP | Graphics.LEFT, 4, 0, 2, 2, this, message, bodyFont));
                break;
            }
            case 16: {
                // Building this mode clears the pending flag, saves the session and clears
                // temporary data, so each rebuild in mode 16 repeats these steps.
                AppContext.getSettings().notifyPending = false;
                AppContext.saveSession();
                AppContext.clearTemp();
                setTitle(StringUtil.wrapText(titleFont, screenWidth, AppContext.getText((short) 702)));
                // Both texts have the static maxRetries put in place of {0}, for example 30 unless
                // a 403 error supplied another count.
                if (AppContext.getSettings().accountType == 1) {
                    String message = AppContext.getText((short) 763);
                    message = AppContext.formatText(message, "{0}", "" + maxRetries);
                    addItem(new TextBox(1, Graphics.TOP | Graphics.LEFT, 4, 0, 2, 2, this, message, bodyFont));
                } else {
                    String message = AppContext.getText((short) 723);
                    message = AppContext.formatText(message, "{0}", "" + maxRetries);
                    addItem(new TextBox(1, Graphics.TOP | Graphics.LEFT, 4, 0, 2, 2, this, message, bodyFont));
                }
                SeparatorItem separator = new SeparatorItem(1, Graphics.TOP | Graphics.LEFT, 0, 0, 0, 0, this, bodyFont);
                addItem(separator);
                String message = AppContext.getText((short) 724);
                message = AppContext.formatText(message, "{0}", AppContext.getSettings().userId);
                addItem(new TextBox(1, Graphics.TOP | Graphics.LEFT, 4, 0, 2, 2, this, message, bodyFont));
                break;
            }
            case 13: {
                setTitle(StringUtil.wrapText(titleFont, screenWidth, AppContext.getText((short) 702)));
                String message = AppContext.getText((short) 716);
                // The pending count is inserted into the message, which is drawn in red.
                message = AppContext.formatText(message, "{0}", String.valueOf(AppContext.getPendingCount()));
                TextBox infoBox = new TextBox(1, Graphics.TOP | Graphics.LEFT, 4, 0, 2, 2, this, message, bodyFont);
                infoBox.textColor = 0xFF0000;
                addItem(infoBox);
                SeparatorItem separator = new SeparatorItem(1, Graphics.TOP | Graphics.LEFT, 0, 0, 0, 0, this, bodyFont);
                addItem(separator);
                message = AppContext.getText((short) 717);
                message = AppContext.formatText(message, "{0}", AppContext.getSettings().userId);
                addItem(new TextBox(1, Graphics.TOP | Graphics.LEFT, 4, 0, 2, 2, this, message, bodyFont));
                String inputLabel = AppContext.getText((short) 711);
                inputField = new TextInput(0, Graphics.TOP | Graphics.LEFT, 10, 0, 2, 2, this, bodyFont, 2, 4, inputLabel);
                addItem(inputField);
                addItem(separator);
                break;
            }
            case 14: {
                setTitle(StringUtil.wrapText(titleFont, screenWidth, AppContext.getText((short) 702)));
                String message = AppContext.getText((short) 713);
                message = AppContext.formatText(message, "{0}", AppContext.getSettings().userId);
                addItem(new TextBox(1, Graphics.TOP | Graphics.LEFT, 4, 0, 2, 2, this, message, bodyFont));
                SeparatorItem separator = new SeparatorItem(1, Graphics.TOP | Graphics.LEFT, 0, 0, 0, 0, this, bodyFont);
                addItem(separator);
                message = AppContext.getText((short) 710);
                addItem(new TextBox(1, Graphics.TOP | Graphics.LEFT, 4, 0, 2, 2, this, message, bodyFont));
                addItem(separator);
                String inputLabel = AppContext.getText((short) 711);
                inputField = new TextInput(0, Graphics.TOP | Graphics.LEFT, 10, 0, 2, 2, this, bodyFont, 2, 4, inputLabel);
                addItem(inputField);
                addItem(separator);
                break;
            }
            case 17: {
                setTitle(StringUtil.wrapText(titleFont, screenWidth, AppContext.getText((short) 0)));
                String message = AppContext.getText((short) 764);
                addItem(new TextBox(1, Graphics.TOP | Graphics.LEFT, 4, 0, 2, 2, this, message, bodyFont));
                SeparatorItem separator = new SeparatorItem(1, Graphics.TOP | Graphics.LEFT, 0, 0, 0, 0, this, bodyFont);
                addItem(separator);
                message = AppContext.getText((short) 765);
                addItem(new TextBox(1, Graphics.TOP | Graphics.LEFT, 4, 0, 2, 2, this, message, bodyFont));
            }
        }
        // Soft keys are set after the items. Modes 13 and 14 install command lists whose ids match
        // the cases of onCommand, and only mode 14 offers command 4.
        switch (mode) {
            case 1:
            case 2: {
                setLeftSoftKey(AppContext.getText((short) 42));
                setRightSoftKey(AppContext.getText((short) 8));
                break;
            }
            case 16: {
                setLeftSoftKey(AppContext.getText((short) 752));
                setRightSoftKey(AppContext.getText((short) 42));
                break;
            }
            case 17: {
                setLeftSoftKey(AppContext.getText((short) 744));
                // A credit count below 25 changes only the right key's label. performRightAction
                // does not look at credits.
                if (AppContext.getSettings().credits < 25) {
                    setRightSoftKey(AppContext.getText((short) 771));
                    break;
                }
                setRightSoftKey(AppContext.getText((short) 8));
                break;
            }
            case 10: {
                setLeftSoftKey(AppContext.getText((short) 744));
                setRightSoftKey(AppContext.getText((short) 8));
                break;
            }
            case 12: {
                setLeftSoftKey(AppContext.getText((short) 42));
                setRightSoftKey(AppContext.getText((short) 694));
                break;
            }
            case 3: {
                setRightSoftKey(AppContext.getText((short) 6));
                setLeftSoftKey(AppContext.getText((short) 46));
                break;
            }
            case 11: 
            case 15: {
                setLeftSoftKey(AppContext.getText((short) 42));
                setRightSoftKey(AppContext.getText((short) 8));
                break;
            }
            case 4: {
                setRightSoftKey(AppContext.getText((short) 6));
                setLeftSoftKey(null);
                break;
            }
            case 5: 
            case 8: {
                setRightSoftKey(AppContext.getText((short) 6));
                setLeftSoftKey(AppContext.getText((short) 42));
                break;
            }
            case 6: {
                setRightSoftKey(AppContext.getText((short) 8));
                setLeftSoftKey(AppContext.getText((short) 42));
                break;
            }
            case 13: {
                this.setCommands(new BackgroundTask[]{new BackgroundTask(5, AppContext.getText((short) 694), null, true, false), new BackgroundTask(2, AppContext.getText((short) 741), null, true, false), new BackgroundTask(3, AppContext.getText((short) 742), null, true, false)});
                setRightSoftKey(AppContext.getText((short) 42));
                break;
            }
            case 14: {
                this.setCommands(new BackgroundTask[]{new BackgroundTask(5, AppContext.getText((short) 694), null, true, false), new BackgroundTask(4, AppContext.getText((short) 740), null, true, false), new BackgroundTask(2, AppContext.getText((short) 741), null, true, false), new BackgroundTask(3, AppContext.getText((short) 742), null, true, false)});
                setRightSoftKey(AppContext.getText((short) 42));
            }
        }
    }

    public final void onRightAction(int state) {
        // Every dialog answer closes the dialog first, but only modes 12, 13 and 14 act further.
        controller.dismissDialog();
        switch (mode) {
            case 14:
                Alerts.getInstance().dismiss();
                // falls through
            case 12:
            case 13: {
                switch (state) {
                    default: {
                        break;
                    }
                    case 85: {
                        controller.goTo((short) 7);
                        break;
                    }
                    // Branches on the command stored by onCommand. Command 4 reopens the clear
                    // cache prompt, command 2 shows the retry-count choices, and any other value,
                    // including -1, opens screen 85.
                    case 7: {
                        String[] choices;
                        switch (lastCommand) {
                            default: {
                                controller.showScreen(85, this);
                                break;
                            }
                            case 4: {
                                showClearCachePrompt();
                                break;
                            }
                            case 2: {
                                choices = new String[]{AppContext.formatText(AppContext.getText((short) 723), "{0}", "" + maxRetries), AppContext.formatText(AppContext.getText((short) 724), "{0}", AppContext.getSettings().userId)};
                                String[] accountTypeOneChoices = new String[]{AppContext.formatText(AppContext.getText((short) 763), "{0}", "" + maxRetries), AppContext.formatText(AppContext.getText((short) 724), "{0}", AppContext.getSettings().userId)};
                                // Account type 1 sees the 763 wording of the retry count. Other
                                // types see the 723 wording, and both include the user id line.
                                String[] shownChoices = AppContext.getSettings().accountType == 1 ? accountTypeOneChoices : choices;
                                AppContext.getSettings().notifyPending = false;
                                AppContext.saveSession();
                                controller.showChoices(83, AppContext.getText((short) 704), shownChoices, this);
                            }
                        }
                        // The reset makes a later state 7 without a new command fall to the
                        // default branch.
                        lastCommand = -1;
                        break;
                    }
                    case 86: {
                        // State 86 is the answer to showClearCachePrompt. Its right key opens
                        // prompt 7 with text 606.
                        controller.showPrompt(7, null, null, AppContext.getText((short) 606), this);
                    }
                }
            }
        }
    }

    public final void onLeftAction(int state) {
        // In mode 3 the counters are zeroed and the time set to now. The settings are saved, the
        // status updated and the page rebuilt before the dialog is dismissed.
        if (mode == 3) {
            stats.lastUpdate = System.currentTimeMillis();
            stats.downloadBytes = 0;
            stats.uploadBytes = 0;
            AppContext.saveSettings(settings);
            AppContext.updateStatus();
            rebuildView();
        }
        controller.dismissDialog();
        // Only modes 3, 12, 13 and 14 react here. Every other mode returns after dismissing the
        // dialog.
        switch (mode) {
            default: {
                return;
            }
            case 3: {
                stats.lastUpdate = System.currentTimeMillis();
                stats.downloadBytes = 0;
                stats.uploadBytes = 0;
                AppContext.saveSettings(settings);
                rebuildView();
                return;
            }
            case 12: 
            case 13: 
            case 14: {
                // Only state 90 falls out of this switch. It keeps notifyPending set across the
                // restart.
                switch (state) {
                    default: {
                        return;
                    }
                    // State 83 leads to screen 7, state 85 opens prompt 90, whose answer returns
                    // here as state 90, and state 86 goes back.
                    case 83: {
                        controller.goTo((short) 7);
                        return;
                    }
                    case 85: {
                        controller.showPrompt(90, null, null, AppContext.getText((short) 748), this);
                        return;
                    }
                    case 86: {
                        controller.goBack();
                        return;
                    }
                    case 90: 
                }
                if (!AppContext.getSettings().notifyPending) {
                    AppContext.getSettings().notifyPending = true;
                    AppContext.saveSession();
                }
                // Prompt 16 is shown and the application class is then asked to restart.
                controller.showPrompt(16, null, null, AppContext.getText((short) 301), this);
                Nimbuzz.restart();
            }
        }
    }

    public final void onFire() {
        switch (mode) {
            case 5: {
                // Only the two other transport options are cleared. The focused option's own
                // checked state is left to the item.
                if (this.getFocusedItem() == tcpOption) {
                    httpOption.setChecked(false);
                    automaticOption.setChecked(false);
                    return;
                }
                if (this.getFocusedItem() == httpOption) {
                    tcpOption.setChecked(false);
                    automaticOption.setChecked(false);
                    return;
                }
                if (this.getFocusedItem() != automaticOption) return;
                tcpOption.setChecked(false);
                httpOption.setChecked(false);
                return;
            }
            case 4: {
                // Acts only when the link exists and is selected. It stores the URL on the
                // controller and opens dialog 54 with the controller as listener.
                if (linkField == null || !linkField.isSelected()) return;
                controller.pendingUrl = "http://www.messenger.example";
                controller.showDialog(54, null, AppContext.getText((short) 289), controller);
                return;
            }
            case 6: {
                // The two groups are exclusive independently of each other. The focused option is
                // set checked explicitly, so a fire can never leave its group empty.
                if (this.getFocusedItem() == oneOption) {
                    threeOption.setChecked(false);
                    twoOption.setChecked(false);
                    oneOption.setChecked(true);
                    return;
                }
                if (this.getFocusedItem() == twoOption) {
                    threeOption.setChecked(false);
                    oneOption.setChecked(false);
                    twoOption.setChecked(true);
                    return;
                }
                if (this.getFocusedItem() == threeOption) {
                    oneOption.setChecked(false);
                    twoOption.setChecked(false);
                    threeOption.setChecked(true);
                    return;
                }
                if (this.getFocusedItem() == oneAltOption) {
                    threeAltOption.setChecked(false);
                    twoAltOption.setChecked(false);
                    oneAltOption.setChecked(true);
                    return;
                }
                if (this.getFocusedItem() == twoAltOption) {
                    threeAltOption.setChecked(false);
                    oneAltOption.setChecked(false);
                    twoAltOption.setChecked(true);
                    return;
                }
                if (this.getFocusedItem() != threeAltOption) return;
                oneAltOption.setChecked(false);
                twoAltOption.setChecked(false);
                threeAltOption.setChecked(true);
                return;
            }
            case 8: {
                // If neither option is left checked, performLeftAction stores notifyEnabled false.
                if (this.getFocusedItem() == enabledOption) {
                    disabledOption.setChecked(false);
                    return;
                }
                if (this.getFocusedItem() != disabledOption) return;
                enabledOption.setChecked(false);
                return;
            }
            case 15: {
                // Fires elsewhere on the form are ignored. Only a selected link opens screen 34.
                if (!infoField.isSelected()) return;
                controller.openScreen((short) 34, null);
                return;
            }
            case 11: {
                // Any fire in mode 11 goes to screen 32, whatever item has focus.
                controller.goTo((short) 32);
                return;
            }
        }
    }

    public final boolean handleKeyPress(int keyCode, int gameAction) {
        switch (mode) {
            case 1: 
            case 2: {
                int sliderValue;
                // Reacts only to left or right game actions that do not come from keys 4 or 6. It
                // always returns false in the end.
                if (gameAction == Canvas.LEFT && keyCode != Canvas.KEY_NUM4 || gameAction == Canvas.RIGHT && keyCode != Canvas.KEY_NUM6) {
                    if (this.getFocusedItem() == pageSlider) {
                        switch (mode) {
                            default: {
                                // With the page slider focused, the canvas is reloaded and the
                                // ImageUtil cache is cleared, unloaded and disposed in that order.
                                AppContext.getCanvas().reload();
                                AppContext.getCanvas();
                                ImageUtil.clearCache();
                                AppContext.getCanvas();
                                ImageUtil.unload();
                                AppContext.getCanvas();
                                ImageUtil.dispose();
                                break;
                            }
                        }
                    } else if (this.getFocusedItem() == sizeSlider && (sliderValue = sizeSlider.value) > 0) {
                        // A positive size step is applied at once as a buffer size, for example
                        // step 5 gives 1000. Step 0 sets nothing.
                        controller.setBufferSize(sliderValue * 200);
                    }
                }
                return false;
            }
        }
        return false;
    }

    public final boolean canScroll() {
        // Only mode 4 disables scrolling here.
        if (mode != 4) return true;
        return false;
    }

    private void showClearCachePrompt() {
        // Account type 1 gets only the first of the three choices. The prompt uses state 86, which
        // onRightAction and onLeftAction handle.
        String[] choices = new String[]{AppContext.getText((short) 725), AppContext.getText((short) 747), AppContext.getText((short) 726)};
        String[] firstChoiceOnly = new String[]{AppContext.getText((short) 725)};
        if (AppContext.getSettings().accountType == 1) {
            choices = firstChoiceOnly;
        }
        controller.showChoices(86, AppContext.getText((short) 704), choices, this);
    }

    /**
     * Stores the mode, the variant and a settings reference. Modes 1, 2, 3 and 17 are marked not
     * scrollable, and every other mode is scrollable.
     */
    public SettingsScreen(int initialMode, int variant) {
        mode = initialMode;
        this.variant = variant;
        settings = AppContext.getSettings();
        switch (initialMode) {
            case 1:
            case 2:
            case 3: 
            case 17: {
                scrollable = false;
                return;
            }
        }
        scrollable = true;
    }
}
