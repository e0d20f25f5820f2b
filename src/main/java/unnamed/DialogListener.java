/*
 * Declares two callbacks, one for a left action and one for a right action, each passed an int
 * state.
 */
package unnamed;

public interface DialogListener
{
  void onLeftAction(int state);

  void onRightAction(int state);
}
