/*
 * Maps a JS API action name such as "qrcode.scan" to the fully qualified name of the Java class
 * that implements it, which the bridge plugin then loads by reflection. Exact names and prefixes
 * are tested in a fixed order, and the first match wins. Any other action that contains a dot
 * falls back to a package built from the text before the first dot. A name with no dot yields
 * null.
 */
package com.wellebex.plugin;

public class ClassUtil {
	/**
	 * 方法对应的类
	 * @param action JS API名字
	 * @return 类名
	 */
	public static String getClassFromName(String action) {
		// This stays null only when no branch matches and the action has no dot, and callers treat
		// null as an unsupported API. The action must not be null, since startsWith would throw.
		String className = null;
		if (action.startsWith("console.")) {
			className = "com.wellebex.webgmu.JSAPI.ConsoleJSAPI";
		} else if (action.equals("native.getContactInfo")) {
			className = "com.wellebex.contactgmu.JSAPI.LightJSAPI";
		} else if (action.startsWith("native.showDialog")) {
			className = "com.wellebex.dialoggmu.JSAPI.LightJSAPI";
		} else if (action.startsWith("qrcode.")) {
			className = "com.wellebex.scanninggmu.JSAPI.LightJSAPI";
		} else if (action.startsWith("quote.")) {
			className = "com.wellebex.quotationbase.JSAPI.LightJSAPI";
		} else if (action.equals("native.chooseImage")) {
			// Both image actions map to the same class, and the method name taken from the
			// action's last segment tells them apart.
			className = "com.wellebex.imageacquisition.JSAPI.LightJSAPI";
		} else if (action.equals("native.imagePreview")) {
			className = "com.wellebex.imageacquisition.JSAPI.LightJSAPI";
		} else if (action.startsWith("native.")) {
			className = "com.wellebex.frameworkgmu.JSAPI.NativeJSAPI";
		} else if (action.startsWith("media.audio.")) {
			className = "com.wellebex.mediagmu.MediaJSAPI";
		} else if (action.startsWith("msbanksct.")) {
			className = "com.wellebex.supportsct.LightJSAPI";
		} else if (action.startsWith("social.")) {
			className = "com.wellebex.sharegmu.JSAPI.LightJSAPI";
		} else if (action.startsWith("head.")) {
			className = "com.wellebex.webgmu.JSAPI.HeadJSAPI";
		} else if (action.startsWith("validate.")) {
			className = "com.wellebex.gesturepasswordgmu.JSAPI.LightJSAPI";
		} else if (action.startsWith("system.")) {
			className = "com.wellebex.JSAPI.SystemJSAPI";
		} else if (action.startsWith("trade.")) {
			className = "com.wellebex.paygmu.JSAPI.PayJSAPI";
		} else if (action.startsWith("push.")) {
			className = "com.wellebex.pushgmu.JSAPI.PushJSAPI";
		} else if (action.startsWith("user")) {
			className = "com.wellebex.JSAPI.UserJSAPI";
		} else if (action.startsWith("face.")) {
			className = "com.wellebex.view.JSAPI.LightJSAPI";
		}  else if (action.startsWith("analytics.")) {
			className = "com.wellebex.gmubase.buryingPoint.LightJSAPI";
		} else if (action.startsWith("mystock.")) {
			className = "com.wellebex.mystockgmu.JSAPI.LightJSAPI";
		} else if (action.startsWith("safekeyboard.")) {
			className = "com.wellebex.safekeyboardgmu.JSAPI.LightJSAPI";
		} else if (action.startsWith("tradekeyboard.")) {
			className = "com.wellebex.tradekeyboardgmu.JSAPI.LightJSAPI";
		} else if (action.startsWith("chat.")) {
			className = "com.wellebex.chatgmu.JSAPI.LightJSAPI";
		} else if (action.startsWith("Security.")) {
			className = "com.wellebex.securitymodulegmu.JSAPI.LightJSAPI";
		} else if (action.startsWith("location.")) {
			className = "com.wellebex.locationgmu.JSAPI.LightJSAPI";
		} else if (action.startsWith("file.")) {
			className = "com.wellebex.filegmu.JSAPI.LightJSAPI";
		} else if (action.startsWith("log.")) {
			className = "com.wellebex.JSAPI.LogJSAPI";
		} else {
			/**
			 * 解析名字
			 */
			int index = action.indexOf('.');
			if(index != -1){
				// For "foo.bar.baz" the package part is "foo", giving
				// "com.wellebex.foo.JSAPI.LightJSAPI".
				String strPackage = action.substring(0, index);
				className = "com.wellebex." + strPackage + ".JSAPI.LightJSAPI";
			}
		}
		return className;
	}
}
