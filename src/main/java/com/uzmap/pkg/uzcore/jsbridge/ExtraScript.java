/*
 * Returns JavaScript for tapmode feedback: $tm finds elements carrying a tapmode attribute and
 * attaches $th, which keeps the named class on while the element is touched. ApiScript's script
 * reads $tm, so this one must run first.
 */
package com.uzmap.pkg.uzcore.jsbridge;

public class ExtraScript {
    public static String getScript() {
        StringBuilder sb = new StringBuilder();

        // Touch handler of a tapmode element: the class that its tapmode attribute names is on
        // from touchstart until touchend or touchcancel.
        sb.append("var $th=function(e){this.classList[e.type=='touchstart'?'add':'remove'](this.getAttribute('tapmode'));};");
        // Used by api.parseTapmode. An element whose tapmode is empty is left alone.
        sb.append("var $tm=function(){var l=document.querySelectorAll('[tapmode]');for(var i=0;i<l.length;i++){if(l[i].getAttribute('tapmode')){");
        sb.append("l[i].addEventListener('touchstart',$th);l[i].addEventListener('touchend',$th);l[i].addEventListener('touchcancel',$th);}}};");
        return sb.toString();
    }
}
