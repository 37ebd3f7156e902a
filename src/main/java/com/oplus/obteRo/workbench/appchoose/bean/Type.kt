/*
 * Kinds of app stored in AppInfo.type, which parcels them by constant name.
 */
package com.oplus.obteRo.workbench.appchoose.bean

import marker.ClassMarker

@ClassMarker
enum class Type {
    NORMAL,
    SYSTEM,
    MULTI_APP,
}
