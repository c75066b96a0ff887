/*
 * Returns JavaScript that builds window.api by wrapping each function of the native object g; it
 * expects g, $e, $b, $md and $tm to be in scope already.
 */
package com.uzmap.pkg.uzcore.jsbridge;

public class ApiScript {
    public static String getScript() {
        StringBuilder sb = new StringBuilder();

        // A page method that sends its arguments, encoded by $e, to the native method of the same
        // name and returns the reply decoded by $b.
        sb.append("var $m=function(k){return function(){return $b(g[k]($e(arguments)));};};");
        // The page's api object is $md: a method for each method of g (none when g is missing),
        // and the tapmode helper.
        sb.append("for(var k in g){if(typeof g[k]=='function'){$md[k]=$m(k);}}");
        sb.append("$md.parseTapmode=$tm;window.api=$md;");
        return sb.toString();
    }
}
