// Stand-in for TakePhoto 4.x (com.jph.takephoto.permission.InvokeListener): asked before every
// TakePhoto call whether its permissions are there.
package com.jph.takephoto.permission;

import com.jph.takephoto.model.InvokeParam;

public interface InvokeListener {
    PermissionManager.TPermissionType invoke(InvokeParam invokeParam);
}
