/*
 * Holds string fragments for generating a JavaScript resource file. An immediately invoked
 * function wraps the whole file and declares a manager variable. Each package's resource entries
 * are then registered through that variable.
 */
package kd.bos.abi.i18n.model;

public class JSI18NFileTemplate {

	/**
	 * js文件总体头部定义，全局变量及初始化
	 */
	public static final String FILE_HEADER_DEFINITION = "(function()";
	
	/**
	 * js文件需要用{}括起来，因为里面包含一个立即执行函数
	 */
	public static final String FILE_WHOLE_CONTENT_START = "{";
	/**
	 * Closes both the wrapper brace and the function opened by FILE_HEADER_DEFINITION, then
	 * invokes it, so the three pieces concatenate to (function(){...})();.
	 */
	public static final String FILE_WHOLE_CONTENT_END = "})();";
	
	/**
	 * 普通文件头，多语言资源管理文件类的坐标
	 */
	public static final String FILE_FIRST_CONTENT = "var oManager = com.kingdee.abi.framework.common.MultilanguageManager;";
	/**
	 * js部分定义，走允许部分定制 ，一个根包两部分
	 * 一部分是包根定义，另一部分是该包下资源项内容
	 */
	public static final String FILE_PART_HEADER_DEFINITION = "var oPackage";
	/**
	 * With FILE_PART_CONTENT_START and FILE_PART_CONTENT_END this forms
	 * registPackageResources(oPackage,{...}); and relies on oManager being declared earlier by
	 * FILE_FIRST_CONTENT.
	 */
	public static final String FILE_PART_HEADER = "oManager.registPackageResources(oPackage,";
	public static final String FILE_PART_CONTENT_START = "{";
	public static final String FILE_PART_CONTENT_END = "});";
	
	public static final String PACKAGE_DEFINITION = "oPackage";
	public static final String VAR = "var";
	public static final String EQUALS = "=";
	public static final String COLON = ":";
	public static final String COMMA = ",";
	public static final String SEMICOLON = ";";
	public static final String DOT = ".";
	public static final String ADD = "+";
	
	//js文件中每个部件的版本标记前缀
	public static final String I18N_VERSION_TAG = "//i18nVersionTag: ";
}
