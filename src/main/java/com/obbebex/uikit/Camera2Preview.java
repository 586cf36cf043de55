package com.obbebex.uikit;

/**
 * The picker's choice from API 21 on; it shows the same android.hardware.Camera preview.
 */
public class Camera2Preview extends Camera1Preview {
}
