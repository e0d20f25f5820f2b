/*
 * Runs once when a StateScreen's timeout expires, and cancels the owner's timer whatever the
 * state. For states 1, 18, 79 and 80 it hides the dialog's item, replaces the dialog's items with
 * one fixed text, resets AppContext and clears the host's active item. It also moves state 79 to
 * state 3, with a new message and new soft keys.
 */
package unnamed;

import java.util.TimerTask;

final class StateTimeoutTask extends TimerTask
{
  private final StateScreen owner;

  StateTimeoutTask(StateScreen owner)
  {
    this.owner = owner;
  }

  public final void run()
  {
    try
    {
      this.owner.timer.cancel();
      if ((StateScreen.getState(this.owner) == 1) || (StateScreen.getState(this.owner) == 18) || (79 == StateScreen.getState(this.owner)) || (StateScreen.getState(this.owner) == 80))
      {
        if (StateScreen.getDialog(this.owner) != null)
        {
          if (StateScreen.getDialog(this.owner).getItem() != null) {
            StateScreen.getDialog(this.owner).getItem().hide();
          }
          StateScreen.getDialog(this.owner).setItems(new String[] { AppContext.getText((short) 303) });
        }
        if (StateScreen.getState(this.owner) == 79)
        {
          StateScreen.setStateCode(this.owner, 3);
          this.owner.setMessage(AppContext.getText((short) 541));
          this.owner.setSoftKeys();
        }
        StateScreen.getHostRef(this.owner);AppContext.reset();
		StateScreen.getHost(this.owner).activeItem = null;
      }
      return;
    }
    catch (OutOfMemoryError e)
    {
      // An out-of-memory error is reported to AppContext; any other Throwable ends the run without
      // action.
      AppContext.handleOutOfMemory("InfoScreen");
      return;
    }
    catch (Throwable e)
    {
      return;
    }
  }
}
