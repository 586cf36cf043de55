/*
 * Marker protocol; results arrive by selector on
 * imagePickerController_didFinishPickingMediaWithInfo(_:_:).
 */
package com.obbebex.uikit;

import com.obbebex.foundation.NSObjectProtocol;

public interface UIImagePickerControllerDelegate extends NSObjectProtocol{

}
