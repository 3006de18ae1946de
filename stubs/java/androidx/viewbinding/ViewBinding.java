// Stand-in for androidx.viewbinding (served only by Google's Maven, not here): the interface
// that view bindings implement.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {

    View getRoot();
}
