/*
 * Scope annotation under which a scoped binding is shared within one component instance.
 */
package live.awaaz.modules.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

@Scope
@Retention(RetentionPolicy.RUNTIME)
public @interface PerActivity {
}
