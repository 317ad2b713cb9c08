/*
 * Shows short toasts, silently skipping the call when no Context is supplied.
 */
package net.garderio.util;

import android.content.Context;
import android.widget.Toast;

public class MsgUtil {

    public static void info(Context ctx,String msg){
        if(ctx != null){
            initToast(ctx,msg);
        }
    }

    private static void initToast(Context ctx,String msg){
        Toast.makeText(ctx, msg,Toast.LENGTH_SHORT).show();

    }
}
