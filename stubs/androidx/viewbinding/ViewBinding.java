// Stand-in for androidx.viewbinding's ViewBinding: not the real library. The one interface PowerMenu's bindings implement.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
