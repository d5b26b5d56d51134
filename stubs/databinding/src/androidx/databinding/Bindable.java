// Stand-in for the data-binding runtime: marks a binding variable (nothing processes it here).
package androidx.databinding;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target({ElementType.FIELD, ElementType.METHOD})
public @interface Bindable {
}
