/*
 * Holds a layer's corner radius and border width, both zero by default.
 */
package com.obbebex.uikit;

import com.obbebex.foundation.NSObject;

public class CALayer extends NSObject {

    float cornerRadius = 0 ;
    float borderWidth = 0 ;

}
