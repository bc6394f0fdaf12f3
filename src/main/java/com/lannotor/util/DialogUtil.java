/*
 * Declares an empty class with no fields or methods.
 */
package com.lannotor.util;

public class DialogUtil {

}
