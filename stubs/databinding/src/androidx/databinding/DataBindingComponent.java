// Stand-in for the data-binding runtime: the component handed to bindings (the app defines none).
package androidx.databinding;

public interface DataBindingComponent {
}
