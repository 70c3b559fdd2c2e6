// Stand-in for the host platform: the primary keys a linked list shows.
package kd.bos.list;

import java.util.ArrayList;

public class LinkQueryPkIdCollection extends ArrayList<Object> {

	private static final long serialVersionUID = 1L;

	public void addLinkQueryPkId(Object pkId) {
		add(pkId);
	}
}
