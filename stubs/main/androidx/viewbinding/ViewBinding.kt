// Stand-in for androidx.viewbinding (no registry here serves it): the one member that the bindings give.
package androidx.viewbinding

import android.view.View

interface ViewBinding {
    val root: View
}
