package com.oblavo.whatswhat;

/**
 * Declared as a field type by the post lists; nothing is called on it.
 */
public class CheckInternet {
}
