package com.belvidex;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.IOException;

public class ExifHelper {

    /**
     * Writes the GPS position tags into the JPEG file in place.
     */
    public static void writeExifData(File file, double latitude, double longitude) throws IOException {
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        exif.setLatLong(latitude, longitude);
        // The tags are written to the file only when saveAttributes runs, and the file must be a
        // writable JPEG.
        exif.saveAttributes();
    }
}
