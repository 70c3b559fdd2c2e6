// Stand-in for the host platform: queues actions for the client of a view.
package kd.bos.form;

public interface IClientViewProxy {

	void addAction(String action, Object param);

	void invokeControlMethod(String key, String method, Object... args);
}
