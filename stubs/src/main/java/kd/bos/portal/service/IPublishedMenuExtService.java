// Stand-in for the host platform: a service adding published menus to apps.
package kd.bos.portal.service;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.entity.AppMenuInfo;

public interface IPublishedMenuExtService {

	Map<String, List<AppMenuInfo>> getPublishedMenus(Set<String> appNums);
}
