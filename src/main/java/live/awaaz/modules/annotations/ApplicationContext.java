/*
 * Qualifier like ActivityContext that selects a separate binding of the same type.
 */
package live.awaaz.modules.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

@Qualifier
@Retention(RetentionPolicy.RUNTIME)
public @interface ApplicationContext {

}
