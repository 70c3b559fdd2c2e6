// Stand-in for the host platform: where and how a form opens.
package kd.bos.form;

public class OpenStyle {

	private ShowType showType;
	private ShowType clientShowType;
	private StyleCss inlineStyleCss;

	public ShowType getShowType() { return showType; }
	public void setShowType(ShowType showType) { this.showType = showType; }
	public ShowType getClientShowType() { return clientShowType; }
	public void setClientShowType(ShowType clientShowType) { this.clientShowType = clientShowType; }
	public StyleCss getInlineStyleCss() { return inlineStyleCss; }
	public void setInlineStyleCss(StyleCss inlineStyleCss) { this.inlineStyleCss = inlineStyleCss; }
}
