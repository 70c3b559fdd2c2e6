// Stand-in for the host platform: a logger printing to stderr, with {} placeholders filled.
package kd.bos.logging;

public class Log {

	private final String name;

	Log(String name) {
		this.name = name;
	}

	/**
	 * Always gives true in this stub, while the platform's logger answers from its configured log
	 * level.
	 */
	public boolean isInfoEnabled() {
		return true;
	}

	public void info(String message, Object... args) {
		print("INFO", message, args, null);
	}

	public void warn(String message) {
		print("WARN", message, new Object[0], null);
	}

	public void warn(String message, Throwable t) {
		print("WARN", message, new Object[0], t);
	}

	public void error(String message) {
		print("ERROR", message, new Object[0], null);
	}

	public void error(String message, Throwable t) {
		print("ERROR", message, new Object[0], t);
	}

	public void error(Throwable t) {
		print("ERROR", String.valueOf(t), new Object[0], null);
	}

	private void print(String level, String message, Object[] args, Throwable t) {
		StringBuilder sb = new StringBuilder();
		int from = 0;
		for (Object arg : args) {
			int at = message.indexOf("{}", from);
			if (at < 0) {
				break;
			}
			sb.append(message, from, at).append(arg);
			from = at + 2;
		}
		sb.append(message.substring(from));
		System.err.println("[" + level + "] " + name + " - " + sb + (t == null ? "" : " : " + t));
	}
}
