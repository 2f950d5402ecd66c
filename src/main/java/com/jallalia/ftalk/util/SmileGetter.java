/*
 * Resolves an Html img source as the name of a drawable resource in the com.jallalia.ftalk
 * package, and bounds the drawable to its intrinsic size so it renders at full size.
 */
package com.jallalia.ftalk.util;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Html;

public class SmileGetter implements Html.ImageGetter{    
    
    private String catalogres = "drawable";
    private Resources resources;


    public SmileGetter( Resources res){
        resources = res;
    }

    public Drawable getDrawable(String source) {
        Drawable d = resources.getDrawable(resources.getIdentifier( source, catalogres, "com.jallalia.ftalk")); 
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        return d;
    }
}
