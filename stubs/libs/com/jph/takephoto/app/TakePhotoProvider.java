// Stand-in for TakePhoto (not served): its own FileProvider (authority <package>.takephoto.fileprovider, paths @xml/takephoto_file_paths) that lends the camera the output file.
package com.jph.takephoto.app;

import android.support.v4.content.FileProvider;

public class TakePhotoProvider extends FileProvider {
}
