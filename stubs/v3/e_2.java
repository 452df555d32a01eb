// Stand-in for an obfuscated nullability annotation (not served): marks a value that may be null.
package v3;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface e_2 {
}
