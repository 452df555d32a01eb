// Stand-in for an obfuscated nullability annotation (not served): marks a value that is never null.
package v3;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface d_2 {
}
