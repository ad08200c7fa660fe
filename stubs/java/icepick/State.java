// Stand-in for Icepick (frankiesardo/icepick), which Maven Central does not serve. A field marked
// with it is saved and restored by the generated <Class>$$Icepick injector.
package icepick;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.FIELD)
public @interface State {
}
