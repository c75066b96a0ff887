/*
 * Builds and caches the JavaScript injected into a page as one wrapper function that receives a
 * window property under a randomly suffixed name. getScript joins the bridge helpers, the
 * ExtraScript and ApiScript output, and a ready step. The bridge and ready parts are cached
 * statically, and the joined result is cached per instance.
 */
package com.uzmap.pkg.uzcore.jsbridge;

import com.uzmap.pkg.base.util.NameGenerator;

public class JsBridgeScript {
    private static JsBridgeScript instance;
    protected static String bridgeScript;
    // Name of the window property handed to the wrapper function as "g"
    private static final String bridgeVarName = 'X' + NameGenerator.generate(3);
    protected static String readyScript;

    /**
     * Once set, getScript returns this string, so later changes in ExtraScript or ApiScript output
     * are not picked up.
     */
    private String fullScript = null;

    public static JsBridgeScript getInstance() {
        if (instance == null) {
            instance = new JsBridgeScript();
        }

        return instance;
    }

    // Built once; the flag only takes effect on the first call.
    private static String getBridgeScript(boolean returnObject) {
        if (bridgeScript == null) {
            bridgeScript = buildBridgeScript(returnObject);
        }

        return bridgeScript;
    }

    public static String getBridgeVarName() {
        return bridgeVarName;
    }

    private static String buildBridgeScript(boolean returnObject) {
        StringBuilder sb = new StringBuilder();

        // $e packs call arguments: a lone function is registered as a callback, and two arguments
        // give arg plus callback. For example ("x", fn) with id at 1 gives {arg:"x",cbId:1}.
        sb.append("var $e=function(p){var op={};if(p.length===1){if(typeof p[0]==='function'){op.cbId=_api$cb_.id++;_api$cb_.fn[op.cbId]=p[0];}else{op.arg=p[0];}}else if(p.length===2){op.arg=p[0];op.cbId=_api$cb_.id++;_api$cb_.fn[op.cbId]=p[1];}");
        // getScript passes false, so the object is returned as a JSON string.
        if (returnObject) {
            sb.append("return op;");
        } else {
            sb.append("return JSON.stringify(op);");
        }
        sb.append("};");
        sb.append("var $b=function(m){");
        // $b decodes a value tagged by its first character, so "n42" gives 42 and "sabc" gives
        // "abc". An empty or unknown tag gives null.
        sb.append("var c=m?m.charAt(0):null;");
        sb.append("if(c=='s'){return m.slice(1);");
        sb.append("}else if(c=='t'){return true;");
        sb.append("}else if(c=='f'){return false;");
        sb.append("}else if(c=='N'){return null;");
        sb.append("}else if(c=='n'){return +m.slice(1);");
        sb.append("}else if(c=='J'){return JSON.parse(m.slice(1));");
        sb.append("}");
        sb.append("return null;");
        sb.append("};");
        // on calls the stored callback with ret and err, and removes it only when del is set. gc
        // removes it without calling it.
        sb.append("window.").append(getCallbackName()).append("={fn:{}, id:1, on:function(cbId,ret,err,del){this.fn[cbId] && this.fn[cbId](ret,err);if(del)delete this.fn[cbId];},gc:function(cbId){delete this.fn[cbId];}};");
        sb.append("var $md={};");

        return sb.toString();
    }

    public static String getCallbackName() {
        return "_api$cb_";
    }

    private static String getReadyScript() {
        if (readyScript == null) {
            readyScript = buildReadyScript();
        }

        return readyScript;
    }

    private static String buildReadyScript() {
        return "if(window.apiready){window.apiready();};g&&g.ovrri();api.parseTapmode();";
    }

    public String getScript() {
        if (this.fullScript != null) {
            return this.fullScript;
        }

        // The helpers come first so the later scripts can use them, and the ready step runs last.
        this.fullScript = "(function(g) {" + getBridgeScript(false) + ExtraScript.getScript() + ApiScript.getScript() + getReadyScript() + "})(window." + bridgeVarName + ");";
        return this.fullScript;
    }
}
