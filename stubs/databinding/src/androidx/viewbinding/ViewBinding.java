// Stand-in for the data-binding runtime (view binding): what every generated view binding implements.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
