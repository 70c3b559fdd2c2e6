/*
 * Contract for handlers that the dispatcher selects by action name and then invokes.
 */
package kd.bos.abi.plugin.actionhandler;

import kd.bos.form.IFormView;
import kd.bos.form.events.CustomEventArgs;

public interface IABIActionHandler
{
  String getActionName();

  void handle(CustomEventArgs e, IFormView view);
}
