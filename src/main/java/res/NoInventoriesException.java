/*
 * Checked exception with no fields, message or constructors of its own.
 */
package res;

public class NoInventoriesException extends Exception {
    
}
