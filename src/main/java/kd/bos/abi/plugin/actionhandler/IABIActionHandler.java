/*
 * Contract for handlers that the dispatcher selects by action name and then invokes.
 */
package kd.bos.abi.plugin.actionhandler;

import kd.bos.form.IFormView;
import kd.bos.form.events.CustomEventArgs;

public abstract interface IABIActionHandler
{
  public abstract String getActionName();

  public abstract void handle(CustomEventArgs e, IFormView view);
}
