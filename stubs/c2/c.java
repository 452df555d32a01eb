// Stand-in for an obfuscated class the app names only as a type argument (not served).
package c2;

public class c {
}
