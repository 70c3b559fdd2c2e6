/*
 * List plugin that acts only when the mobile linkage flag on the show parameter is Boolean.TRUE.
 * It then replaces an array format value with the string of its first element, so ["A","B"]
 * becomes "A". An empty array or a null first element becomes null, and values that are not arrays
 * are left alone.
 */
package kd.bos.abi.plugin;

import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.list.plugin.AbstractListPlugin;

/**
 * 移动端联动仅格式化列表显示值。
 */
public class MobileLinkageListFormatPlugin extends AbstractListPlugin {

    @Override
    public void packageData(PackageDataEvent event) {
        if (!Boolean.TRUE.equals(getView().getFormShowParameter()
                .getCustomParam(ABIUtil.MOBILE_LINKAGE_LIST_FORMAT_VALUE_ONLY))) {
            return;
        }
        Object formatValue = event.getFormatValue();
        if (formatValue instanceof Object[]) {
            Object[] values = (Object[]) formatValue;
            Object displayValue = values.length == 0 ? null : values[0];
            event.setFormatValue(displayValue == null ? null : String.valueOf(displayValue));
        }
    }
}
