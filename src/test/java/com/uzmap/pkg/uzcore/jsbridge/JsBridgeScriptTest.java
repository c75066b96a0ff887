/*
 * Evaluates the whole bridge script in Rhino after a fake page and checks, through each test's
 * final expression, the ready order, argument encoding, reply decoding, callbacks and tapmode.
 */
package com.uzmap.pkg.uzcore.jsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.mozilla.javascript.Context;

// Runs the script in Rhino, with a fake window, document, tapmode elements and native object.
public class JsBridgeScriptTest {
    /**
     * getAttribute always returns the element's tapmode value, and classList.add throws on an
     * empty class, so attaching $th to the empty-tapmode element would fail the test.
     */
    private static final String PAGE = "var window=this,log=[],reply;"
            + "function el(m){var e={h:{},c:'',getAttribute:function(){return m},addEventListener:function(t,f){e.h[t]=f},"
            + "classList:{add:function(c){if(!c)throw 'empty class';e.c=c},remove:function(c){if(c==e.c)e.c=''}}};return e}"
            + "function fire(e,t){e.h[t].call(e,{type:t})}"
            + "var els=[el('on'),el('')],document={querySelectorAll:function(s){log.push(s);return els}};"
            + "window.apiready=function(){log.push('ready')};"
            + "var nat={ovrri:function(){log.push('ovrri')},foo:function(j){log.push(j);return reply},bar:function(){}};";
    private static final String NATIVE = "window." + JsBridgeScript.getBridgeVarName() + "=nat;";

    /**
     * The check's last expression is the script's value, converted to the returned string.
     */
    private static String run(String setup, String check) {
        Context cx = Context.enter();
        try {
            String js = PAGE + setup + JsBridgeScript.getInstance().getScript() + check;
            return Context.toString(cx.evaluateString(cx.initStandardObjects(), js, "page", 1, null));
        } finally {
            // Exit pairs with enter even when evaluation throws.
            Context.exit();
        }
    }

    @Test
    public void readySequenceRunsApireadyThenNativeOvrriThenTapmode() {
        assertTrue(JsBridgeScript.getBridgeVarName().matches("X[a-zA-Z]{3}"));
        assertEquals("ready,ovrri,[tapmode]", run(NATIVE, "log.join()"));
        assertEquals("ready,[tapmode]", run("", "log.join()"));
    }

    @Test
    public void apiCallSendsEncodedArgumentsAndDecodesReply() {
        // log.slice(3) skips ready, ovrri and [tapmode]; function arguments become cbId numbers 1
        // and 2 in call order.
        assertEquals("{\"arg\":1}|{\"arg\":\"a\",\"cbId\":1}|{\"cbId\":2}",
                run(NATIVE, "api.foo(1);api.foo('a',function(){});api.foo(function(){});log.slice(3).join('|')"));
        // Reply prefixes s, n, t, f, N and J decode to string, number, booleans, null and JSON;
        // empty, undefined and unknown replies give null.
        assertEquals("\"abc\",42,true,false,null,{\"a\":[1]},null,null,null",
                run(NATIVE, "['sabc','n42','t','f','N','J{\"a\":[1]}','',undefined,'x'].map(function(m){reply=m;return JSON.stringify(api.foo())}).join()"));
    }

    @Test
    public void callbackIsKeptUntilDeletedOrCollected() {
        String cb = "var cb=window." + JsBridgeScript.getCallbackName() + ";";
        // A true fourth argument deletes callback 1 after 'cd', so 'ef' is dropped; gc(2) drops
        // callback 2, and id 9 was never registered.
        assertEquals("ab,cd", run(NATIVE, cb + "api.bar(function(r,e){log.push(r+e)});cb.on(1,'a','b',false);cb.on(1,'c','d',true);cb.on(1,'e','f');"
                + "api.bar(function(r){log.push(r)});cb.gc(2);cb.on(2,'g');cb.on(9,'h');log.slice(3).join()"));
    }

    @Test
    public void tapmodeClassIsOnOnlyWhileTouched() {
        // The empty-tapmode element gets no handler, so its class stays empty.
        assertEquals("on|||", run("", "var a=els[0],b=els[1],s=[];fire(a,'touchstart');s.push(a.c);fire(a,'touchend');s.push(a.c);"
                + "fire(a,'touchstart');fire(a,'touchcancel');s.push(a.c);b.h.touchstart&&fire(b,'touchstart');s.push(b.c);s.join('|')"));
    }
}
