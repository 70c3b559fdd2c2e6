// Stand-in for the host platform: the base of form plug-ins: the host sets the view and fires the events.
package kd.bos.form.plugin;

import java.util.EventObject;

import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.PreOpenFormEventArgs;

public class AbstractFormPlugin {

	private IFormView view;

	public IFormView getView() { return view; }
	public void setView(IFormView view) { this.view = view; }

	public void preOpenForm(PreOpenFormEventArgs e) {
	}

	public void loadCustomControlMetas(LoadCustomControlMetasArgs e) {
	}

	public void beforeBindData(EventObject e) {
	}

	public void afterBindData(EventObject e) {
	}

	public void customEvent(CustomEventArgs e) {
	}

	public void beforeClosed(BeforeClosedEvent e) {
	}
}
