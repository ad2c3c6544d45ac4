// Stand-in for TakePhoto (not served): the permission hook a TakePhoto host implements; the stand-in asks for no permission.
package com.jph.takephoto.permission;

public interface InvokeListener {
}
