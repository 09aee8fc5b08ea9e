/*
 * Stand-in for the JSR-135 TimeBase interface, which MicroEmulator 2.0.4 lacks; MME only declares
 * a field of this type.
 */
package javax.microedition.media;

/**
 * Lacks JSR-135's getTime().
 */
public interface TimeBase {
}
