package unnamed;

/**
 * Receives the screen's state code, so one listener can handle several states.
 */
public abstract interface ScreenListener2
{
  public abstract void onLeftAction(int paramInt);

  public abstract void onRightAction(int paramInt);
}
