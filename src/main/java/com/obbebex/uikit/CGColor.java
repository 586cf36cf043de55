/*
 * Holds color components as doubles, all zero until they are assigned.
 */
package com.obbebex.uikit;

import com.obbebex.foundation.NSObject;

public class CGColor extends NSObject {


    double red ;
    double green ;
    double blue ;
    double alpha ;



}
